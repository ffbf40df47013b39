/*
 * Runs the first startup phase: it shows an initializing message, marks the welcome screens as
 * skipped, then runs the Google Play services, app version and pending social-login checks in that
 * order. The Google Play and social-login checks can leave the phase early by throwing. Otherwise
 * it throws a transition exception that moves on to the saved-login phase.
 */
package com.garnovan.taxi.android.customer.ux1.tasks.impl.transition.statup_init;

import com.garnovan.taxi.android.customer.ux1.AppTransitionExceptionForNextTransition;
import com.garnovan.taxi.android.customer.ux1.R;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.model.StartupAuthTransitionModel;
import com.garnovan.taxi.android.customer.ux1.tasks.impl.transition.Transition_abstract_base;
import com.garnovan.taxi.android.customer.ux1.utils.AppPreferences;

public class Operation_startup_init {

	public static void execute(SingletonsHolder singletonsHolder, Transition_abstract_base operationBase) {
		final StartupAuthTransitionModel startupAuthTransitionModel = singletonsHolder.model.startupAuthModel;

		operationBase.updateProgressDialogMessage(R.string.progress_message__initializing);


		AppPreferences.setSkipWelcomeScreens();

		// Each sub-step sets its own done flag in the startup model, so running this phase again
		// skips the steps that already ran.
		Operation_startup_init__doCheckGooglePlayServices.execute(singletonsHolder);
		Operation_startup_init__verifyAppVersion.execute(singletonsHolder);
		Operation_startup_init__doProcessStepPendingSocialLoginResponse.execute(singletonsHolder);


		throw AppTransitionExceptionForNextTransition.create(StartupAuthTransitionModel.PHASE.STARTUP__PROCESS_SAVED_LOGIN);
	}
}
