/*
 * Sends the user through the verification steps (mobile number, registered payment instrument,
 * verified card) and then shows a feature screen chosen by a global unlock mode. The entry points
 * write the UIConfigData globals: the mode, a debug label, the called-from-menu flag and a cycle
 * counter. showProtectedScreen then picks the screen from that mode. A single static pending
 * callback is stored when the phone or payment-instrument registration page is opened. It is used
 * up once, by onVerifyCriteriaChanged, after a phone is validated or the payment instruments may
 * have changed. The mode must be set before showProtectedScreen runs, because an unknown mode
 * throws; the other methods are eligibility checks and short status strings.
 */
package com.garnovan.taxi.android.customer.ux1.utils;

import android.os.SystemClock;

import com.garnovan.core.lib.utils.DevConstants;
import com.garnovan.core.lib.utils.L;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.UIConfigData;
import com.garnovan.taxi.android.customer.ux1.UIConstants;
import com.garnovan.taxi.android.customer.ux1.ViewActions;
import com.garnovan.taxi.android.customer.ux1.model.LocalMobileNumberVerificationResponse;
import com.garnovan.taxi.android.customer.ux1.uinew.actions.ViewAction;
import com.garnovan.taxi.android.customer.ux1.uinew.screens.promo_code.VerifyInfoHolder;
import com.garnovan.taxi.customer.core_impl.model.LocalLoggedUserInfo;

@SuppressWarnings("Convert2Diamond")
public class ProtectedScreensHelper {

    /**
     * Holds the one action to resume after the next verification change, or null when nothing is
     * pending. Each open...Page call overwrites it. The onRegisterPaymentInstrumentFrom... entry
     * points clear it, so a card registered from those places resumes nothing.
     */
    private static ViewAction verifyCriteriaChangeCallback = null;

    /**
     * The action is stored before the page is shown, so onPhoneNumberValidated can find and run it
     * once the number is confirmed.
     */
    public static void openRegisterMobileNumberPage(final SingletonsHolder holder, ViewAction nextAction) {
        verifyCriteriaChangeCallback = nextAction;
        holder.viewActionExecutor.executeAction(ViewActions.SHOW_REGISTER_MOBILE_NUMBER);
    }

    public static void openRegisterPaymentInstrumentPage(final SingletonsHolder holder,
                                                         ViewAction nextAction) {
        verifyCriteriaChangeCallback = nextAction;
        holder.viewActionExecutor.executeAction(ViewActions.SHOW_REGISTER_PAYINSTRUMENT);
    }

    /**
     * The field is copied and cleared before the action runs, so each callback runs at most once.
     * If the action synchronously opens another registration page, the new callback it stores is
     * kept rather than wiped. Returns false when nothing was pending, which tells the caller that
     * no flow was resumed.
     */
    private static boolean onVerifyCriteriaChanged(final SingletonsHolder holder) {
        if (verifyCriteriaChangeCallback == null) {
            return false;
        }
        final ViewAction callbackCopy = verifyCriteriaChangeCallback;
        verifyCriteriaChangeCallback = null;
        holder.viewActionExecutor.executeAction(callbackCopy);
        return true;
    }

    public static void on_verify_step_done__common_action(final SingletonsHolder holder) {
        on_verify_step_done__common_action(holder, null);
    }

    /**
     * Re-enters the protected screen as a continuation (calledFromMenu false). This increments the
     * cycle counter and uses the back-stack mode that removes everything below home.
     */
    public static void on_verify_step_done__common_action(final SingletonsHolder holder, Throwable exception) {
        showProtectedScreen(holder, false, exception);
    }

