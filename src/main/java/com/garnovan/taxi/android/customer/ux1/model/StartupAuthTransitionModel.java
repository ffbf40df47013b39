/*
 * Holds the mutable state of the startup login and registration wizard: a static current phase,
 * plus sub-records for startup checks, environment, registration, login, social login, phone
 * verification and location discovery. The factory methods pick normal login, switch-account or
 * Google token-id mode, and the reset_for_* methods rebuild every sub-record before a new email or
 * social flow begins. getTemplateTransitionForError maps the current phase and the error type to
 * an error-screen transition. Fields are volatile, so a write made on one thread is seen by
 * others, but updates spanning several fields are not atomic.
 */
package com.garnovan.taxi.android.customer.ux1.model;

import com.garnovan.core.lib.api.exceptions.AppNetworkException;
import com.garnovan.core.lib.utils.DevConstants;
import com.garnovan.taxi.android.customer.ux1.AppTransitionExceptionForNewScreen;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.SocialLoginUtils;
import com.garnovan.taxi.android.customer.ux1.UIConstants;
import com.garnovan.taxi.android.customer.ux1.uinew.screens.ystartup.YLoginWizard_Step_0_CommonError;
import com.garnovan.taxi.android.customer.ux1.uinew.screens.ystartup.YLoginWizard_Step_1_SelectLoginWorkflow;
import com.garnovan.taxi.android.customer.ux1.uinew.screens.ystartup.YLoginWizard_Step_9_LocationDiscovery;
import com.garnovan.taxi.customer.core_impl.model.LocalLoggedUserInfo;

public class StartupAuthTransitionModel {

    public static enum PHASE {
        STARTUP__INIT,

        STARTUP__PENDING_GOOGLE_TOKEN_ID_LOGIN, STARTUP__PENDING_FACEBOOK_LOGIN,

        STARTUP__PROCESS_SAVED_LOGIN,

        /*-----------------------------------------------
        RAMP ENTRY POINTS
        -----------------------------------------------*/

        // START/REENTRY point of email workflow
        ANALYZE_TAXISTARS_EMAIL,

            // 'register' workflow for new customers
            DO_REGISTER,

            // 'login' workflow for customers who forgot that they have already registered

            DO_LOGIN, DO_RESET_PASSWORD,

        // 'login' workflow for google customers
        GOOGLE_TOKEN_ID_LOGIN,

        // 'login' workflow for facebook customers
        FACEBOOK_LOGIN,

        /*-----------------------------------------------
        MIDDLE WORKFLOWS (switched-in by ramp entry points described above)
        -----------------------------------------------*/

        LOAD_PROFILE, DO_PROFILE_STARTUP_CHECK,

        /*-----------------------------------------------
        FINISHING WORKFLOWS (executed after all 'middle' workflows are defined above)
        -----------------------------------------------*/

        LOCATION_DISCOVERY,

    }

    /**
     * Static, so every model instance shares one phase; reset() never touches it, so the phase
     * outlives a reset, and getTemplateTransitionForError branches on it.
     */
    public static volatile PHASE phase;

    /**
     * Replaced by a fresh instance on each reset(), so every flag goes back to false and
     * retryCounter to zero.
     */
    public static class StartupInitInfo {
        public volatile boolean isDone__isGooglePlayServicesCheckDone;
        public volatile boolean isDone__verifyAppVersion;
        public volatile boolean isDone__doProcessStepPendingSocialLoginResponse;
        public volatile boolean isDone__checkForAppStartupAction;
        public volatile int retryCounter;

        private StartupInitInfo() {
        }

        ;
    }

    public volatile StartupInitInfo startup;

    public static class EnvInfo {
        public volatile String transientEmail;

        public volatile String distributorCodeForNewAccount;

        public volatile Boolean isDistributorCodeVerified;

        /**
         * Set only by the locdiscovery_* methods, and zero after reset; a value of 100 or above
         * marks a discovery started for registration.
         */
        public volatile int locationDiscoveryCallerMode;

        /**
         * Written together with the next field, only by install_initial_app_state, and read
         * through the env_* accessors.
         */
        private volatile String x_app_startup_initialStateId;
        private volatile boolean x_is_app_startup_while_in_order;


        /**
         * Preselects a distributor code only when exactly one promo code is configured; with zero
         * or two codes the field stays null.
         */
        private EnvInfo() {
            distributorCodeForNewAccount = (DevConstants.get_env_app_distributor_promo_codes().length == 1) ?
                    DevConstants.get_env_app_distributor_promo_codes()[0] : null;
        }
    }


    public volatile EnvInfo envInfo;


    public static class RegisterInfo {
        public volatile String password;
        public volatile String firstName;
        public volatile String lastName;

