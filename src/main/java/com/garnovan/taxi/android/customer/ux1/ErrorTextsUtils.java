/*
 * Turns a failure caught by the customer app into dialog content: a title, a message, and one or
 * two labelled buttons, each tied to an Action. getVisualTextsForStandardException is the entry
 * point. It picks texts by the throwable's runtime type and hands transition errors to the
 * per-flow helpers below. Service-request failures are handled by response code, and anything else
 * gets a generic internal-error text. Texts come from string resources through U, some formatted
 * with codes, phone numbers or emails, and they are kept as raw HTML for the dialog to render.
 */
package com.garnovan.taxi.android.customer.ux1;

import com.garnovan.core.lib.api.exceptions.AppNetworkException;
import com.garnovan.core.lib.api.exceptions.AppServiceRequestFailed;
import com.garnovan.core.lib.api.exceptions.AppUnauthorizedException;
import com.garnovan.core.lib.utils.L;
import com.garnovan.easytaxi.services.mappmodel.client.CustomerVerificationResponse;
import com.garnovan.taxi.android.customer.ux1.utils.U;
import com.garnovan.core.lib.api_impl.net.ServiceConstantsBase;

/**
 * Stateless holder of static mapping methods; each call builds a new VisualErrorTexts and keeps
 * nothing between calls.
 */
public class ErrorTextsUtils {

    // ==========================================================================================

    public static VisualErrorTexts getVisualTextsForStandardException(Throwable ex) {
        // Passing 0 means no override of the message template, because the override below only
        // applies for values above zero.
        return getVisualTextsForStandardException(ex, 0);
    }

