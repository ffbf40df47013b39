/*
 * Starts the startup and authentication flow in a chosen phase, and moves between screens. Each
 * doTransition_ method writes one phase into the shared startupAuthModel before it creates and
 * executes a fresh Transition_common_startup task with no error callback. doTransition_again runs
 * the task again with whatever phase is already stored, and lets the caller supply an error
 * callback. The screen methods wrap the given screen class in a ViewAction and hand it to the view
 * action executor with different stacking options.
 */
package com.garnovan.taxi.android.customer.ux1.uinew.screens.ystartup;

import com.garnovan.taxi.android.customer.ux1.ITransitionErrorCallback;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.UIConstants;
import com.garnovan.taxi.android.customer.ux1.model.StartupAuthTransitionModel;
import com.garnovan.taxi.android.customer.ux1.tasks.impl.transition.Transition_common_startup;
import com.garnovan.taxi.android.customer.ux1.uinew.actions.ViewAction;

public class HelperStartupAuth {

	/**
	 * The other phase methods follow this same two-step pattern and differ only in the phase value
	 * they write.
	 */
	public static void doTransition_STARTUP__INIT(SingletonsHolder singletonsHolder) {

		StartupAuthTransitionModel sam = singletonsHolder.model.startupAuthModel;

		sam.phase = StartupAuthTransitionModel.PHASE.STARTUP__INIT;
		// A new task object is built on every call, and the null argument means no error callback
		// is passed.
		new Transition_common_startup(singletonsHolder, null).execute();
	}

	public static void doTransition_STARTUP__PROCESS_SAVED_LOGIN(SingletonsHolder singletonsHolder) {

		StartupAuthTransitionModel sam = singletonsHolder.model.startupAuthModel;

		sam.phase = StartupAuthTransitionModel.PHASE.STARTUP__PROCESS_SAVED_LOGIN;
		new Transition_common_startup(singletonsHolder, null).execute();
	}

	public static void doTransition_ANALYZE_TAXISTARS_EMAIL(SingletonsHolder singletonsHolder) {

		StartupAuthTransitionModel sam = singletonsHolder.model.startupAuthModel;

		sam.phase = StartupAuthTransitionModel.PHASE.ANALYZE_TAXISTARS_EMAIL;
		new Transition_common_startup(singletonsHolder, null).execute();
	}

	public static void doTransition_DO_REGISTER(SingletonsHolder singletonsHolder) {

		StartupAuthTransitionModel sam = singletonsHolder.model.startupAuthModel;

		sam.phase = StartupAuthTransitionModel.PHASE.DO_REGISTER;
		new Transition_common_startup(singletonsHolder, null).execute();
	}

	public static void doTransition_DO_LOGIN(SingletonsHolder singletonsHolder) {

		StartupAuthTransitionModel sam = singletonsHolder.model.startupAuthModel;

		sam.phase = StartupAuthTransitionModel.PHASE.DO_LOGIN;
		new Transition_common_startup(singletonsHolder, null).execute();
	}

	public static void doTransition_DO_RESET_PASSWORD(SingletonsHolder singletonsHolder) {

		StartupAuthTransitionModel sam = singletonsHolder.model.startupAuthModel;

		sam.phase = StartupAuthTransitionModel.PHASE.DO_RESET_PASSWORD;
		new Transition_common_startup(singletonsHolder, null).execute();
	}

	public static void doTransition_FACEBOOK_LOGIN(SingletonsHolder singletonsHolder) {

		StartupAuthTransitionModel sam = singletonsHolder.model.startupAuthModel;

		sam.phase = StartupAuthTransitionModel.PHASE.FACEBOOK_LOGIN;
		new Transition_common_startup(singletonsHolder, null).execute();
	}

	public static void doTransition_GOOGLE_TOKEN_ID_LOGIN(SingletonsHolder singletonsHolder) {

		StartupAuthTransitionModel sam = singletonsHolder.model.startupAuthModel;

		sam.phase = StartupAuthTransitionModel.PHASE.GOOGLE_TOKEN_ID_LOGIN;
		new Transition_common_startup(singletonsHolder, null).execute();
	}

	/**
	 * Leaves the phase untouched, so it repeats the last phase set by one of the methods above, or
	 * whatever the model held before.
	 */
	public static void doTransition_again(SingletonsHolder singletonsHolder, ITransitionErrorCallback iTransitionErrorCallback) {
		new Transition_common_startup(singletonsHolder, iTransitionErrorCallback).execute();
	}

	public static void openScreen(SingletonsHolder singletonsHolder, Class screen) {
		// Uses the executor's default stacking for the new screen.
		singletonsHolder.viewActionExecutor.executeAction(new ViewAction(screen));
	}

	@SuppressWarnings("deprecation")
	public static void replaceScreen(SingletonsHolder singletonsHolder, Class screen) {
		// Swaps the top screen for the new one with no animation, instead of pushing the new
		// screen on top.
		singletonsHolder.viewActionExecutor.executeAction(new ViewAction(screen), null, UIConstants.REPLACE_TOP_SCREEN_WITHOUT_ANIMATION);
	}

	public static void openScreenAndRemoveCurrent(SingletonsHolder singletonsHolder, Class screen) {
		// Pushes the new screen and removes the one below it once the animation completes, so
		// going back skips the screen that opened it.
		singletonsHolder.viewActionExecutor.executeAction(new ViewAction(screen), null, UIConstants.REMOVE_ONE_BELOW_AFTER_ANIMATION_COMPLETES);
	}

}
