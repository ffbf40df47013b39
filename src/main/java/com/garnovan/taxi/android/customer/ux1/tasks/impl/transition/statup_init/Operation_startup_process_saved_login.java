/*
 * Runs the saved-login startup phase: it picks the credentials to use and sends a login request
 * through the shared login operation. A password already in the startup model takes priority.
 * Otherwise the saved account is loaded from preferences, or, if none exists, the pre-login screen
 * is opened by throwing a screen transition.
 */
package com.garnovan.taxi.android.customer.ux1.tasks.impl.transition.statup_init;

import com.garnovan.core.lib.utils.L;
import com.garnovan.taxi.android.customer.ux1.AppTransitionExceptionForNewScreen;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.UIConstants;
import com.garnovan.taxi.android.customer.ux1.model.StartupAuthTransitionModel;
import com.garnovan.taxi.android.customer.ux1.tasks.impl.transition.OperationPackInfo;
import com.garnovan.taxi.android.customer.ux1.tasks.impl.transition.Operation_common_login_with_user_and_pass;
import com.garnovan.taxi.android.customer.ux1.tasks.impl.transition.Transition_abstract_base;
import com.garnovan.taxi.android.customer.ux1.utils.StartupEventsHelper;
import com.garnovan.taxi.android.customer.ux1.utils.U;

public class Operation_startup_process_saved_login {

	public static void execute(SingletonsHolder singletonsHolder, Transition_abstract_base operationBase) {
		final StartupAuthTransitionModel startupAuthTransitionModel = singletonsHolder.model.startupAuthModel;
		// A non-null password means the login fields were filled earlier in this model, so
		// preferences are not read.
		if (startupAuthTransitionModel.login.password != null) {
			// login update - use the values from StartupAuthTransitionModel
		} else {
			if (!U.hasSavedAccount()) {
				L.warn("open intro/login screen");

				throw AppTransitionExceptionForNewScreen.create("SHOW_SCREEN_BEFORE_LOGIN", null, UIConstants.REPLACE_TOP_SCREEN_WITHOUT_ANIMATION);

			} else {
				// Recorded only on this branch, so logins that reuse the model's values do not
				// count as saved-account logins.
				StartupEventsHelper.onLoginWithSavedAccount();

				// saved login
				startupAuthTransitionModel.login.installFromPreferences(singletonsHolder);
			}
		}


		resendSavedLoginRequest(singletonsHolder, operationBase);
	}

	private static void resendSavedLoginRequest(SingletonsHolder singletonsHolder, Transition_abstract_base operationBase) {
		final StartupAuthTransitionModel startupAuthTransitionModel = singletonsHolder.model.startupAuthModel;

		// The counter is kept in the startup model across calls, so the first request logs no
		// retry tag and later ones log "[retry: 2]", "[retry: 3]" and so on.
		startupAuthTransitionModel.startup.retryCounter++;

		L.warn(
				"[auth] saved login - req" +
						" [email: " + startupAuthTransitionModel.login.email + "]" +
						" [" + startupAuthTransitionModel.login.loginSource + "]" +
						(startupAuthTransitionModel.startup.retryCounter > 1 ? " [retry:  " + startupAuthTransitionModel.startup.retryCounter + "]"  : "")
		);


		// The login request is built from the current singletons; its outcome and any further
		// transition come from the shared login operation.
		Operation_common_login_with_user_and_pass.execute(singletonsHolder, OperationPackInfo.prepare_operation_pack(singletonsHolder), operationBase);
	}
}