    /**
     * The second argument, when positive, is a string resource id that replaces the message
     * template, but only in the generic service-request branch near the end. The network,
     * unauthorized, transition and upgrade cases ignore it.
     */
    public static VisualErrorTexts getVisualTextsForStandardException(Throwable ex, int xappMessageToShowExclusively) {
        VisualErrorTexts visualErrorTexts = null;

        // The type checks run in a fixed order and the first match wins; an exception not caught
        // by any of them reaches the null fallback below.
        if (ex instanceof AppNetworkException) {
            visualErrorTexts = new VisualErrorTexts(
                    U.ygetString(R.string.dialog_common_network_error_title_allcaps),
                    U.ygetString(R.string.dialog_common_network_error_message)
            );

        } else if (ex instanceof AppUnauthorizedException) {
            AppUnauthorizedException appUnauthorizedException = (AppUnauthorizedException) ex;

            // The flag picks separate wording for a bad user or password right after registration,
            // versus an ordinary login.
            if (appUnauthorizedException.is_login_after_register) {
                visualErrorTexts = new VisualErrorTexts(
                        U.ygetString(R.string.common_login_error__x_bad_user_pass_after_register__title_allcaps),
                        U.ygetString(R.string.common_login_error__x_bad_user_pass_after_register__message)
                );

            } else {
                visualErrorTexts = new VisualErrorTexts(
                        U.ygetString(R.string.common_login_error__x_bad_user_pass_common__title_allcaps),
                        U.ygetString(R.string.common_login_error__x_bad_user_pass_common__message)
                );
            }

        } else if (ex instanceof AppTransitionError) {
            AppTransitionError appTransitionError = (AppTransitionError) ex;

            // Exactly one flow flag is expected; they are tested in this order, so if two were
            // set, the earlier one decides.
            if (appTransitionError.is_REGISTRATION_CHECK()) {
                visualErrorTexts = getVisualTextsFor_REGISTRATION_CHECK(appTransitionError);

            } else if (appTransitionError.is_PHONE_NUMBER_VERIFICATION()) {
                visualErrorTexts = getVisualTextsFor_PHONE_NUMBER_VERIFICATION(appTransitionError);

            } else if (appTransitionError.is_SOCIAL_LOGIN()) {
                visualErrorTexts = getVisualTextsForSocialLoginError(appTransitionError);

            } else if (appTransitionError.is_DIFF_GOOGLE_EMAILS()) {
                visualErrorTexts = getVisualTextsForDiffGoogleEmails(appTransitionError);

            } else {
                U.throwUnexpectedCase("  unknown type of AppTransitionError", ex);
            }
        }

        // Still null here means no branch above matched. A null ex also lands here, since
        // instanceof is false for null, and it then gets the internal-error texts.
        if (visualErrorTexts == null) {
            // Anything that is not a service-request failure is logged and shown as an internal
            // error with a single OK button.
            if ((ex instanceof AppServiceRequestFailed) == false) {
                L.warn("  ** unexpected error:  ", ex);
                visualErrorTexts = new VisualErrorTexts(
                        U.ygetString(R.string.dialog_common_internal_error_title_allcaps),
                        U.ygetString(R.string.dialog_common_internal_error_message)
                );

            } else {
                AppServiceRequestFailed ssrf = (AppServiceRequestFailed) ex;
                int responseCode = ssrf.getResponseCode();
                String responseMessage = ssrf.getResponseMessage();

                // The required and recommended Google Play cases share title, message and update
                // button; they differ only in the second button, which is EXIT with an exit label
                // versus IGNORED_BY_USER with a cancel label.
                if (responseCode == ServiceConstantsBase.LOCAL_SERVICE_ERROR__GOOGLE_PLAY_UPGRADE_REQUIRED) {
                    visualErrorTexts = new VisualErrorTexts(
                            U.ygetString(R.string.splash_error__google_play_services_recommend_update__title_allcaps),
                            U.ygetString(R.string.splash_error__google_play_services_recommend_update__message_1),
                            Action.UPGRADE_GOOGLE_PLAY_LIB__GO,
                            U.ygetString(R.string.splash_error__google_play_services_recommend_update__button_label_update_allcaps),
                            Action.UPGRADE_GOOGLE_PLAY_LIB__EXIT,
                            U.ygetString(R.string.common_button_label__exit_allcaps)
                    );

                } else if (responseCode == ServiceConstantsBase.LOCAL_SERVICE_ERROR__GOOGLE_PLAY_UPGRADE_RECOMMENDED) {
                    visualErrorTexts = new VisualErrorTexts(
                            U.ygetString(R.string.splash_error__google_play_services_recommend_update__title_allcaps),
                            U.ygetString(R.string.splash_error__google_play_services_recommend_update__message_1),
                            Action.UPGRADE_GOOGLE_PLAY_LIB__GO,
                            U.ygetString(R.string.splash_error__google_play_services_recommend_update__button_label_update_allcaps),
                            Action.UPGRADE_GOOGLE_PLAY_LIB__IGNORED_BY_USER,
                            U.ygetString(R.string.splash_error__google_play_services_recommend_update__button_label_cancel_allcaps)
                    );

                } else if (responseCode == ServiceConstantsBase.LOCAL_SERVICE_ERROR__APP_UPGRADE_REQUIRED) {
                    // The app-upgrade dialogs reuse the Google Play update button label, and
                    // follow the same required-versus-recommended split for the second button.
                    visualErrorTexts = new VisualErrorTexts(
                            U.ygetString(R.string.common_login_error__x_upgrade_required__title_allcaps),
                            U.ygetString(R.string.common_login_error__x_upgrade_required__message),
                            Action.UPGRADE_APP__GO,
                            U.ygetString(R.string.splash_error__google_play_services_recommend_update__button_label_update_allcaps),
                            Action.UPGRADE_APP__EXIT,
                            U.ygetString(R.string.common_button_label__exit_allcaps)
                    );

                } else if (responseCode == ServiceConstantsBase.LOCAL_SERVICE_ERROR__APP_UPGRADE_RECOMMENDED) {
                    visualErrorTexts = new VisualErrorTexts(
                            U.ygetString(R.string.common_login_error__x_upgrade_recommended__title_allcaps),
                            U.ygetString(R.string.common_login_error__x_upgrade_recommended__message),
                            Action.UPGRADE_APP__GO,
                            U.ygetString(R.string.splash_error__google_play_services_recommend_update__button_label_update_allcaps),
                            Action.UPGRADE_APP__IGNORED_BY_USER,
                            U.ygetString(R.string.splash_error__google_play_services_recommend_update__button_label_cancel_allcaps)
                    );

                } else {
                    // Stays null unless the response code falls in the explicit-error range; only
                    // then is the server's own text prepended to the message.
                    String xappMessageToShow = null;

                    // ===== determine title and message
                    int resId_title_formatter = R.string.dialog_common_service_request_error_title_allcaps;
                    // Defaults used for any code not matched by the chain below; both are format
                    // templates filled later from the code and the response message.
                    int resId_message_formatter = R.string.dialog_common_service_request_error_message;

                    String title = null;
                    String message = null;

                    // Range is inclusive at both ends; in it, the server-supplied text is kept and
                    // a different message template is used to follow it.
                    if ((responseCode >= ServiceConstantsBase.SERVER_SERVICE_ERROR__EXPLICIT_ERROR_CODE_MIN) && (responseCode <= ServiceConstantsBase.SERVER_SERVICE_ERROR__EXPLICIT_ERROR_CODE_MAX)) {
                        xappMessageToShow = ssrf.getXappErrorMessage();
                        resId_message_formatter = R.string.dialog_common_service_request_error_message_423;
                    } else if (responseCode == ServiceConstantsBase.LOCAL_SERVICE_ERROR__EXTERNAL_TEXT) {
                        // the "External Service Error"
                        resId_message_formatter = R.string.external_service_error_text__formatter;

                    } else if ((responseCode >= ServiceConstantsBase.SERVER_SERVICE_ERROR__EXTENDED_ERROR__CODE_MIN) && (responseCode <= ServiceConstantsBase.SERVER_SERVICE_ERROR__EXTENDED_ERROR__CODE_MAX)) {
                        // the "External Service Error with Extended Code" (4000..4099)
                        resId_message_formatter = R.string.dialog_common_service_request_error_with_extended_code_416_4000;

                    } else if (responseCode == ServiceConstantsBase.LOCAL_SERVICE_ERROR__CANNOT_UPDATE_XMODULES) {
                        // These local codes replace both title and message templates, while the
                        // earlier branches change only the message.
                        resId_title_formatter = R.string.dialog_common_upgrade_error_title;
                        resId_message_formatter = R.string.dialog_common_upgrade_error_message;

                    } else if (responseCode == ServiceConstantsBase.LOCAL_SERVICE_ERROR__ACCOUNT_NOT_PERSONAL) {
                        resId_title_formatter = R.string.common_login_error__x_not_personal_title_allcaps;
                        resId_message_formatter = R.string.common_login_error__x_not_personal_message;

                    } else if (responseCode == ServiceConstantsBase.LOCAL_SERVICE_ERROR__ACCOUNT_NOT_CORPORATE) {
                        resId_title_formatter = R.string.common_login_error__x_not_corporate_title_allcaps;
                        resId_message_formatter = R.string.common_login_error__x_not_corporate_message;

                    } else if (responseCode == ServiceConstantsBase.LOCAL_SERVICE_ERROR__INCOMPATIBLE_CREDENTIALS) {
                        resId_title_formatter = R.string.common_login_error__incompatible_credentials_title_allcaps;
                        resId_message_formatter = R.string.common_login_error__incompatible_credentials_message;
                    }

                    // This runs after the code-based choice, so a positive override wins even for
                    // the explicit-error range, where the server text is still prepended.
                    if (xappMessageToShowExclusively > 0) {
                        resId_message_formatter = xappMessageToShowExclusively;
                    }

                    // Both templates get the same two arguments, the code and the response
                    // message; each template decides which of them it shows.
                    title = U.xformatString(resId_title_formatter, responseCode, responseMessage);
                    message = U.xformatString(resId_message_formatter, responseCode, responseMessage);

                    if (xappMessageToShow != null) {
                        // The server text goes first, then a blank HTML gap, then the template
                        // already formatted above. The server text is used as is and is never
                        // treated as a format pattern.
                        xappMessageToShow += "<br /><br />" + message;
                        message = xappMessageToShow;
                    }

                    // ===== finish
                    visualErrorTexts = new VisualErrorTexts(title, message);
                }
            }
        }

        return visualErrorTexts;
    }

