/*
 * Checks the installed build against the server's version info, but only when no saved username
 * and password exist. The check runs once per startup model. A failure to fetch version info is
 * logged and ignored, so network errors do not block startup.
 */
package com.garnovan.taxi.android.customer.ux1.tasks.impl.transition.statup_init;

import com.garnovan.core.lib.utils.DevConstants;
import com.garnovan.core.lib.utils.L;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.model.StartupAuthTransitionModel;
import com.garnovan.taxi.customer.core_impl.model.LocalAppVersionBean;

public class Operation_startup_init__verifyAppVersion {

	public static void execute(final SingletonsHolder singletonsHolder) {
		final StartupAuthTransitionModel startupAuthTransitionModel = singletonsHolder.model.startupAuthModel;
		if (startupAuthTransitionModel.startup.isDone__verifyAppVersion) {
			return;
		}
		startupAuthTransitionModel.startup.isDone__verifyAppVersion = true;


		String username = singletonsHolder.preferences.getCustomerUsername();
		String password = singletonsHolder.preferences.getCustomerPassword();

		// Both values must be non-empty to count as a saved login; either one empty leads to the
		// version check.
		if (username.length() != 0 && password.length() != 0) {
			// skip - normal startup
			return;
		}

		LocalAppVersionBean localAppVersionBean;
		try {
			localAppVersionBean = singletonsHolder.proxy.getVersionInfo(DevConstants.env_app_package_name);

		} catch (Throwable t) {
			L.warn("x in getVersionInfo", t);
			return;
		}

		// Any outcome of the comparison is left to the bean; nothing here catches what it throws.
		localAppVersionBean.verifyAgainstCurrentBuild();
	}
}
