/*
 * Decides which account owns the referral and voucher codes captured at install or on the welcome
 * screen, and stores them per account. The owner email saved in preferences is compared with the
 * logged-in email. If no owner is recorded, the current user becomes the owner and the codes are
 * copied into per-account storage, or cleared for corporate users. For a different owner, the
 * logged-in account's per-account codes are cleared. Any failure is logged and swallowed, so
 * startup goes on.
 */
package com.garnovan.taxi.android.customer.ux1.tasks.impl.transition.load_profile;

import com.garnovan.core.lib.utils.L;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.model.StartupAuthTransitionModel;
import com.garnovan.taxi.android.customer.ux1.utils.AppPreferences;
import com.garnovan.taxi.android.customer.ux1.utils.U;

public class Operation_startup_profile__checkForStartupPromoCodesOwner {

  public static void execute(final SingletonsHolder singletonsHolder) {

    // compute startupVoucherCode and startupReferralCode
    // 1. if old data is for different email reset it
    // 2. if there is no old data but new data is available: move it to per account
    
    StartupAuthTransitionModel startupAuthTransitionModel = singletonsHolder.model.startupAuthModel;

    // Both values come from the login result already stored on the startup model, so login must
    // have completed before this runs.
    String loginEmail = startupAuthTransitionModel.login.loggedUserInfo.getEmail();
    boolean isCorpAccount = startupAuthTransitionModel.login.loggedUserInfo.isCorporateUser();

    try {
      String startupPromoCodesOwner = AppPreferences.getStartupPromoCodesOwner();

      // Same owner means the per-account data was set up on an earlier startup and is left
      // untouched.
      if (startupPromoCodesOwner.equals(loginEmail)) {
        return;
      }

      // An empty owner means no account has claimed the startup codes yet, so this login claims
      // them.
      if ("".equals(startupPromoCodesOwner)) {
        AppPreferences.setStartupPromoCodesOwner(loginEmail);
        
        // Corporate accounts get empty codes and a zero bonus instead of inheriting the
        // install-time codes.
        if (isCorpAccount) {
          resetPerAccountData(loginEmail);
          
        } else {
          moveDataFromCommonStorageToPerAccountData(loginEmail);
        }
      } else if (!startupPromoCodesOwner.equals(loginEmail)) {
        // prev owner: reset prev data
        resetPerAccountData(loginEmail);
      }

    } catch (Throwable th) {
      // Catches Throwable so that a preferences problem never aborts profile loading.
      L.warn("   ** x in checkForStartupPromoCodesOwner");
    }

  }


  /**
   * Writes empty codes and a zero voucher bonus for the given email.
   */
  private static void resetPerAccountData(String loginEmail) {
    AppPreferences.setStartupReferralCodeForAccount(loginEmail, "");
    AppPreferences.setStartupVoucherCodeForAccount(loginEmail, "");
    AppPreferences.setStartupVoucherCodeForAccountBonus(loginEmail, 0L);
  }

  /**
   * Copies the install referral code and the welcome-screen voucher into this account's slots,
   * logs each one that is non-empty, and resets the bonus to zero.
   */
  private static void moveDataFromCommonStorageToPerAccountData(String loginEmail) {
    
    String startupReferralCode = U.getInstallSenderReferralCode();
    String startupVoucherCode = AppPreferences.getTempStartupVoucherCodeFromWelcomeScreen();

    if (startupReferralCode.length() != 0) {
      L.warn("  ** [load_user_profile] detected startup_data_owner [" + loginEmail + "] startupReferralCode: " + startupReferralCode);
    }
    if (startupVoucherCode.length() != 0) {
      L.warn("  ** [load_user_profile] detected startup_data_owner [" + loginEmail + "] startupVoucherCode: " + startupVoucherCode);
    }

    AppPreferences.setStartupReferralCodeForAccount(loginEmail, startupReferralCode);
    AppPreferences.setStartupVoucherCodeForAccount(loginEmail, startupVoucherCode);
    AppPreferences.setStartupVoucherCodeForAccountBonus(loginEmail, 0L);
  }


}
