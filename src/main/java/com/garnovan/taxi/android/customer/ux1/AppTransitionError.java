/*
 * Exception describing why a startup or authentication transition failed, tagged with one TYPE
 * value. Each private constructor fills only the fields that belong to its type and leaves the
 * rest null, or -1 for errorCode. A caller checks the is_ methods and then reads the matching
 * field. The static factories throw the error themselves instead of returning it. Their declared
 * return type still lets call sites write `throw AppTransitionError.forX(...)` so the compiler
 * sees that path end. Messages follow "transition_error__" + type + "__" + detail.
 */
package com.garnovan.taxi.android.customer.ux1;

import com.garnovan.core.lib.api.exceptions.AppRuntimeException;
import com.garnovan.easytaxi.services.mappmodel.ResponseBean;
import com.garnovan.taxi.android.customer.ux1.model.LocalMobileNumberVerificationResponse;
import com.garnovan.taxi.android.customer.ux1.model.LocalStartupDiscoveryResponse;

public class AppTransitionError extends AppRuntimeException {

    /**
     * The five kinds of failure, each with its own factory and is_ check.
     */
    public static enum TYPE {
        REGISTRATION_CHECK, SOCIAL_LOGIN, DIFF_GOOGLE_EMAILS, LOC_DISCOVERY, PHONE_NUMBER_VERIFICATION
    }
    public final TYPE type;
    public final ResponseBean response;
    public final int errorCode;
    public final String localGoogleEmail;
    public final String serverGoogleEmail;
    public final LocalStartupDiscoveryResponse locdiscoveryResponse;
    public final LocalMobileNumberVerificationResponse phoneVerificationResponse;

    /**
     * getReasonEx() is called on response here, so a null response throws NullPointerException
     * instead of building this error.
     */
    private AppTransitionError(ResponseBean response) {
        super("transition_error__" + TYPE.REGISTRATION_CHECK + "__" + response.getReasonEx());
        this.type = TYPE.REGISTRATION_CHECK;
        this.response = response;
        this.errorCode = -1;
        this.localGoogleEmail = null;
        this.serverGoogleEmail = null;
        this.locdiscoveryResponse = null;
        this.phoneVerificationResponse = null;
    }

    /**
     * Example: errorCode 101 gives the message "transition_error__SOCIAL_LOGIN__101". Only the
     * SOCIAL_LOGIN factory calls this constructor.
     */
    private AppTransitionError(TYPE type__for__social_login, int errorCode) {
        super("transition_error__" + type__for__social_login + "__" + errorCode);
        this.type = type__for__social_login;
        this.response = null;
        this.errorCode = errorCode;
        this.localGoogleEmail = null;
        this.serverGoogleEmail = null;
        this.locdiscoveryResponse = null;
        this.phoneVerificationResponse = null;
    }

    /**
     * The message joins the two addresses with a single "_" after the type.
     */
    private AppTransitionError(TYPE type__for__diff_google_emails, String localGoogleEmail, String serverGoogleEmail) {
        super("transition_error__" + type__for__diff_google_emails + "__" + localGoogleEmail + "_" + serverGoogleEmail);
        this.type = type__for__diff_google_emails;
        this.response = null;
        this.errorCode = -1;
        this.localGoogleEmail = localGoogleEmail;
        this.serverGoogleEmail = serverGoogleEmail;
        this.locdiscoveryResponse = null;
        this.phoneVerificationResponse = null;
    }

    /**
     * The message carries only the type; the details stay in locdiscoveryResponse.
     */
    private AppTransitionError(TYPE type__for__loc_discovery, LocalStartupDiscoveryResponse locdiscoveryResponse) {
        super("transition_error__" + type__for__loc_discovery);
        this.type = type__for__loc_discovery;
        this.response = null;
        this.errorCode = -1;
        this.localGoogleEmail = null;
        this.serverGoogleEmail = null;
        this.locdiscoveryResponse = locdiscoveryResponse;
        this.phoneVerificationResponse = null;
    }

    private AppTransitionError(TYPE type__for__phone_number_verification, LocalMobileNumberVerificationResponse phoneVerificationResponse) {
        super("transition_error__" + type__for__phone_number_verification);
        this.type = type__for__phone_number_verification;
        this.response = null;
        this.errorCode = -1;
        this.localGoogleEmail = null;
        this.serverGoogleEmail = null;
        this.locdiscoveryResponse = null;
        this.phoneVerificationResponse = phoneVerificationResponse;
    }

    /**
     * Never returns normally; the constructed error is thrown here.
     */
    public static AppTransitionError forRegistrationError(ResponseBean response) {
        throw new AppTransitionError(response);
    }

    public static AppTransitionError forSocialLoginError(int errorCode) {
        throw new AppTransitionError(TYPE.SOCIAL_LOGIN, errorCode);
    }

    public static AppTransitionError forDiffGoogleEmails(String localGoogleEmail, String serverGoogleEmail) {
        throw new AppTransitionError(TYPE.DIFF_GOOGLE_EMAILS, localGoogleEmail, serverGoogleEmail);
    }

    public static AppTransitionError forLocationDiscovery(LocalStartupDiscoveryResponse locdiscoveryResponse) {
        throw new AppTransitionError(TYPE.LOC_DISCOVERY, locdiscoveryResponse);
    }

    public static AppTransitionError forPhoneNumberVerification(LocalMobileNumberVerificationResponse phoneVerificationResponse) {
        throw new AppTransitionError(TYPE.PHONE_NUMBER_VERIFICATION, phoneVerificationResponse);
    }

    /**
     * One check per TYPE value; only the field matching a true check holds data.
     */
    public boolean is_REGISTRATION_CHECK() {
        return this.type == TYPE.REGISTRATION_CHECK;
    }

    public boolean is_SOCIAL_LOGIN() {
        return this.type == TYPE.SOCIAL_LOGIN;
    }

    public boolean is_DIFF_GOOGLE_EMAILS() {
        return this.type == TYPE.DIFF_GOOGLE_EMAILS;
    }

    public boolean is_LOC_DISCOVERY() {
        return this.type == TYPE.LOC_DISCOVERY;
    }

    public boolean is_PHONE_NUMBER_VERIFICATION() {
        return this.type == TYPE.PHONE_NUMBER_VERIFICATION;
    }

    private static final long serialVersionUID = 1L;

}
