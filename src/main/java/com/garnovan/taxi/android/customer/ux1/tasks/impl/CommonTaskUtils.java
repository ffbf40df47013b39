/*
 * Wraps the server calls that verify or register a promo code, and logs each attempt with balance
 * snapshots. Both public entry points create a BalanceMonitorHelper and take a balance snapshot
 * first. They then call a helper that calls singletonsHolder.proxy and wraps the reply in a
 * LocalPromoCodeRegistrationResponse. Afterwards they log success or the error source, and rethrow
 * any exception after logging it. Reads and writes of the model are posted to the UI thread
 * through U.postToUIThreadAndWait, and the calling thread blocks until they finish. Registration
 * also takes an after-snapshot so the log can show the balance difference.
 */
package com.garnovan.taxi.android.customer.ux1.tasks.impl;

import com.garnovan.core.lib.api.exceptions.AppNetworkException;
import com.garnovan.core.lib.api.exceptions.AppServiceRequestFailed;
import com.garnovan.core.lib.utils.L;
import com.garnovan.core.lib.utils.RunnableX;
import com.garnovan.easytaxi.services.mappmodel.client.RefCodeRegistrationResponse;
import com.garnovan.easytaxi.services.mappmodel.client.VoucherUsageBean;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.TaxiCustomerApplication00;
import com.garnovan.taxi.android.customer.ux1.model.LocalPromoCodeRegistrationResponse;
import com.garnovan.taxi.android.customer.ux1.utils.BalanceMonitorHelper;
import com.garnovan.taxi.android.customer.ux1.utils.SyncedObjectHolder;
import com.garnovan.taxi.android.customer.ux1.utils.U;

public class CommonTaskUtils {

  /**
   * Verifies a referral code without registering it. Any reply the server returns is passed back
   * to the caller, even one that does not report success; every exception is logged and rethrown.
   */
  static LocalPromoCodeRegistrationResponse verifyReferrerCode(final String activityOrTaskWarmCodeForLogs, SingletonsHolder singletonsHolder, String promoCode, String optionalCurrentLocationForServer) throws Exception {
    String resAsString = "N/A";
    // Tags each log line with the path taken; it stays "unknown" if the snapshot call throws
    // before the server call.
    String whereFrom = "unknown";
    final BalanceMonitorHelper balanceMonitorHelper = new BalanceMonitorHelper(singletonsHolder);
    LocalPromoCodeRegistrationResponse res = null;
    // Set only by the two typed catches, so the outer catch can tell service and network failures
    // apart from any other throwable.
    String logErrorFrom = null;
    // Assigned only in the try path; because the outer catch always rethrows, the code after it
    // only runs when this has a value.
    boolean isDone;
    try {
      try {
        balanceMonitorHelper.loadBalanceBefore();
        whereFrom = "ref_code";
        res = verifyReferrerCodeImpl(activityOrTaskWarmCodeForLogs, singletonsHolder, promoCode, optionalCurrentLocationForServer);
        isDone = res.isSuccessfullRegistration();
      } catch (AppServiceRequestFailed e) {
        // For example, a service failure with response code 404 is logged as "err_service_404".
        logErrorFrom = "err_service_" + e.getResponseCode();
        throw e; // rethrow
      } catch (AppNetworkException e) {
        logErrorFrom = "err_net";
        throw e; // rethrow
      }
    } catch (Throwable e) {
      @SuppressWarnings("unused")
      String desc = "[verify_" + whereFrom + ": " + promoCode + "]";
      //noinspection ConstantConditions
      L.warn("[promo_code_verify_err" + activityOrTaskWarmCodeForLogs + "] [error: " + (logErrorFrom != null ? logErrorFrom : (res != null ? res.getRegistrationStatusAsString() : resAsString)) + "] [" + whereFrom + "] [" + promoCode + "]" + " " + balanceMonitorHelper.getOldBalanceOnly());
      throw e;
    }

    // On success the pending bonus is logged. logBalanceCheck gets a null codeText, so it prints
    // that pending amount.
    if (isDone) {
      String desc = "[verify_" + whereFrom + ": " + promoCode + "]";
      L.warn("[promo_code_verify_done" + activityOrTaskWarmCodeForLogs + "] [ref_code] [" + promoCode + "]" + " [pending: " + res.getBonusAmount() + "] " + balanceMonitorHelper.getOldBalanceOnly());
      logBalanceCheck(balanceMonitorHelper, activityOrTaskWarmCodeForLogs, res.getBonusAmount(), null, desc);
    } else {
      if (res != null) { resAsString = res.getRegistrationStatusAsString(); }
      String desc = "[verify_" + whereFrom + ": " + promoCode + "]" + " error: " + resAsString;
      L.warn("[promo_code_verify_err" + activityOrTaskWarmCodeForLogs + "] [error: " + resAsString + "] [ref_code] [" + promoCode + "]" + " " + balanceMonitorHelper.getOldBalanceOnly());
    }
    return res;
  }

