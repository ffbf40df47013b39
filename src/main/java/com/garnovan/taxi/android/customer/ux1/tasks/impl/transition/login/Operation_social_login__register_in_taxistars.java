/*
 * Turns the social login on the startup auth model into an internal account password and installs
 * it as the login credentials. It first asks the server for a password by token and provider. If
 * none comes back and no distributor code is known, it resets the model for location discovery and
 * throws so that phase runs next. Otherwise it registers the account with that code, asks again,
 * and reports the registration error only if the second lookup is also empty. It must run after a
 * social login helper has filled socialLogin and before the common login that reads
 * startupAuthModel.login.
 */
package com.garnovan.taxi.android.customer.ux1.tasks.impl.transition.login;

import com.garnovan.core.lib.api.exceptions.AppServiceRequestFailed;
import com.garnovan.core.lib.utils.L;
import com.garnovan.easytaxi.services.mappmodel.ResponseBean;
import com.garnovan.easytaxi.services.mappmodel.client.OAuthCustomerRegistrationBean;
import com.garnovan.taxi.android.customer.ux1.AppTransitionError;
import com.garnovan.taxi.android.customer.ux1.AppTransitionExceptionForNextTransition;
import com.garnovan.taxi.android.customer.ux1.R;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.model.StartupAuthTransitionModel;
import com.garnovan.taxi.android.customer.ux1.tasks.impl.transition.OperationPackInfo;
import com.garnovan.taxi.android.customer.ux1.tasks.impl.transition.Transition_abstract_base;
import com.garnovan.core.lib.api_impl.net.ServiceConstantsBase;

class Operation_social_login__register_in_taxistars {

    static void execute(SingletonsHolder singletonsHolder, OperationPackInfo cperf, Transition_abstract_base trans) {
        StartupAuthTransitionModel startupAuthModel;
        String internalPassword;

        startupAuthModel = singletonsHolder.model.startupAuthModel;

        trans.updateProgressDialogMessage(R.string.progress_message__social_verifying_account);

        // The distributor code comes from envInfo; when it is null, this call can throw into the
        // location discovery phase instead of returning.
        internalPassword = registerAccountAndGetInternalPassword(
                singletonsHolder,
                cperf,
                startupAuthModel.socialLogin,
                startupAuthModel.envInfo.distributorCodeForNewAccount
        );

        // startupAuthModel exit param
        startupAuthModel.login.installFromSocialLogin(startupAuthModel.socialLogin, internalPassword);
    }

    //----------------------------------------------------------
    //
    //----------------------------------------------------------

    private static String registerAccountAndGetInternalPassword(
        SingletonsHolder singletonsHolder,
        OperationPackInfo cperf,
        StartupAuthTransitionModel.SocialLoginInfo socialLogin,
        String distributorCodeForNewAccount
    ) {
        // A non-empty password from the first lookup ends the method with no registration.
        // Otherwise there is one registration attempt and one more lookup; the password wins over
        // a reported registration error.
        AppTransitionError observedRegistrationError;
        String password;

        // try to get password from server when login by OAuth in TAXISTARS
        password = cperf.proxy.getPasswordByEIToken(
            socialLogin.accessToken,
            socialLogin.oauthProvider
        );

        // (exit point from method)
        if (password.length() != 0) {
            return password;
        }

        // Only null leads to location discovery; an empty code goes on to registration.
        if (distributorCodeForNewAccount == null) {
            singletonsHolder.model.startupAuthModel.locdiscovery_for_register();
            // The model is prepared for registration before the throw, so the next phase begins
            // from that state.
            throw AppTransitionExceptionForNextTransition.create(StartupAuthTransitionModel.PHASE.LOCATION_DISCOVERY);
        }

        // The registration error is kept rather than thrown, so the second lookup still runs.
        observedRegistrationError =
            registerAccountInServer(
                    cperf,
                    socialLogin,
                    distributorCodeForNewAccount
            );

        // try to get password from server when login by OAuth in TAXISTARS
        password = cperf.proxy.getPasswordByEIToken(
            socialLogin.accessToken,
            socialLogin.oauthProvider
        );

        // (a password may still be available even after a reported registration error)
        if (password.length() != 0) {
            // A password returned after a failed registration is used, and the error is dropped
            // after a warning.
            if (observedRegistrationError != null) {
                L.warn(" GREAT - retrieved password after (!ResponseBean.OK.equals(resp.getReasonEx()))");
            }

            // (exit point from method)
            return password;
        }

        // The registration error surfaces only when both lookups returned empty passwords.
        if (observedRegistrationError != null) {
            // (exit point from method)
            throw observedRegistrationError;
        }

        // Reached when registration reported no error but the server still returned no password;
        // this becomes AppServiceRequestFailed with
        // LOCAL_SERVICE_ERROR__PASSWORD_FROM_SERVER_IS_EMPTY.
        L.warn("  new AppServiceRequestFailed for LOCAL_SERVICE_ERROR__PASSWORD_FROM_SERVER_IS_EMPTY - (password.length() == 0)");
        L.warn("debugLastContent [" + socialLogin.debugLastContent + "]");

        throw new AppServiceRequestFailed(ServiceConstantsBase.LOCAL_SERVICE_ERROR__PASSWORD_FROM_SERVER_IS_EMPTY, "Server returned empty password");
    }

    /**
     * Sends an OAuth registration with the token, the distributor code as promo code, and the
     * provider. It returns null when the reason is exactly "OK" and otherwise an error built from
     * the response, leaving the throw to the caller.
     */
    private static AppTransitionError registerAccountInServer(
        OperationPackInfo cperf,
        StartupAuthTransitionModel.SocialLoginInfo socialLogin,
        String distributorCodeForNewAccount
    ) {
        ResponseBean resp;
        OAuthCustomerRegistrationBean registrationBean;

        //(out variable)
        AppTransitionError observedRegistrationError;

        //(init)
        observedRegistrationError = null;

        registrationBean = new OAuthCustomerRegistrationBean();
        registrationBean.setToken(socialLogin.accessToken);

        registrationBean.setPromoCode(distributorCodeForNewAccount);

        registrationBean.setProvider(socialLogin.oauthProvider);

        resp = cperf.proxy.proxiOAuthRegistration(registrationBean);
        // The comparison is case-sensitive, and a null reason also counts as a failure.
        if (!"OK".equals(resp.getReasonEx())) {
            L.warn("[do_login] observedRegistrationError (!ResponseBean.OK.equals(resp.getReasonEx()))");
            L.warn("[do_login] observedRegistrationError zz oauthProvider [" + socialLogin.oauthProvider + "], email [" + socialLogin.email + "], getResponse [" + resp.getResponse() + "], getReasonEx [" + resp.getReasonEx() + "], distributorCodeForNewAccount: [" + distributorCodeForNewAccount + "]");
            L.warn("[do_login] observedRegistrationError zz debugLastContent [" + socialLogin.debugLastContent + "]");

            // should throw this error after (password.length() == 0)
            observedRegistrationError = AppTransitionError.forRegistrationError(resp);
        }

        return observedRegistrationError;
    }
}
