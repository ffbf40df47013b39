/*
 * Registers a startup voucher code that preferences hold for the logged-in account's email, at
 * most once per account. It returns without calling the server when no code is stored, when a
 * positive bonus is already recorded, or when the profile may not use startup promo codes. A
 * successful registration stores the returned bonus, which acts as the "already registered" marker
 * on later startups. Failures are logged and swallowed so the profile load continues.
 */
package com.garnovan.taxi.android.customer.ux1.tasks.impl.transition.load_profile;

import com.garnovan.core.lib.utils.L;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.model.LocalPromoCodeRegistrationResponse;
import com.garnovan.taxi.android.customer.ux1.model.StartupAuthTransitionModel;
import com.garnovan.taxi.android.customer.ux1.tasks.impl.CommonTaskUtils;
import com.garnovan.taxi.android.customer.ux1.utils.AppPreferences;
import com.garnovan.taxi.android.customer.ux1.utils.ProtectedScreensHelper;

public class Operation_startup_profile__registerStartupVoucherCode {

	

	public static void execute(SingletonsHolder singletonsHolder) {
		
		final StartupAuthTransitionModel model = singletonsHolder.model.startupAuthModel;
		
		// The email is the key for both preference lookups, so each account has its own code and
		// bonus.
		final String username =	model.login.loggedUserInfo.getEmail();
		final String distributorCode = model.login.loggedUserInfo.getUserDistributorCode();
		
		try {
			
			final String promoCodeThatShouldBeRegistered = AppPreferences.getStartupVoucherCodeForAccount(username);
			
			final long currentVoucherBonus = AppPreferences.getStartupVoucherCodeForAccountBonus(username);
			

			// An empty string means no startup code was saved for this account.
			if (promoCodeThatShouldBeRegistered.length() == 0) {
				//  we dont have any startup code ..
				return;
			}
			
			// Only a positive bonus counts as done. Zero or less means earlier attempts failed or
			// never ran, so registration is tried again.
			if (currentVoucherBonus > 0) {
				//  we have already registered this code
				return;
			}
			
			if (!ProtectedScreensHelper.canUseStartupPromoCode(model.login.loggedUserInfo)) {
				//  dont bother to call server and give him warning if this code will not work because this is not allowed profile
				return;
			}
			
			
			L.warn("  ** [load_user_profile] try to register startupVoucherCode [" + username + "] startupVoucherCode: " + promoCodeThatShouldBeRegistered + ", old startupVoucherBonusAmount: " + currentVoucherBonus);
			
			final LocalPromoCodeRegistrationResponse respVoucherReg = CommonTaskUtils.xregisterPromoCode(
					"_startup",
					singletonsHolder,
					promoCodeThatShouldBeRegistered,
					11301,
					true,
					distributorCode);
			
			
			// When registration does not succeed, nothing is stored, so the same code is retried
			// on the next startup.
			if (respVoucherReg.isSuccessfullRegistration()) {
				
				L.warn("  ** [load_user_profile] startupVoucherCode registered [" + username + "] startupVoucherCode: " + promoCodeThatShouldBeRegistered + ", getVoucherBonus: " + respVoucherReg.getVoucherBonus());
				
				AppPreferences.setStartupVoucherCodeForAccountBonus(username, respVoucherReg.getVoucherBonus());				
			}
			
		} catch (Throwable x) {
			// Catches everything, including errors from the preference reads, so a voucher problem
			// never stops the startup transition.
			L.warn("   ** x in registerStartupVoucherCode", x);
		}
	}
	
	

	


}