    // ==========================================================================================

    public static VisualErrorTexts getVisualTextsFor_REGISTRATION_CHECK(AppTransitionError appTransitionError) {
        // Maps the reason string of a registration-check response to a resource pair; every branch
        // sets both ids, so the -1 defaults never reach U.
        VisualErrorTexts visualErrorTexts = null;

        // A null reason matches none of the string comparisons, because equals is called on the
        // literals, so it goes to the logged fallback.
        String reason = appTransitionError.response.getReasonEx();
        int title = -1, message = -1;

        if ("OK".equals(reason)) {
            title = R.string.dialog_registration_successful_title;
            message = R.string.dialog_registration_successful_message;

        } else if ("INVALID_PROMO_CODE".equals(reason)) {
            title = R.string.dialog_registration_error__title;
            message = R.string.dialog_registration_error__invalid_code_message;

        } else if ("REGISTRATION_CLOSED".equals(reason)) {
            title = R.string.dialog_registration_error__title;
            message = R.string.dialog_registration_error__closed1_message;

        } else if ("CANNOT_OBTAIN_EMAIL".equals(reason)) {
            title = R.string.dialog_registration_error__title;
            message = R.string.dialog_registration_error__cannot_obtain_email;

        } else if ("ALREADY_REGISTERED".equals(reason)) {
            title = R.string.dialog_registration_error__title;
            message = R.string.dialog_registration_error__already_registered;

        } else if ("EMAIL_BUSY".equals(reason)) {
            title = R.string.dialog_registration_error__title;
            message = R.string.dialog_registration_error__email_busy;

        } else if ("INVALID_USERNAME".equals(reason)) {
            title = R.string.dialog_registration_error__title;
            message = R.string.dialog_registration_error__invalid_username_message;

        } else if ("THROW_AWAY_EMAILS_NOT_ALLOWED".equals(reason)) {
            // Shares the invalid-username message; only the reason string differs.
            title = R.string.dialog_registration_error__title;
            message = R.string.dialog_registration_error__invalid_username_message;

        } else if ("INVALID_CREDENTIALS".equals(reason)) {
            title = R.string.dialog_registration_error__title;
            message = R.string.dialog_registration_error__internal_server_error_message;
        } else if ("INTERNAL_SERVER_ERROR".equals(reason)) {
            title = R.string.dialog_registration_error__title;
            message = R.string.dialog_registration_error__internal_server_error_message;

        } else {
            // assuming this is something unexpected
            L.warn("   ** unexpected getReasonEx in showDialogForRegistrationReason [" + reason + "]");
            // Unknown reasons get the same texts as an internal server error, after a warning that
            // includes the raw reason.
            title = R.string.dialog_registration_error__title;
            message = R.string.dialog_registration_error__internal_server_error_message;
        }

        visualErrorTexts = new VisualErrorTexts(U.ygetString(title), U.ygetString(message));

        return visualErrorTexts;
    }