    /**
     * The global mode is written first because showProtectedScreen switches on it. Only the five
     * promo modes pass this switch; any other value throws, and it stays stored in the global.
     * MANUAL_UPDATE_PHONE_FROM_ABOUT_TABS is set only by onUpdatePhoneFromAbout.
     */
    public static void on_common_verify_from_menu(final SingletonsHolder holder, final int feature_unlock_mode) {

        UIConfigData.global__feature_unlock_mode = feature_unlock_mode;
        switch (feature_unlock_mode) {

            case UIConfigData.PROMO_UNLOCK_MODE_INVITE_FRIEND:
                UIConfigData.global__feature_unlock_mode_debugst = "invite_friend";
                break;

            case UIConfigData.PROMO_STARTUP_REFERRAL_CODE:
                UIConfigData.global__feature_unlock_mode_debugst = "startup_referral";
                break;

            case UIConfigData.PROMO_STARTUP_VOUCHER_CODE:
                UIConfigData.global__feature_unlock_mode_debugst = "startup_voucher";
                break;

            case UIConfigData.PROMO_ENTER_ANY_PROMO_CODE:
                UIConfigData.global__feature_unlock_mode_debugst = "any_promo_code";
                break;

            case UIConfigData.PROMO_SCANNED_PROMO_CODE:
                UIConfigData.global__feature_unlock_mode_debugst = "scanned_promo_code";
                break;

            default:
                throw new RuntimeException("unexpected mode [" + feature_unlock_mode + "]");
        }

        showProtectedScreen(holder, true, null);
    }

    /**
     * The referral code is saved under the logged user's email, and the saved bonus for that email
     * is reset to 0, before the referral screen opens.
     */
    public static void onStartupReferralCode(final SingletonsHolder holder, final String referralCode) {
        L.warn("  [zz_promo_code] ** onStartupReferralCode - referralCode: " + referralCode);
        AppPreferences.setSavedReferralCode(holder.model.getLoggedUserInfo().getEmail(), referralCode);
        AppPreferences.setSavedReferralBonus(holder.model.getLoggedUserInfo().getEmail(), 0L);
        on_common_verify_from_menu(holder, UIConfigData.PROMO_STARTUP_REFERRAL_CODE);
    }

    /**
     * The scanned code is placed in a static DevConstants field before the scanned-promo mode is
     * entered.
     */
    public static void onScannedPromoCode(final SingletonsHolder holder, String temp_hack_last_scanned_code) {
        L.warn("  [zz_promo_code] ** onScannedPromoCode - scannedCode: " + temp_hack_last_scanned_code);
        DevConstants.temp_hack_last_scanned_code = temp_hack_last_scanned_code;
        on_common_verify_from_menu(holder, UIConfigData.PROMO_SCANNED_PROMO_CODE);
    }

    /**
     * The voucher code is only logged here; just the mode is passed on.
     */
    public static void onStartupVoucherCode(final SingletonsHolder holder, final String startupVoucherCode) {
        L.warn("  [zz_promo_code] ** onStartupVoucherCode - startupVoucherCode: " + startupVoucherCode);
        on_common_verify_from_menu(holder, UIConfigData.PROMO_STARTUP_VOUCHER_CODE);
    }