  /**
   * Dispatches on suggestedMode. optionalAddBalance reaches only the voucher call and
   * optionalCurrentLocationForServer reaches only the referral call. An unknown mode throws a
   * RuntimeException, which the outer catch logs and rethrows.
   */
  public static LocalPromoCodeRegistrationResponse xregisterPromoCode(final String activityOrTaskWarmCodeForLogs, SingletonsHolder singletonsHolder, final String promoCode, int suggestedMode, boolean optionalAddBalance, final String optionalCurrentLocationForServer) throws Exception {
    String resAsString = "N/A";
    String whereFrom = "unknown";
    final BalanceMonitorHelper balanceMonitorHelper = new BalanceMonitorHelper(singletonsHolder);
    // Taken from the reply only after a reply exists. It stays false when the server call throws,
    // so those failures use the generic error tag.
    boolean assumeForLogs_isDriverReferralCodeOnly = false;
    LocalPromoCodeRegistrationResponse res = null;
    String logErrorFrom = null;
    boolean isDone;
    try {
      try {
        balanceMonitorHelper.loadBalanceBefore();
        // 11303: autodetect, 11302: referral code, 11301: voucher
        if (suggestedMode == 11303) {
          final SyncedObjectHolder<Boolean> isPromoRegisteredHolder = new SyncedObjectHolder<Boolean>();
          U.postToUIThreadAndWait(new RunnableX() { @Override public void runx() {
            // A value of zero or more counts as a known registration promo code; a negative value
            // means the code is not known.
            isPromoRegisteredHolder.set(TaxiCustomerApplication00.getSingletonsHolder().model.getLocalServerConfig().getRegistrationPromoCodeValue(promoCode) >= 0);
          }});
          int promoCodeLength = promoCode.length();
          boolean isReferralPRomoCode;
          // a 7-symbol code that is not a known registration promo code is treated as a referral code
          if (promoCodeLength == 7 && !isPromoRegisteredHolder.get()) {
            isReferralPRomoCode = true;
          } else {
            isReferralPRomoCode = false;
          }

          // Example: an unknown "AB12345" (7 chars) goes to the referral path; "SPRING" (6 chars),
          // or a known 7-char code, goes to the voucher path.
          if (isReferralPRomoCode) {
            whereFrom = "a_ref_code";
            res = registerReferrerCode(activityOrTaskWarmCodeForLogs, singletonsHolder, promoCode, optionalCurrentLocationForServer);
          } else {
            whereFrom = "a_voucher";
            res = registerVoucherImpl(activityOrTaskWarmCodeForLogs, singletonsHolder, promoCode, optionalAddBalance);
          }
        } else if (suggestedMode == 11302) {
          whereFrom = "ref_code";
          // Unlike autodetect, this mode sends codes of any length here. registerReferrerCode then
          // throws for a length other than 7 before any server call is made.
          res = registerReferrerCode(activityOrTaskWarmCodeForLogs, singletonsHolder, promoCode, optionalCurrentLocationForServer);
        } else if (suggestedMode == 11301) {
          whereFrom = "voucher";
          res = registerVoucherImpl(activityOrTaskWarmCodeForLogs, singletonsHolder, promoCode, optionalAddBalance);
        } else {
          L.warn("  ** unexpected mode - requestMode [" + suggestedMode + "]");
          throw new RuntimeException("  ** unexpected mode - requestMode [" + suggestedMode + "]");
        }

        // res is non-null here because each branch above either assigns a new wrapper or throws.
        assumeForLogs_isDriverReferralCodeOnly = res.isDriverReferralCode();

        isDone = res.isSuccessfullRegistration();
      } catch (AppServiceRequestFailed e) {
        logErrorFrom = "err_service_" + e.getResponseCode();
        throw e; // rethrow
      } catch (AppNetworkException e) {
        logErrorFrom = "err_net";
        throw e; // rethrow
      }
    } catch (Throwable e) {
      // The after-snapshot is taken on the error path too, passing true, the same value the
      // not-done path below passes.
      balanceMonitorHelper.loadBalanceAfter(true);
      @SuppressWarnings("unused")
      String desc = "[" + whereFrom + ": " + promoCode + "]";
      // This is true only when a reply came back and a later step threw, so the driver tag can
      // appear even on failure.
      if (assumeForLogs_isDriverReferralCodeOnly) {
        L.warn("[promo_code_register_driver" + activityOrTaskWarmCodeForLogs + "] [" + whereFrom + "] [" + promoCode + "]" + " " + balanceMonitorHelper.getBalanceDiff() + ", balanceBefore [" + balanceMonitorHelper.balanceBeforeDebug + "], balanceAfter [" + balanceMonitorHelper.balanceAfterDebug + "]");
      } else {
        //noinspection ConstantConditions
        L.warn("[promo_code_register_err" + activityOrTaskWarmCodeForLogs + "] [error: " + (logErrorFrom != null ? logErrorFrom : (res != null ? res.getRegistrationStatusAsString() : resAsString)) + "] [" + whereFrom + "] [" + promoCode + "]" + " " + balanceMonitorHelper.getBalanceDiff() + ", balanceBefore [" + balanceMonitorHelper.balanceBeforeDebug + "], balanceAfter [" + balanceMonitorHelper.balanceAfterDebug + "]");
      }
      // Even when an exception propagates, a reply that reports a successful referral registration
      // still sets the local flag before the rethrow.
      if (res != null && res.isSuccessfullReferralCodeRegistration()) {
        U.postToUIThreadAndWait(new RunnableX() { @Override public void runx() { TaxiCustomerApplication00.getSingletonsHolder().model.getLoggedUserInfo().setIsRefCodeRegistered(true); }});
      }
      throw e;
    }

    // The argument is true when the reply did not report a successful registration.
    balanceMonitorHelper.loadBalanceAfter(!isDone);

    String desc = "[" + whereFrom + ": " + promoCode + "]";

    // Driver referral replies are always logged under the driver tag. The balance change is logged
    // only when the registration succeeded.
    if (assumeForLogs_isDriverReferralCodeOnly) {
      L.warn("[promo_code_register_driver" + activityOrTaskWarmCodeForLogs + "] [" + whereFrom + "] [" + promoCode + "]" + " " + balanceMonitorHelper.getBalanceDiff() + ", balanceBefore [" + balanceMonitorHelper.balanceBeforeDebug + "], balanceAfter [" + balanceMonitorHelper.balanceAfterDebug + "]");
      if (isDone) {
        logBalanceChange(balanceMonitorHelper, null, desc);
      }
    } else {
      if (isDone) {
        L.warn("[promo_code_register_ok" + activityOrTaskWarmCodeForLogs + "] [" + whereFrom + "] [" + promoCode + "]" + " " + balanceMonitorHelper.getBalanceDiff() + ", balanceBefore [" + balanceMonitorHelper.balanceBeforeDebug + "], balanceAfter [" + balanceMonitorHelper.balanceAfterDebug + "]");
        logBalanceChange(balanceMonitorHelper, null, desc);
      } else {
        if (res != null) { resAsString = res.getRegistrationStatusAsString(); }
        // For example, the desc "[voucher: X1]" becomes "[voucher: X1] error: " followed by the
        // reply's status string.
        desc = desc + " error: " + resAsString;
        L.warn("[promo_code_register_err" + activityOrTaskWarmCodeForLogs + "] [error: " + resAsString + "] [" + whereFrom + "] [" + promoCode + "]" + " " + balanceMonitorHelper.getBalanceDiff() + ", balanceBefore [" + balanceMonitorHelper.balanceBeforeDebug + "], balanceAfter [" + balanceMonitorHelper.balanceAfterDebug + "]");
      }
    }
    // The flag lives in the UI-thread model, so it is written there and this thread waits for the
    // write to finish.
    if (res != null && res.isSuccessfullReferralCodeRegistration()) {
      U.postToUIThreadAndWait(new RunnableX() { @Override public void runx() { TaxiCustomerApplication00.getSingletonsHolder().model.getLoggedUserInfo().setIsRefCodeRegistered(true); }});
    }

    return res;
  }

