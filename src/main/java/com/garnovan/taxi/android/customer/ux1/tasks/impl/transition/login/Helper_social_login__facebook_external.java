/*
 * Facebook version of the external social login. No progress text is shown before pack creation,
 * and the pack comes from SocialLoginUtils.forFacebookLogin. On success, the email and access
 * token extras of the result intent are stored on the startup model's socialLogin.
 */
package com.garnovan.taxi.android.customer.ux1.tasks.impl.transition.login;

import android.content.Intent;

import com.garnovan.taxi.android.customer.ux1.R;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.SocialLoginUtils;
import com.garnovan.taxi.android.customer.ux1.model.ExternalDelayedRequest;
import com.garnovan.taxi.android.customer.ux1.tasks.impl.transition.OperationPackInfo;
import com.garnovan.taxi.android.customer.ux1.utils.U;

public class Helper_social_login__facebook_external extends Helper_social_login__abstract_external {

    public Helper_social_login__facebook_external(SingletonsHolder singletonsHolder, OperationPackInfo cperf) {
        super(singletonsHolder, cperf);

        debugPrefix = "login_facebook";
        // The base class compares the parsed code with these: 111 lets the result through, and a
        // cancel is reported as 409.
        resultCodeForOk = 111;
        resultCodeForActivityCanceled = 409;

        textResourceProgressWaitingForExternalActivity = R.string.progress_message__social_waiting_for_facebook_login;
    }

    @Override
    protected SocialLoginUtils.SocialLoginPack createSocialLoginPack() {
        return SocialLoginUtils.forFacebookLogin(singletonsHolder.model.startupAuthModel);
    }

    @Override
    protected void postprocessExternalDelayedRequest(SocialLoginUtils.SocialLoginDTO socialLoginData, ExternalDelayedRequest externalDelayedRequest) {
        Intent ri;
        String email;
        String accessToken;

        ri = externalDelayedRequest.resultIntent;

        // Both extras must be non-empty; otherwise the unexpected-case branch is taken before the
        // model is changed.
        email = U.nullToEmpty(ri.getStringExtra("facebookEmail"));
        accessToken = U.nullToEmpty(ri.getStringExtra("facebookAccessToken"));

        if (email.length() == 0 || accessToken.length() == 0) {
            U.throwUnexpectedCase("  ** unexpected data in response [" + email + " / " + accessToken + "]");
        }

        logScreenEvent("[auth] login approved [email: " + email + "]");

        // Unlike the Google version, the email is stored without any server check.
        singletonsHolder.model.startupAuthModel.socialLogin.update(accessToken, email);
    }
}