    /**
     * Opening from the menu resets the cycle counter to 1, and each continuation adds one. For
     * example, a menu open followed by two completed verification steps leaves the counter at 3,
     * and getCycleSuffix then returns " [cycle: 3]". A menu open starts a new stack; a
     * continuation clears the screens below home once the animation completes.
     */
    public static void showProtectedScreen(final SingletonsHolder holder, boolean calledFromMenu, Throwable exception) {
        UIConfigData.global__feature_unlock_mode_calledFromMenu = calledFromMenu;
        UIConfigData.global__exception_during_reload_of_locked_data = exception;
        if (UIConfigData.global__feature_unlock_mode_calledFromMenu) {
            UIConfigData.global__feature_unlock_mode_cycleCounter = 1;
        } else {
            UIConfigData.global__feature_unlock_mode_cycleCounter++;
        }

        final int backStackMode =
                calledFromMenu ?
                        UIConstants.NEW_STACK_SCREEN :
                        UIConstants.REMOVE_ALL_BELOW_EXCEPT_HOME_AFTER_ANIMATION_COMPLETES;
        // Each mode maps to one screen; the scanned-promo mode reuses the startup referral screen.
        // A mode none of the entry points set ends in a RuntimeException.
        switch (UIConfigData.global__feature_unlock_mode) {

            case UIConfigData.PROMO_STARTUP_REFERRAL_CODE:
                holder.viewActionExecutor.executeAction(ViewActions.SHOW_SCREEN_STARTUP_REFERRAL_CODE, null, backStackMode);
                break;

            case UIConfigData.PROMO_STARTUP_VOUCHER_CODE:
                holder.viewActionExecutor.executeAction(ViewActions.SHOW_SCREEN_STARTUP_VOUCHER_CODE, null, backStackMode);
                break;

            case UIConfigData.PROMO_ENTER_ANY_PROMO_CODE:
                holder.viewActionExecutor.executeAction(ViewActions.SHOW_SCREEN_ENTER_ANY_PROMO_CODE, null, backStackMode);
                break;

            case UIConfigData.PROMO_UNLOCK_MODE_INVITE_FRIEND:
                holder.viewActionExecutor.executeAction(ViewActions.SHOW_SCREEN_PROMOTIONS_INVITE_FRIEND, null, backStackMode);
                break;

            case UIConfigData.MANUAL_UPDATE_PHONE_FROM_ABOUT_TABS:
                holder.viewActionExecutor.executeAction(ViewActions.SHOW_TABS_MY_RPOFILE, null, backStackMode);
                break;

            case UIConfigData.PROMO_SCANNED_PROMO_CODE:
                holder.viewActionExecutor.executeAction(ViewActions.SHOW_SCREEN_STARTUP_REFERRAL_CODE, null, backStackMode);
                break;

            default:
                throw new RuntimeException("unexpected feature_unlock_mode [" + UIConfigData.global__feature_unlock_mode + "]");
        }

    }

    /**
     * Selects the about-tabs mode, under which showProtectedScreen shows SHOW_TABS_MY_RPOFILE. It
     * then opens phone registration with ON_VERIFY_STEP_DONE__COMMON_ACTION_DIRECT queued as the
     * action to run after validation.
     */
    public static void onUpdatePhoneFromAbout(final SingletonsHolder holder) {
        UIConfigData.global__feature_unlock_mode = UIConfigData.MANUAL_UPDATE_PHONE_FROM_ABOUT_TABS;
        UIConfigData.global__feature_unlock_mode_debugst = "about_me";

        openRegisterMobileNumberPage(holder, ViewActions.ON_VERIFY_STEP_DONE__COMMON_ACTION_DIRECT);
    }

    /**
     * Because the pending callback is cleared, a later onPaymentInstrumentCountPossibleChange
     * returns false and resumes nothing.
     */
    public static void onRegisterPaymentInstrumentFromList(final SingletonsHolder holder) {
        UIConfigData.global__feature_unlock_mode_debugst = "manual_register_card";
        verifyCriteriaChangeCallback = null;
        holder.viewActionExecutor.executeAction(ViewActions.SHOW_REGISTER_PAYINSTRUMENT);
    }

    public static void onRegisterPaymentInstrumentFromDialog(final SingletonsHolder holder) {
        UIConfigData.global__feature_unlock_mode_debugst = "register_card_from_dialog_promo";
        verifyCriteriaChangeCallback = null;
        holder.viewActionExecutor.executeAction(ViewActions.SHOW_REGISTER_PAYINSTRUMENT);
    }

    public static void onRegisterPaymentInstrumentFromStartupCheck(final SingletonsHolder holder) {
        UIConfigData.global__feature_unlock_mode_debugst = "register_card_from_startup_check";
        verifyCriteriaChangeCallback = null;
        holder.viewActionExecutor.executeAction(ViewActions.SHOW_REGISTER_PAYINSTRUMENT);
    }