  /**
   * Calls proxiRegisterVoucher, logs the returned value and status code, and wraps the bean
   * without checking the status itself; callers read success from the wrapper.
   */
  private static LocalPromoCodeRegistrationResponse registerVoucherImpl(String activityOrTaskWarmCodeForLogs, SingletonsHolder singletonsHolder, String promoCode, boolean optionalAddBalance) throws Exception {
    LocalPromoCodeRegistrationResponse res;

    L.warn("[promo_code_debug" + activityOrTaskWarmCodeForLogs + "] proxiRegisterVoucher - call for [" + promoCode + "]");
    VoucherUsageBean vouchUsageBean = singletonsHolder.proxy.proxiRegisterVoucher(promoCode, optionalAddBalance);
    L.warn("[promo_code_debug" + activityOrTaskWarmCodeForLogs + "] proxiRegisterVoucher - value: " + vouchUsageBean.getVoucherValue() + ", res: [" + vouchUsageBean.getVoucherUsageStatusCode() + " / " + vouchUsageBean.getVoucherUsageStatus() + "]");

    res = new LocalPromoCodeRegistrationResponse(promoCode, vouchUsageBean);

    return res;
  }

  static LocalPromoCodeRegistrationResponse registerReferrerCode(String activityOrTaskWarmCodeForLogs, SingletonsHolder singletonsHolder, String promoCode, String optionalCurrentLocationForServer) throws Exception {
    // Enforces the 7-character referral format before any UI-thread read or server call.
    if (promoCode.length() != 7) { throw new RuntimeException("(promoCode.length() != 7) [" + promoCode + "]");}

    L.warn("[promo_code_debug" + activityOrTaskWarmCodeForLogs + "] registerReferrerCode - call for [" + promoCode + "]");
    final SyncedObjectHolder<String> userReferralCodeHolder = new SyncedObjectHolder<String>();
    U.postToUIThreadAndWait(new RunnableX() { @Override public void runx() { userReferralCodeHolder.set(TaxiCustomerApplication00.getSingletonsHolder().model.getLoggedUserInfo().getReferralCode()); }});
    RefCodeRegistrationResponse refRes = singletonsHolder.proxy.registerReferrerCode(promoCode, optionalCurrentLocationForServer);

    LocalPromoCodeRegistrationResponse res = new LocalPromoCodeRegistrationResponse(promoCode, refRes);

    // Logs the driver/client kind, status code, status text and this user's bonus, all read back
    // from the wrapper.
    L.warn("[promo_code_debug" + activityOrTaskWarmCodeForLogs + "] registerReferrerCode - res: [" + (res.isDriverReferralCode() ? "driver" : "client") + " / " + res.getReferralCodeRegistrationCode() + " / " + res.getReferralCodeRegistrationStatus() + " / " + res.getReferralCodeBonusForThisUser() + " / " + res.isDriverReferralCode() + "]");

    return res;
  }