        private RegisterInfo() {
        }

        ;

        /**
         * Overwrites all three fields at once, so any value not passed in is lost.
         */
        public void install(String password, String firstName, String lastName) {
            this.password = password;
            this.firstName = firstName;
            this.lastName = lastName;
        }
    }

    public volatile RegisterInfo register;


    public static class LoginInfo {
        public volatile String email;
        public volatile String password;
        public volatile String loginSource;

        public volatile LocalLoggedUserInfo loggedUserInfo;

        public volatile boolean is_login_after_register;

        private LoginInfo() {
        }

        ;

        /**
         * Clears is_login_after_register, so a LoginInfo reused for a plain login does not keep
         * the flag from an earlier registration.
         */
        public void install(String email,
                            String password,
                            String loginSource) {
            this.email = email;
            this.password = password;
            this.loginSource = loginSource;
            this.is_login_after_register = false;
        }

        /**
         * The flag must be set after install(), because install() clears it.
         */
        public void installAfterRegister(String email,
                                         String password,
                                         String loginSource) {
            install(email, password, loginSource);
            is_login_after_register = true;
        }

        /**
         * An empty stored login type becomes "unknown", but a null one stays null.
         * is_login_after_register is left as it was.
         */
        public void installFromPreferences(SingletonsHolder holder) {
            this.email = holder.preferences.getCustomerUsername();
            this.password = holder.preferences.getCustomerPassword();
            this.loginSource = holder.preferences.getCustomerLoginType();
            if ("".equals(this.loginSource))
                this.loginSource = "unknown";
        }

        /**
         * Email and login source come from the social record, with the password supplied
         * separately; is_login_after_register is left unchanged.
         */
        public void installFromSocialLogin(SocialLoginInfo socialLoginInfo,
                                           String password) {
            this.email = socialLoginInfo.email;
            this.password = password;
            this.loginSource = socialLoginInfo.loginSource;
        }
    }


    public volatile LoginInfo login;

    public static class SocialLoginInfo {
        public volatile String accessToken;
        public volatile String email;

        public volatile String debugLastContent, debugLastToken;

        public final String oauthProvider; // oneof: facebook, googleTokenId
        public final String loginSource;
        public final String loginViaFaceBookMode;

        /**
         * Private, so instances come only from the reset_for_socialLogin_* methods and
         * create_for_google_token_id.
         */
        private SocialLoginInfo(String oauthProvider,
                                String loginSource,
                                String loginViaFaceBookMode) {
            this.oauthProvider = oauthProvider;
            this.loginSource = loginSource;
            this.loginViaFaceBookMode = loginViaFaceBookMode;
        }

        public void update(String accessToken, String email) {
            this.accessToken = accessToken;
            this.email = email;
        }

        /**
         * Clears the access token along with setting the email, so a stale token is not paired
         * with the new email.
         */
        public void updateEmail(String email) {
            this.accessToken = null;
            this.email = email;
        }
    }

    /**
     * Used by the switch-account constructor and by the requires*Login checks.
     */
    public static final String
            ACCOUNT_TYPE_PERSONAL = "personal",
            ACCOUNT_TYPE_CORPORATE = "corporate";

    ;

    public volatile SocialLoginInfo socialLogin;

    public volatile ExternalDelayedRequest startupExternalDelayedRequest;

    public final boolean isSwitchAccountMode;
    public final String expectedAccountType;
    ;

    /**
     * Phone verification sub-state: phase 0 means entering the phone, 1 means the phone was
     * submitted, 2 means a code was submitted, and -1 means skipped. A new instance starts at 0.
     */
    public static class ProfileStartupCheckInfo {
        public volatile int phase;

        public volatile String phoneNumberCheck_countryCode;
        public volatile String phoneNumberCheck_phoneNumber;
        public volatile String phoneNumberCheck_verificationCode;
        public volatile boolean phoneNumberCheck_isVerified;
        public volatile boolean phoneNumberCheck_requestedSkip;
        public volatile boolean phoneNumberCheck_allowSkip;

        private ProfileStartupCheckInfo() {
        }

        public boolean in_phase_0_enter_phone() {
            return this.phase == 0;
        }

        public boolean in_phase_1_submit_phone() {
            return this.phase == 1;
        }

        public boolean in_phase_2_submit_verificationCode() {
            return this.phase == 2;
        }


        /**
         * Phase -1 matches none of the in_phase_* checks, and all phone data and the verified flag
         * are cleared.
         */
        public void action_skip() {
            // EXIT
            this.phase = -1;
            this.phoneNumberCheck_requestedSkip = true;

            this.phoneNumberCheck_countryCode = null;
            this.phoneNumberCheck_phoneNumber = null;

            this.phoneNumberCheck_verificationCode = null;
            this.phoneNumberCheck_isVerified = false;
        }