    /**
     * Same as the other payment entry points, but the page opens with screens below home removed
     * after the animation.
     */
    public static void onRegisterPaymentInstrumentFromPreOrderCheck(final SingletonsHolder holder) {
        UIConfigData.global__feature_unlock_mode_debugst = "register_card_from_pre_order_check";
        verifyCriteriaChangeCallback = null;
        holder.viewActionExecutor.executeAction(
                ViewActions.SHOW_REGISTER_PAYINSTRUMENT,
                null, // no callback
                UIConstants.REMOVE_ALL_BELOW_EXCEPT_HOME_AFTER_ANIMATION_COMPLETES);
    }

    public static boolean isCalledFromAboutScreen() {
        return UIConfigData.global__feature_unlock_mode == UIConfigData.MANUAL_UPDATE_PHONE_FROM_ABOUT_TABS;
    }

    /**
     * Records the verified number with the response's country code and number, then resumes any
     * pending action. Returns true only if an action was run.
     */
    public static boolean onPhoneNumberValidated(final SingletonsHolder holder,
                                                 LocalMobileNumberVerificationResponse model) {
        final LocalLoggedUserInfo loggedUserInfo = holder.model.getLoggedUserInfo();
        loggedUserInfo.setHasVerifiedMobileNumber(true, model.countryCode, model.phoneNumber);
        return onVerifyCriteriaChanged(holder);
    }

    public static boolean onPaymentInstrumentCountPossibleChange(final SingletonsHolder holder) {
        return onVerifyCriteriaChanged(holder);
    }

    public static boolean canDisplayEnterReferralCodeScreen(final SingletonsHolder holder) {
        final LocalLoggedUserInfo loggedUserInfo = holder.model.getLoggedUserInfo();
        return canDisplayEnterReferralCodeScreen(loggedUserInfo);
    }

    /**
     * All four conditions must hold: the workflow is not disabled globally, the account is not
     * corporate, the user's distributor code is among the app's codes, and the user is either
     * referrable or already has a registered code. A user who has already registered a code can
     * still see the screen.
     */
    public static boolean canDisplayEnterReferralCodeScreen(final LocalLoggedUserInfo loggedUserInfo) {
        return
                !UIConfigData.global__disable_register_referral_code_workflow &&

                        !DevConstants.isCorporateAccount &&

                        loggedUserInfo.isDistributorCodeForLoggedUserIncludedInAppDistributorCodes() &&

                        (loggedUserInfo.isReferrableRaw() ||
                                loggedUserInfo.isRefCodeRegistered());
    }

    /**
     * Entry is allowed only while no code is registered. A referrable user without a code gets
     * true; once a code is registered the result is false, even though the screen can still be
     * shown.
     */
    public static boolean canEnterCodeInEnterReferralCodeScreen(final LocalLoggedUserInfo loggedUserInfo) {
        return canDisplayEnterReferralCodeScreen(loggedUserInfo) &&

                !loggedUserInfo.isRefCodeRegistered();
    }

    public static boolean canUseStartupPromoCode(final SingletonsHolder holder) {

        final LocalLoggedUserInfo loggedUserInfo = holder.model.getLoggedUserInfo();
        return canUseStartupPromoCode(loggedUserInfo);
    }

    /**
     * Converts device elapsed realtime to server GMT time so it can be subtracted from the
     * registration time in milliseconds. The hour limit is multiplied by 3,600,000. For example, a
     * 48-hour limit gives 172,800,000 ms, and a user registered 10 hours ago (36,000,000 ms) gets
     * true.
     */
    public static boolean canUseStartupPromoCode(final LocalLoggedUserInfo loggedUserInfo) {
        return U.convertDeviceRealtimeToServerGMTTime(SystemClock.elapsedRealtime()) - loggedUserInfo.getTimeRegistered() <
                UIConfigData.global__startup_auto_voucher_code_workflow_limit__in_hours * (60 *
                        60 * 1000L);
    }

