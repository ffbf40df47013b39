/*
 * Builds the request bundle for each social sign-in route from a StartupAuthTransitionModel. Each
 * of the three factories fills a SocialLoginDTO with the same account type, login mode and login
 * source. It then adds that route's own field: the Google email only in the older Google flow, and
 * the Facebook mode only for Facebook. The DTO is paired with a route-specific request code and,
 * for the Google routes, the child intent. The requestCode is what tells the three routes apart.
 */
package com.garnovan.taxi.android.customer.ux1;

import android.content.Intent;

import com.garnovan.taxi.android.customer.ux1.model.StartupAuthTransitionModel;

public class SocialLoginUtils {


    public static SocialLoginPack forGoogleTokenId(
        StartupAuthTransitionModel startupAuthTransitionModel, Intent googleChildIntent) {

        SocialLoginUtils.SocialLoginDTO socialLoginDTO = new SocialLoginUtils.SocialLoginDTO();
        socialLoginDTO.expectedAccountType = startupAuthTransitionModel.expectedAccountType();
        // "alt_login" when the model says the check goes only through the alternative channel,
        // otherwise "login"; the same rule is repeated in every factory.
        socialLoginDTO.loginMode = startupAuthTransitionModel.checkViaAltChannelOnly() ? "alt_login" : "login";
        // startupAuthTransitionModel.socialLogin must be non-null, or this line throws a
        // NullPointerException.
        socialLoginDTO.loginSource = startupAuthTransitionModel.socialLogin.loginSource;
        // The token-id route sends no email, unlike forAncientGoogleLogin.
        socialLoginDTO.googleEmail = null;
        socialLoginDTO.loginViaFaceBookMode = null;

        SocialLoginUtils.SocialLoginPack pack = new SocialLoginUtils.SocialLoginPack();
        pack.requestCode = Constants.request_code_google_token_id_login;
        pack.googleChildIntent = googleChildIntent;
        pack.socialLoginData = socialLoginDTO;

        return pack;
    }

    public static SocialLoginPack forAncientGoogleLogin(
        StartupAuthTransitionModel startupAuthTransitionModel, Intent googleChildIntent) {

        SocialLoginUtils.SocialLoginDTO socialLoginDTO = new SocialLoginUtils.SocialLoginDTO();
        socialLoginDTO.expectedAccountType = startupAuthTransitionModel.expectedAccountType();
        socialLoginDTO.loginMode = startupAuthTransitionModel.checkViaAltChannelOnly() ? "alt_login" : "login";
        socialLoginDTO.loginSource = startupAuthTransitionModel.socialLogin.loginSource;
        // Only this route copies the email from the model into the DTO.
        socialLoginDTO.googleEmail = startupAuthTransitionModel.socialLogin.email;
        socialLoginDTO.loginViaFaceBookMode = null;

        SocialLoginUtils.SocialLoginPack pack = new SocialLoginUtils.SocialLoginPack();
        pack.requestCode = Constants.request_code_ancient_google_login;
        pack.googleChildIntent = googleChildIntent;
        pack.socialLoginData = socialLoginDTO;

        return pack;
    }

    public static SocialLoginPack forFacebookLogin(StartupAuthTransitionModel startupAuthTransitionModel) {

        SocialLoginUtils.SocialLoginDTO socialLoginDTO = new SocialLoginUtils.SocialLoginDTO();
        socialLoginDTO.expectedAccountType = startupAuthTransitionModel.expectedAccountType();
        socialLoginDTO.loginMode = startupAuthTransitionModel.checkViaAltChannelOnly() ? "alt_login" : "login";
        socialLoginDTO.loginSource = startupAuthTransitionModel.socialLogin.loginSource;
        socialLoginDTO.googleEmail = null;
        // Only the Facebook route fills loginViaFaceBookMode; both Google routes leave it null.
        socialLoginDTO.loginViaFaceBookMode = startupAuthTransitionModel.socialLogin.loginViaFaceBookMode;

        SocialLoginUtils.SocialLoginPack pack = new SocialLoginUtils.SocialLoginPack();
        pack.requestCode = Constants.request_code_facebook_login;
        pack.googleChildIntent = null;
        pack.socialLoginData = socialLoginDTO;

        return pack;
    }

    //--------------------------------------------------------------------------
    // LOGIN-DTOs
    //--------------------------------------------------------------------------

    public static class SocialLoginPack {
        public int requestCode;
        public Intent googleChildIntent; // null for facebook
        public SocialLoginUtils.SocialLoginDTO socialLoginData;
    }

    // LOGIN-DTO
    public static class SocialLoginDTO {

        /**
         * Checks nothing, so any field may still be null after it returns.
         */
        public void validate() {
        }

        public String expectedAccountType;
        public String loginMode;
        public String loginSource;
        public String googleEmail;
        public String loginViaFaceBookMode;

        /**
         * Lists all five fields in a fixed order; a null field prints as "null".
         */
        @Override
        public String toString() {
            return
                "[" +
                    "expectedAccountType: " + expectedAccountType +
                    ", loginSource: " + loginSource +
                    ", loginMode: " + loginMode +
                    ", googleEmail: " + googleEmail +
                    ", loginViaFaceBookMode: " + loginViaFaceBookMode +
                "]";
        }
    }

}
