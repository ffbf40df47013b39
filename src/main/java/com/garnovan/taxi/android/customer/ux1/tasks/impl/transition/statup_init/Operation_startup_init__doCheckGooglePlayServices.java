package com.garnovan.taxi.android.customer.ux1.tasks.impl.transition.statup_init;

import com.garnovan.core.lib.api.exceptions.AppServiceRequestFailed;
import com.garnovan.core.lib.utils.L;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.model.StartupAuthTransitionModel;
import com.garnovan.taxi.android.customer.ux1.utils.LocalGooglePlayServicesUtil;

public class Operation_startup_init__doCheckGooglePlayServices {

	public static void execute(SingletonsHolder singletonsHolder) {
		final StartupAuthTransitionModel startupAuthTransitionModel = singletonsHolder.model.startupAuthModel;
		if (startupAuthTransitionModel.startup.isDone__isGooglePlayServicesCheckDone) {
			return;
		}
		startupAuthTransitionModel.startup.isDone__isGooglePlayServicesCheckDone = true;


		int googlePlayServicesStatus = LocalGooglePlayServicesUtil.getGooglePlayServicesStatus();
		if (googlePlayServicesStatus == 3001) {
			L.warn(" [GooglePlayServices_Splash] show FORCE UPDATE");

			throw new AppServiceRequestFailed(7024, "LOCAL_SERVICE_ERROR__GOOGLE_PLAY_UPGRADE_REQUIRED");

		} else if (googlePlayServicesStatus == 3002) {
			L.warn(" [GooglePlayServices_Splash] show recommend update");

			throw new AppServiceRequestFailed(7025, "LOCAL_SERVICE_ERROR__GOOGLE_PLAY_UPGRADE_RECOMMENDED");
		}
	}
}