  /**
   * Unlike registerReferrerCode, this does not enforce anything: a wrong length and a
   * non-referrable user are only logged, and the server verification call still runs.
   */
  private static LocalPromoCodeRegistrationResponse verifyReferrerCodeImpl(String activityOrTaskWarmCodeForLogs, SingletonsHolder singletonsHolder, String promoCode, String optionalCurrentLocationForServer) throws Exception {
    if (promoCode.length() != 7) { L.warn("   ** (promoCode.length() != 7) [" + promoCode + "]"); }

    final SyncedObjectHolder<String> userReferralCodeHolder = new SyncedObjectHolder<String>();
    final SyncedObjectHolder<Boolean> userReferrableHolder = new SyncedObjectHolder<Boolean>();
    // Both user fields are read in a single UI-thread post so they come from the same moment.
    U.postToUIThreadAndWait(new RunnableX() { @Override public void runx() { 
      userReferralCodeHolder.set(TaxiCustomerApplication00.getSingletonsHolder().model.getLoggedUserInfo().getReferralCode()); 
      userReferrableHolder.set(TaxiCustomerApplication00.getSingletonsHolder().model.getLoggedUserInfo().isReferrableRaw()); 
    }});
    // The new Throwable puts the current call stack into the warning.
    if (!userReferrableHolder.get()) { L.warn("   ** (!holderthisUserisReferrable.get())", new Throwable()); }

    RefCodeRegistrationResponse refRes = singletonsHolder.proxy.verifyReferrerCode(promoCode, optionalCurrentLocationForServer);

    return new LocalPromoCodeRegistrationResponse(promoCode, refRes);
  }

  /**
   * Logs the device id, the username and the balance difference. A null tag drops that segment,
   * and both callers here pass null.
   */
  static void logBalanceChange(BalanceMonitorHelper balanceMonitorHelper, String activityOrTaskWarmCodeForLogs, String desc) {
    L.warn("[acc_balance__change] [" + U.getAndroidDeviceId() + " / " + TaxiCustomerApplication00.getSingletonsHolder().preferences.getCustomerUsername() + "]" + (activityOrTaskWarmCodeForLogs != null ? (" " + activityOrTaskWarmCodeForLogs) : "") + " " + balanceMonitorHelper.getBalanceXXDiff() + ", reason: " + desc);
  }

  /**
   * codeText and the pending amount are exclusive in the output. With codeText null and pending
   * 500 the line contains " [pending: 500]"; with codeText set, only the code is printed. The tag
   * is appended right after "check" with no space.
   */
  static void logBalanceCheck(BalanceMonitorHelper balanceMonitorHelper, String activityOrTaskWarmCodeForLogs, long pendingBalanceAmount, String codeText, String desc) {
    L.warn("[acc_balance__check" + activityOrTaskWarmCodeForLogs + "] [" + U.getAndroidDeviceId() + " / " + TaxiCustomerApplication00.getSingletonsHolder().preferences.getCustomerUsername() + "]" + (codeText != null ? (" " + codeText) : "") + (codeText == null?(" [pending: " + (pendingBalanceAmount) + "]"):("")) + " " + balanceMonitorHelper.getOldBalanceOnly() + ", reason: " + desc);
  }

}
