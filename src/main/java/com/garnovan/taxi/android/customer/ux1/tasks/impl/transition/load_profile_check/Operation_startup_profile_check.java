/*
 * Chooses where startup goes once the customer profile is loaded, and always ends by throwing a
 * transition exception. It first builds a log tag from the stored username, login type, device id
 * and a corporate marker. If the app started while an order is active and location permission is
 * granted, it jumps straight to the home screen. Otherwise it runs the phone-number check, which
 * may throw its own screen transition. If that check returns, the model is prepared for location
 * discovery and the next phase is requested.
 */
package com.garnovan.taxi.android.customer.ux1.tasks.impl.transition.load_profile_check;

import com.garnovan.core.lib.utils.DevConstants;
import com.garnovan.core.lib.utils.L;
import com.garnovan.taxi.android.customer.ux1.AppTransitionExceptionForNewScreen;
import com.garnovan.taxi.android.customer.ux1.AppTransitionExceptionForNextTransition;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.UIConstants;
import com.garnovan.taxi.android.customer.ux1.model.StartupAuthTransitionModel;
import com.garnovan.taxi.android.customer.ux1.tasks.impl.transition.Transition_abstract_base;
import com.garnovan.taxi.android.customer.ux1.utils.PermissionsUtil;
import com.garnovan.taxi.android.customer.ux1.utils.StartupEventsHelper;
import com.garnovan.taxi.android.customer.ux1.utils.U;

public class Operation_startup_profile_check {

	public static void execute(SingletonsHolder singletonsHolder, Transition_abstract_base transition) {
		
		final StartupAuthTransitionModel model = singletonsHolder.model.startupAuthModel;
		
		// The tag is used only in log lines so one session's startup steps can be traced.
		String tag = "[" + singletonsHolder.preferences.getCustomerUsername() + "] [" + singletonsHolder.preferences.getCustomerLoginType() + "] [deviceId: " + U.getAndroidDeviceId() + "]";
		
		
		if (DevConstants.isCorporateAccount) {
			tag = "[corp] " + tag;
		}
		
		
		
		// This order shortcut applies only when location permission exists; without it the code
		// falls through to the normal checks below.
		if (model.env_is_app_startup_while_in_order()) {
			
			
			if (PermissionsUtil.hasPermissionForLocationAccess()) {
				L.warn("[auth] profile loaded " + tag + " - open home [" + model.env_app_startup_initialStateId() + "] [trackuser]");
				
				
				// Records that location discovery is skipped because the user is in an order,
				// before leaving for the home screen.
				StartupEventsHelper.onIgnoreDiscoverLocationBecauseUserIsInOrder();
				
				throw AppTransitionExceptionForNewScreen.create(
						"SHOW_HOME", 
						null, UIConstants.REPLACE_TOP_SCREEN_WITHOUT_ANIMATION);
				
			} else {
				/*
				 so the only case when we ignore this and continue here is
				 that we don't have permissions for location access
				 */
				L.warn("     ** [auth] profile loaded " + tag + " - ignore in order state because we dont have permissions for location access [" + model.env_app_startup_initialStateId() + "] [trackuser] ");
			}
		}
		
		
		
		// Reaching the next line means the phone check found nothing more to ask the user.
		Operation_startup_profile_check__phone_number.execute(singletonsHolder, transition, tag);
		
		
		L.warn("[auth] profile loaded " + tag + " (phone and card are ok) - discover location [trackuser]");

		
		// Must run before the throw, because the throw leaves the method and the next phase relies
		// on this model state.
		model.locdiscovery_after_load_profile();
		

		throw AppTransitionExceptionForNextTransition.create(StartupAuthTransitionModel.PHASE.LOCATION_DISCOVERY);
	}
	

			
			


	


}