        /**
         * Clears any earlier code and the verified flag, so a changed number needs a fresh
         * verification.
         */
        public void action_submit_phone(String countryCode, String phoneNumber) {
            // NEXT
            this.phase = 1;
            this.phoneNumberCheck_requestedSkip = false;

            this.phoneNumberCheck_countryCode = countryCode;
            this.phoneNumberCheck_phoneNumber = phoneNumber;

            this.phoneNumberCheck_verificationCode = null;
            this.phoneNumberCheck_isVerified = false;
        }

        /**
         * Keeps the submitted phone number and requestedSkip, but resets verified until
         * on_verified runs.
         */
        public void action_submit_verificationCode(String verificationCode) {
            // NEXT
            this.phase = 2;

            this.phoneNumberCheck_verificationCode = verificationCode;
            this.phoneNumberCheck_isVerified = false;
        }

        /**
         * Sets only the flag; the phase stays at 2.
         */
        public void on_verified() {
            // EXIT
            this.phoneNumberCheck_isVerified = true;
        }

    }

    public volatile ProfileStartupCheckInfo profileCheckInfo;


    public volatile LocationDiscoveryInfo discovery;


    public volatile String debugInfo = "";


    /**
     * Replaces every sub-record with a fresh instance and sets socialLogin and discovery to null.
     * The static phase, startupExternalDelayedRequest, debugInfo and the final mode fields are
     * left untouched. Anything that must survive has to be set after the call.
     */
    private void reset() {

        this.startup = new StartupInitInfo();

        this.envInfo = new EnvInfo();

        this.login = new LoginInfo();

        this.register = new RegisterInfo();

        this.profileCheckInfo = new ProfileStartupCheckInfo();

        this.socialLogin = null;

        this.discovery = null;

    }


    /**
     * reset() must run first: it replaces envInfo, so an email stored before it would be
     * discarded.
     */
    public void reset_for_email(String email) {
        reset();
        this.envInfo.transientEmail = email;
    }

    /**
     * The social record is created after reset(), because reset() sets socialLogin to null.
     */
    public void reset_for_socialLogin_facebook(String loginSource, String loginViaFaceBookMode) {
        reset();
        this.socialLogin = new SocialLoginInfo("facebook", loginSource, loginViaFaceBookMode);
    }

    public void reset_for_socialLogin_google_token_id(String loginSource) {
        reset();
        this.socialLogin = new SocialLoginInfo("googleTokenId", loginSource, null);
    }


    // caller modes of 100 and above mean location discovery was started for registration
    public boolean is_locdiscovery_for_register() {
        return this.envInfo.locationDiscoveryCallerMode >= 100;
    }

    /**
     * The mode of 100 makes is_locdiscovery_for_register true and gives back action 0 in
     * getTemplateTransitionForError.
     */
    public void locdiscovery_for_register() {
        this.discovery = new LocationDiscoveryInfo();
        this.envInfo.locationDiscoveryCallerMode = 100;
    }

    public void locdiscovery_after_load_profile() {
        this.discovery = new LocationDiscoveryInfo();
        this.envInfo.locationDiscoveryCallerMode = 0;
    }


    /**
     * An empty id means not in an order and any non-empty id means in an order. A null id throws
     * NullPointerException at length().
     */
    public void install_initial_app_state(String initialStateId) {
        this.envInfo.x_app_startup_initialStateId = initialStateId;
        this.envInfo.x_is_app_startup_while_in_order = initialStateId.length() > 0;
    }

    public String env_app_startup_initialStateId() {
        return this.envInfo.x_app_startup_initialStateId;
    }

    public boolean env_is_app_startup_while_in_order() {
        return this.envInfo.x_is_app_startup_while_in_order;
    }


    public String getTransientEmail() {
        return this.envInfo.transientEmail;
    }


    ///////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////


    private StartupAuthTransitionModel(SocialLoginUtils.SocialLoginDTO socialLoginDTO, ExternalDelayedRequest socialLoginDelayedRequest) {
        // Switch mode is set whenever the DTO carries an expected account type. reset() runs last
        // to build the sub-records; it does not touch these final fields.
        this.isSwitchAccountMode = (socialLoginDTO.expectedAccountType != null);
        this.expectedAccountType = socialLoginDTO.expectedAccountType;
        this.reset();
    }

    private StartupAuthTransitionModel(boolean isModeForSwitchAccountSequence) {
        this.isSwitchAccountMode = isModeForSwitchAccountSequence;
        // Switch mode expects the opposite of the build's account type: a corporate build expects
        // personal, any other build expects corporate, and normal login expects null.
        this.expectedAccountType =
                (this.isSwitchAccountMode) ?
                        (DevConstants.isCorporateAccount ?
                                ACCOUNT_TYPE_PERSONAL :
                                ACCOUNT_TYPE_CORPORATE)
                        : null;
        this.reset();
    }


