/*
 * Runs at most one startup promo action for the logged-in account when the home screen appears. A
 * preference flag limits this to a single pass, and that flag is saved before the
 * corporate-account and in-order checks, so a skipped pass still uses it up. A voucher code is
 * tried first, and a referral code only when no voucher was handled. Both codes are read from
 * preferences per account, keyed by the logged user's email.
 */
package com.garnovan.taxi.android.customer.ux1.uinew.screens_ux4;

import com.garnovan.core.lib.utils.DevConstants;
import com.garnovan.core.lib.utils.L;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.model.Model;
import com.garnovan.taxi.android.customer.ux1.uinew.actions.ViewAction;
import com.garnovan.taxi.android.customer.ux1.uinew.screens.info.JustGotMoneyOnStartupScreen;
import com.garnovan.taxi.android.customer.ux1.utils.AppPreferences;
import com.garnovan.taxi.android.customer.ux1.utils.ProtectedScreensHelper;

public class StartupPromoCodesHelper {

	private final SingletonsHolder singletonsHolder;
	private final Model model;
	private final boolean homeScreenCreatedDuringInOrder;

	StartupPromoCodesHelper(SingletonsHolder singletonsHolder, boolean homeScreenCreatedDuringInOrder) {
		this.singletonsHolder = singletonsHolder;
		this.model = singletonsHolder.model;
		this.homeScreenCreatedDuringInOrder = homeScreenCreatedDuringInOrder;
	}

	// returns true if a startup code was processed
	boolean processStartupPromoCodes() {
		// already processed

		if (AppPreferences.isAllStartupPromoCodesProcessedOnHomeScreen()) {
			return false;
		}

		// Saved before the early exits, so codes skipped for a corporate login or an in-order home
		// screen are not retried on later calls.
		AppPreferences.setAllStartupPromoCodesProcessedOnHomeScreen(true);

		// check if current login is for corporate account
		if (DevConstants.isCorporateAccount) {
			return false; // don't bother user
		}
		// check if 'home/configure' screen is opened by 'InOrder' state
		if (homeScreenCreatedDuringInOrder) {
			return false;
		}

		boolean processed;

		// Example: a stored, usable voucher returns true and the referral code is never read,
		// while an empty voucher falls through to the referral check.
		processed = processStartupVoucherCodeForAccount();
		if (!processed) {
			processed = processStartupReferralCodeForAccount();
		}
		return processed;
	}

	private boolean processStartupVoucherCodeForAccount() {
		// The email is the key for the per-account voucher code and bonus.
		String customerName = model.getLoggedUserInfo().getEmail();
		String voucherCode = AppPreferences.getStartupVoucherCodeForAccount(customerName);
		long voucherBonus = AppPreferences.getStartupVoucherCodeForAccountBonus(customerName);

		// The getter must return a non-null string, and an empty one means no voucher is stored.
		if (voucherCode.length() == 0) {
			return false;
		}

		if (!ProtectedScreensHelper.canUseStartupPromoCode(singletonsHolder)) {
			L.warn("   ** strange case - !canUseStartupPromoCode [" + voucherCode + "]");
			// Returning false lets the caller go on to the referral code.
			return false;
		} else {
			// show special screen when a bonus was granted
			if (voucherBonus > 0) {
				singletonsHolder.viewActionExecutor.executeAction(
						new ViewAction(JustGotMoneyOnStartupScreen.class), null, 0);
			} else {
				ProtectedScreensHelper.onStartupVoucherCode(singletonsHolder, voucherCode);
			}
			return true;
		}
	}

	private boolean processStartupReferralCodeForAccount() {
		String customerName = model.getLoggedUserInfo().getEmail();
		String referralCode = AppPreferences.getStartupReferralCodeForAccount(customerName);

		if (referralCode.length() == 0) {
			return false;
		} else if (referralCode.length() != 7) {
			L.warn("   ** strange case in processStartupPromoCodes - (startupReferralCode.length() != 7) ["
					+ referralCode + "]");
			return false;
		} else {
			// check possibility of entering ref. code
			if (ProtectedScreensHelper.canEnterCodeInEnterReferralCodeScreen(model.getLoggedUserInfo()) == false) {
				L.warn("   ** strange case - !canEnterCodeInEnterReferralCodeScreen [" + referralCode + "]");
				return false;
			} else {
				ProtectedScreensHelper.onStartupReferralCode(singletonsHolder, referralCode);
				return true;
			}

		}
	}

}