    public static VisualErrorTexts getVisualTextsForSocialLoginError(AppTransitionError appTransitionError) {
        VisualErrorTexts visualErrorTexts = null;
        // The error code alone decides the provider; no other field of the transition error is
        // read here.
        int errorCode = appTransitionError.errorCode;

        // codes 100..110 are Google sign-in errors, everything else is Facebook
        if ((errorCode < Constants.ERROR_google_login_proxy_min) || (errorCode > Constants.ERROR_google_login_proxy_max)) {
            // Codes outside the inclusive Google range go to the Facebook mapping, including
            // negative codes and zero.
            visualErrorTexts = getVisualTextsForFacebookLoginError(errorCode);
        } else {
            visualErrorTexts = getVisualTextsForGoogleLoginError(errorCode);
        }

        return visualErrorTexts;
    }

    public static VisualErrorTexts getVisualTextsForGoogleLoginError(int errorCode) {
        VisualErrorTexts visualErrorTexts = null;
        int title = -1, message = -1;

        // One fixed title and message for every Google code; the code only shows up through the
        // title format.
        title = R.string.google_login_token_id__x_login_error_title_allcaps;
        message = R.string.google_login_token_id__x_login_error_message;

        // The title is a format template that receives the full error code, while the message is
        // plain.
        visualErrorTexts = new VisualErrorTexts(U.yformatString(title, errorCode), U.ygetString(message));

        return visualErrorTexts;
    }

