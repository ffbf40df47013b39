/*
 * Checks, once per startup model, whether a Google token or Facebook login result arrived while
 * the app was starting. A found request is stored in the startup model and a transition to the
 * matching pending-login phase is thrown. The pending request is read and cleared on the UI
 * thread, with the calling thread blocked until that work finishes.
 */
package com.garnovan.taxi.android.customer.ux1.tasks.impl.transition.statup_init;

import com.garnovan.core.lib.utils.L;
import com.garnovan.taxi.android.customer.ux1.AppTransitionExceptionForNextTransition;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.model.ExternalDelayedRequest;
import com.garnovan.taxi.android.customer.ux1.model.StartupAuthTransitionModel;
import com.garnovan.taxi.android.customer.ux1.utils.SyncedObjectHolder;
import com.garnovan.taxi.android.customer.ux1.utils.U;
import com.garnovan.taxi.android.customer.ux1.Constants;

public class Operation_startup_init__doProcessStepPendingSocialLoginResponse {

	public static void execute(SingletonsHolder singletonsHolder) {
		final StartupAuthTransitionModel startupAuthTransitionModel = singletonsHolder.model.startupAuthModel;
		if (startupAuthTransitionModel.startup.isDone__doProcessStepPendingSocialLoginResponse) {
			return;
		}
		startupAuthTransitionModel.startup.isDone__doProcessStepPendingSocialLoginResponse = true;


		// Google is checked first; if a Google request is pending, the throw stops this step
		// before the Facebook check runs.
		processPendingSocialLogin(singletonsHolder, Constants.request_code_google_token_id_login, StartupAuthTransitionModel.PHASE.STARTUP__PENDING_GOOGLE_TOKEN_ID_LOGIN);
		processPendingSocialLogin(singletonsHolder, Constants.request_code_facebook_login, StartupAuthTransitionModel.PHASE.STARTUP__PENDING_FACEBOOK_LOGIN);
	}

	/**
	 * Returns normally when nothing is pending for requestCode; otherwise it moves the request
	 * into startupExternalDelayedRequest and throws so the given phase can handle it.
	 */
	private static void processPendingSocialLogin(final SingletonsHolder singletonsHolder, int requestCode, StartupAuthTransitionModel.PHASE phase) {

		ExternalDelayedRequest pendingGPlusLogin = get_and_reset_externalDelayedRequest(singletonsHolder, requestCode);

		if (pendingGPlusLogin != null) {
			L.warn("  ** processPendingSocialLogin - got request: " + requestCode + " / " + pendingGPlusLogin);

			final StartupAuthTransitionModel startupAuthTransitionModel = singletonsHolder.model.startupAuthModel;
			startupAuthTransitionModel.startupExternalDelayedRequest = pendingGPlusLogin;

			throw AppTransitionExceptionForNextTransition.create(phase);
		}
	}

	/**
	 * postToUIThreadAndWait blocks until the runnable has run, and the synced holder carries its
	 * result back to this thread.
	 */
	private static ExternalDelayedRequest get_and_reset_externalDelayedRequest(final SingletonsHolder singletonsHolder, final int requestCode) {
		final SyncedObjectHolder<ExternalDelayedRequest> holder = new SyncedObjectHolder<ExternalDelayedRequest>();

		// read and reset the pending request on the UI thread
		U.postToUIThreadAndWait(new Runnable() {
			@Override
			public void run() {
				ExternalDelayedRequest res = singletonsHolder.model.getExternalDelayedRequest(requestCode);

				// The model's pending request is cleared only when the lookup found one, so a miss
				// leaves it for a later lookup with another code.
				if (res != null) {
					singletonsHolder.model.setExternalDelayedRequest(null);
				}

				holder.set(res);
			}
		});

		return holder.get();
	}

}
