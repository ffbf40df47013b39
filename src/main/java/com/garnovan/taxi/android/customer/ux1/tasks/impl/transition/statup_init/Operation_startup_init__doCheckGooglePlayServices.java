/*
 * Checks the Google Play services status once per startup model. A required or recommended update
 * is reported by throwing a request-failed exception carrying the matching local error code, which
 * interrupts the startup phase. Any other status lets startup continue.
 */
package com.garnovan.taxi.android.customer.ux1.tasks.impl.transition.statup_init;

import com.garnovan.core.lib.api.exceptions.AppServiceRequestFailed;
import com.garnovan.core.lib.utils.L;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.model.StartupAuthTransitionModel;
import com.garnovan.taxi.android.customer.ux1.utils.LocalGooglePlayServicesUtil;
import com.garnovan.core.lib.api_impl.net.ServiceConstantsBase;

public class Operation_startup_init__doCheckGooglePlayServices {

	public static void execute(SingletonsHolder singletonsHolder) {
		final StartupAuthTransitionModel startupAuthTransitionModel = singletonsHolder.model.startupAuthModel;
		if (startupAuthTransitionModel.startup.isDone__isGooglePlayServicesCheckDone) {
			return;
		}
		// The flag is set before the check, so a rerun after the thrown update exception continues
		// without asking again.
		startupAuthTransitionModel.startup.isDone__isGooglePlayServicesCheckDone = true;


		int googlePlayServicesStatus = LocalGooglePlayServicesUtil.getGooglePlayServicesStatus();
		if (googlePlayServicesStatus == LocalGooglePlayServicesUtil.STATUS_FORCE_UPDATE) {
			L.warn(" [GooglePlayServices_Splash] show FORCE UPDATE");

			// Force update and recommended update differ only in their error codes; how each is
			// shown is left to the code that catches the exception.
			throw new AppServiceRequestFailed(ServiceConstantsBase.LOCAL_SERVICE_ERROR__GOOGLE_PLAY_UPGRADE_REQUIRED, "LOCAL_SERVICE_ERROR__GOOGLE_PLAY_UPGRADE_REQUIRED");

		} else if (googlePlayServicesStatus == LocalGooglePlayServicesUtil.STATUS_RECOMMEND_UPDATE) {
			L.warn(" [GooglePlayServices_Splash] show recommend update");

			throw new AppServiceRequestFailed(ServiceConstantsBase.LOCAL_SERVICE_ERROR__GOOGLE_PLAY_UPGRADE_RECOMMENDED, "LOCAL_SERVICE_ERROR__GOOGLE_PLAY_UPGRADE_RECOMMENDED");
		}
	}
}