    public static VisualErrorTexts getVisualTextsForFacebookLoginError(int errorCode) {
        VisualErrorTexts visualErrorTexts = null;
        int title = -1, message = -1;

        // Only the last four decimal digits are compared. For example, 10301 % 10000 gives 301. A
        // negative code keeps its sign, so -301 gives -301 and falls to the generic error.
        int errorCodeShort = errorCode % 10000;

        // 301 and 404 are checked before the 300..399 range. So 301 gets its own message instead
        // of the cancelled one, while 350 gets the cancelled texts.
        if (errorCodeShort == 301) {
            title = R.string.facebook_login__x_login_cancelled_title_allcaps;
            message = R.string.dialog_facebook_login_failed__x_no_email_permission_message;

        } else if (errorCodeShort == 404) {
            title = R.string.facebook_login__x_login_error_title_allcaps;
            message = R.string.dialog_facebook_login_failed__x_facebook_email_is_empty;

        } else if ((errorCodeShort >= 300) && (errorCodeShort <= 399)) {
            // probably user cancelled
            title = R.string.facebook_login__x_login_cancelled_title_allcaps;
            message = R.string.facebook_login__x_login_cancelled_message;

        } else {
            title = R.string.facebook_login__x_login_error_title_allcaps;
            message = R.string.facebook_login__x_login_error_message;
        }

        // The title is formatted with the full errorCode, not the shortened one, so 10301 is shown
        // as 10301.
        visualErrorTexts = new VisualErrorTexts(U.yformatString(title, errorCode), U.ygetString(message));

        return visualErrorTexts;
    }

    public static VisualErrorTexts getVisualTextsForDiffGoogleEmails(AppTransitionError appTransitionError) {
        VisualErrorTexts visualErrorTexts = null;
        int title = -1, message = -1;

        title = R.string.google_login__x_diff_email_error_title_allcaps;
        message = R.string.google_login__x_diff_email_error_message;

        // Unlike the other transition dialogs, this one has two buttons, cancel first and confirm
        // second, with no OK.
        visualErrorTexts = new VisualErrorTexts(
                U.ygetString(title),
                U.yformatString(message, appTransitionError.localGoogleEmail, appTransitionError.serverGoogleEmail, appTransitionError.serverGoogleEmail),
                Action.DIFF_GOOGLE_EMAILS__CANCEL,
                U.ygetString(R.string.common_button_label__cancel_allcaps),
                Action.DIFF_GOOGLE_EMAILS__CONFIRM,
                U.ygetString(R.string.dialog_common_button_confirm_label));

        return visualErrorTexts;
    }