    public static StartupAuthTransitionModel createForLogin() {
        return new StartupAuthTransitionModel(false);
    }

    public static StartupAuthTransitionModel create_for_google_token_id(SocialLoginUtils.SocialLoginDTO socialLoginDto, ExternalDelayedRequest socialLoginDelayedRequest) {
        // The constructor's reset() leaves socialLogin null, so the Google record is attached
        // here, taking the DTO's source and Facebook mode as they stand.
        StartupAuthTransitionModel startup = new StartupAuthTransitionModel(socialLoginDto, socialLoginDelayedRequest);
        startup.socialLogin = new SocialLoginInfo(
                "googleTokenId",
                socialLoginDto.loginSource,
                socialLoginDto.loginViaFaceBookMode);
        return startup;
    }


    public static StartupAuthTransitionModel createForSwitchAccount() {
        return new StartupAuthTransitionModel(true);
    }


    /**
     * Example: the postfix "email" gives "login_email" in normal mode and "switch_email" in switch
     * mode.
     */
    public String getScreenDebugPrefix(String screenPostfix) {
        return ((this.checkViaAltChannelOnly()) ? "switch_" : "login_") + screenPostfix;
    }


    public String expectedAccountType() {
        return this.expectedAccountType;
    }

    /**
     * With a null expected type, as in normal login, both this and requiresPersonalLogin return
     * true; only switch mode excludes one of them.
     */
    public boolean requiresCorporateLogin() {
        return (!ACCOUNT_TYPE_PERSONAL.equals(this.expectedAccountType()));
    }

    public boolean requiresPersonalLogin() {
        return (!ACCOUNT_TYPE_CORPORATE.equals(this.expectedAccountType()));
    }

    public boolean checkViaAltChannelOnly() {
        return this.isSwitchAccountMode;
    }

    public boolean isStartupLogin() {
        return (!this.isSwitchAccountMode);
    }


    /**
     * The checks run in order and the first match wins; a null result means no common transition
     * exists for this phase and the caller has to handle the error.
     */
    public AppTransitionExceptionForNewScreen getTemplateTransitionForError(Throwable error) {
        // add necessary transitions HERE


        if ((phase == PHASE.STARTUP__PROCESS_SAVED_LOGIN) &&
                (!(error instanceof AppNetworkException))) return AppTransitionExceptionForNewScreen.create(
                YLoginWizard_Step_1_SelectLoginWorkflow.class, null, UIConstants.REPLACE_TOP_SCREEN_WITHOUT_ANIMATION);


        if ((phase == PHASE.STARTUP__PENDING_GOOGLE_TOKEN_ID_LOGIN) ||
                (phase == PHASE.STARTUP__PENDING_FACEBOOK_LOGIN)) return AppTransitionExceptionForNewScreen.create(
                YLoginWizard_Step_0_CommonError.class, null, UIConstants.REPLACE_TOP_SCREEN_WITHOUT_ANIMATION);


        // Unlike the pending startup phases, these phases show the error screen and remove the
        // screen below it once the animation completes.
        if ((phase == PHASE.GOOGLE_TOKEN_ID_LOGIN) ||
                (phase == PHASE.FACEBOOK_LOGIN)) return AppTransitionExceptionForNewScreen.create(
                YLoginWizard_Step_0_CommonError.class, null, UIConstants.REMOVE_ONE_BELOW_AFTER_ANIMATION_COMPLETES);


        if ((phase == PHASE.STARTUP__INIT) ||
                (phase == PHASE.STARTUP__PROCESS_SAVED_LOGIN) ||
                (phase == PHASE.LOAD_PROFILE)) return AppTransitionExceptionForNewScreen.create(
                YLoginWizard_Step_0_CommonError.class, null, UIConstants.REPLACE_TOP_SCREEN_WITHOUT_ANIMATION);

        if ((phase == PHASE.LOCATION_DISCOVERY)) {
            // Discovery started for registration (mode 100 or above) gets back action 0; otherwise
            // the top screen is replaced without animation.
            int backActionForLocationDiscoveryScreen = (this.envInfo.locationDiscoveryCallerMode >= 100) ?
                    0 : UIConstants.REPLACE_TOP_SCREEN_WITHOUT_ANIMATION;
            return AppTransitionExceptionForNewScreen.create(
                    YLoginWizard_Step_9_LocationDiscovery.class, null, backActionForLocationDiscoveryScreen);
        }


        // for phases outside common transitions
        return null;
    }


}