    public static String getVerificationStatus(final SingletonsHolder holder) {

        final LocalLoggedUserInfo loggedUserInfo = holder.model.getLoggedUserInfo();
        return getVerificationStatus(loggedUserInfo);
    }

    /**
     * Builds three flags: m for a verified mobile number, c for a registered payment instrument, e
     * for a verified card, and '.' where a step is missing. A user with only a verified phone
     * gives "[m..]".
     */
    public static String getVerificationStatus(final LocalLoggedUserInfo loggedUserInfo) {
        String status = "";
        status += loggedUserInfo.hasVerifiedMobileNumber() ? "m" : ".";
        status += loggedUserInfo.hasRegisteredPaymentInstrument() ? "c" : ".";
        status += loggedUserInfo.hasVerifiedCard() ? "e" : ".";
        return "[" + status + "]";
    }

    /**
     * Same flags, but a space marks a step that vih does not require. If only a verified card is
     * required and it is missing, the result is "[  .]".
     */
    public static String getVerificationStatus(final SingletonsHolder holder, final VerifyInfoHolder vih) {
        final LocalLoggedUserInfo loggedUserInfo = holder.model.getLoggedUserInfo();

        String status = "";
        status += !vih.requiresVerifiedMobileNumber ? " " : (loggedUserInfo.hasVerifiedMobileNumber() ? "m" : ".");
        status += !vih.requiresRegisteredCard ? " " : (loggedUserInfo.hasRegisteredPaymentInstrument() ? "c" : ".");
        status += !vih.requiresVerifiedCard ? " " : (loggedUserInfo.hasVerifiedCard() ? "e" : ".");
        return "[" + status + "]";
    }

    /**
     * Returns an empty string for menu-initiated flows, and the counter kept by
     * showProtectedScreen otherwise.
     */
    public static String getCycleSuffix() {
        return UIConfigData.global__feature_unlock_mode_calledFromMenu ?
                "" :
                " [cycle: " + UIConfigData.global__feature_unlock_mode_cycleCounter + "]";
    }

    /**
     * Checks the requirements in a fixed order (phone, registered card, verified card) and starts
     * only the first unmet one. The card-registration exit flag is reset to false on every call
     * and set to true only in the payment branch. The verified-card branch shows its info screen
     * without storing a pending callback. If nothing is unmet, only a warning with the status
     * string is logged.
     */
    public static void startWithVerification(final SingletonsHolder holder, final VerifyInfoHolder vih) {

        UIConfigData.global__cycle_exit_from_card_registration_workflow = false;

        final LocalLoggedUserInfo loggedUserInfo = holder.model.getLoggedUserInfo();
        if (vih.requiresVerifiedMobileNumber && !loggedUserInfo.hasVerifiedMobileNumber()) {
            // go to register phone workflow

            ProtectedScreensHelper.openRegisterMobileNumberPage(holder, ViewActions.ON_VERIFY_STEP_DONE__COMMON_ACTION);

        } else if (vih.requiresRegisteredCard && !loggedUserInfo.hasRegisteredPaymentInstrument()) {
            // go to register payement instrument workflow

            UIConfigData.global__cycle_exit_from_card_registration_workflow = true;

            // This callback is resumed through onPaymentInstrumentCountPossibleChange once the
            // payment-instrument count may have changed.
            ProtectedScreensHelper.openRegisterPaymentInstrumentPage(holder, ViewActions.ON_VERIFY_STEP_DONE__PAYMENT_INSTRUMENT);

        } else if (vih.requiresVerifiedCard && !loggedUserInfo.hasVerifiedCard()) {
            // go to non verified card screen

            final ViewAction nextAction = ViewActions.ON_VERIFY_STEP_DONE__COMMON_ACTION;
            holder.viewActionExecutor.executeAction(ViewActions.SHOW_SCREEN_INFO_NEED_ONE_EPAYMENT);

        } else {
            L.warn("  ** unxpected case in startWithVerification - status [" + ProtectedScreensHelper.getVerificationStatus(holder, vih) + "]");
        }

    }

}