    public static VisualErrorTexts getVisualTextsFor_PHONE_NUMBER_VERIFICATION(AppTransitionError appTransitionError) {
        VisualErrorTexts visualErrorTexts = null;

        // phoneVerificationResponse is dereferenced without a check, and so must be set whenever
        // the phone-verification flag is.
        int errorCode = appTransitionError.phoneVerificationResponse.errorCode;
        int titleHtml = R.string.response_verify_mobile_number__error_title_allcaps;
        // Used when the code matches no known constant; that case is logged, and these defaults
        // stay.
        int messageHtml = R.string.response_verify_mobile_number__unexpected_error;

        // The formatted phone is passed as the second format argument to both title and message
        // templates, so it is available as %2$s.
        String styledPhone = U.formatPhone(
                appTransitionError.phoneVerificationResponse.countryCode,
                appTransitionError.phoneVerificationResponse.phoneNumber
        );

        // This code still gets an error message, but it is also logged as unexpected, unlike the
        // other known codes.
        if (errorCode == CustomerVerificationResponse.ALREADY_VERIFIED_FROM_SAME_CUSTOMER) {
            messageHtml = R.string.response_verify_mobile_number__error__304_already_verified_from_same_customer;
            L.warn(" ** unexpected showMobileNumberVerificationResponse ALREADY_VERIFIED_FROM_SAME_CUSTOMER errorCode [" + errorCode + "]");

        } else if (errorCode == CustomerVerificationResponse.ALREADY_VERIFIED_FROM_OTHER_CUSTOMER) {
            messageHtml = R.string.response_verify_mobile_number__error__409_already_verified_from_other_customer;

        } else if (errorCode == CustomerVerificationResponse.NOT_ENOUGH_INFO) {
            messageHtml = R.string.response_verify_mobile_number__error__400_not_enough_info;

        } else if (errorCode == CustomerVerificationResponse.SERVER_ERROR) {
            messageHtml = R.string.response_verify_mobile_number__error__500_server_error;

        } else if (errorCode == CustomerVerificationResponse.SMS_FAILED) {
            messageHtml = R.string.response_verify_mobile_number__error__901_sms_failed;

        } else if (errorCode == CustomerVerificationResponse.VERIFICATION_CODE_NOT_MATCHING) {
            messageHtml = R.string.response_verify_mobile_number__error__902_verification_code_not_matching;

        } else if (errorCode == CustomerVerificationResponse.VERIFICATION_CODE_NOT_FOUND) {
            messageHtml = R.string.response_verify_mobile_number__error__903_verification_code_not_found;

        } else if (errorCode == CustomerVerificationResponse.INVALID_PHONE_NUMBER) {
            messageHtml = R.string.response_verify_mobile_number__error__904_invalid_phone_number;

        } else {
            // unexpected error code
            L.warn(" ** unexpected showMobileNumberVerificationResponse errorCode [" + errorCode + "]");
        }

        // The template is read raw, not formatted, so the placeholder can be swapped before
        // formatting.
        String messageText = U.xgetString(messageHtml);
        // The placeholder becomes bold HTML with blank lines around it, holding %2$s. That works
        // only because the replace happens before the xformatString call below, which fills %2$s
        // with styledPhone.
        String messageTextStyled = messageText.replace("%%STYLED_PHONE_NUMBER%%", "<br /><br /><b>%2$s</b><br /><br />");

        // Title and message are both formatted with the code first and the styled phone second; a
        // template without a matching specifier just leaves that argument out.
        visualErrorTexts = new VisualErrorTexts(U.xformatString(titleHtml, errorCode, styledPhone), U.xformatString(messageTextStyled, errorCode, styledPhone));

        return visualErrorTexts;
    }

    // =============================================================================================================
    // ===== classes
    // =============================================================================================================

    public enum Action {
        /**
         * The default first-button action given by the two-argument VisualErrorTexts constructor.
         */
        OK,

        UPGRADE_GOOGLE_PLAY_LIB__GO,
        UPGRADE_GOOGLE_PLAY_LIB__EXIT,
        UPGRADE_GOOGLE_PLAY_LIB__IGNORED_BY_USER,

        UPGRADE_APP__GO,
        UPGRADE_APP__EXIT,
        UPGRADE_APP__IGNORED_BY_USER,

        DIFF_GOOGLE_EMAILS__CANCEL,
        DIFF_GOOGLE_EMAILS__CONFIRM,
    }

    /**
     * Immutable result read by the dialog. Button 2 fields are null for single-button dialogs, so
     * callers must check them before use.
     */
    public static class VisualErrorTexts {
        public final String titleRawHtml;
        public final String messageRawHtml;

        public final String button1RawHtml;
        public final Action button1Action;

        public final String button2RawHtml;
        public final Action button2Action;


        /**
         * Single-button form: button 1 is always OK with the common OK label, and button 2 is left
         * null.
         */
        private VisualErrorTexts(String titleRawHtml, String messageRawHtml) {
            this.titleRawHtml = titleRawHtml;
            this.messageRawHtml = messageRawHtml;

            this.button1Action = Action.OK;
            this.button1RawHtml = U.ygetString(R.string.dialog_common_button_ok_label);

            this.button2Action = null;
            this.button2RawHtml = null;
        }

        /**
         * Two-button form: the caller supplies each action and its label, taking the action before
         * the label as the parameter order requires.
         */
        private VisualErrorTexts(String titleRawHtml, String messageRawHtml, Action button1Action, String button1RawHtml, Action button2Action, String button2RawHtml) {
            this.titleRawHtml = titleRawHtml;
            this.messageRawHtml = messageRawHtml;

            this.button1RawHtml = button1RawHtml;
            this.button1Action = button1Action;

            this.button2RawHtml = button2RawHtml;
            this.button2Action = button2Action;
        }
    }
}
