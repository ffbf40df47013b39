/*
 * Runs a Facebook login on behalf of the proxy activity and reports every outcome back to it. A
 * login first logs out, then requests public_profile and email read permissions. On success it
 * fetches id, name and email with an async Graph me request. A non-empty email goes to
 * on_facebook_login_ok together with the saved token, and other outcomes go to
 * on_facebook_login_cancel with a numeric code. init lazily sets up the SDK and callback manager
 * and is shared by doFacebookLogin and onActivityResult, which the activity must call so the SDK's
 * login callback fires. An empty email triggers one retry in SUPPRESS_SSO mode, tracked through
 * DevConstants flags.
 */
package com.garnovan.taxi.android.customer.ux1.proxy_activity;

import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.garnovan.core.lib.utils.DevConstants;
import com.garnovan.core.lib.utils.L;
import com.garnovan.taxi.android.customer.ux1.TaxiCustomerApplication00;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import com.garnovan.taxi.android.customer.ux1.Constants;

public class FacebookHelper {

    private static final boolean DEBUG = false;
    /**
     * Debug output goes to DevConstants.debugFacebookLogger rather than the general log.
     */
    private static void mlog(String s) {
        DevConstants.debugFacebookLogger.log(s);
    }

    /**
     * Static, so it counts login attempts across all helper instances; it only appears in the log.
     */
    private static int tmpcounter;

    private TaxiCustomerActivityExternalProxyTmp parent;
    /**
     * The parent receives every success and cancel callback, so it must stay valid while a login
     * is in progress.
     */
    FacebookHelper(TaxiCustomerActivityExternalProxyTmp parent) {
        this.parent = parent;
    }


    /**
     * Created once in init and registered with the LoginManager singleton; onActivityResult
     * forwards results through it.
     */
    private CallbackManager callbackManager;

    /**
     * Safe to call repeatedly: the SDK is initialized only if needed, and the callback manager is
     * created and registered only once. Both entry points call it, so either may run first.
     */
    private void init() {
        if (!FacebookSdk.isInitialized()) {
            mlog("[helper] init - call FacebookSdk.sdkInitialize");
            FacebookSdk.sdkInitialize(TaxiCustomerApplication00.getApplication(), Constants.activity_code_facebook_sdk_min);
        }

        if (callbackManager == null) {
            mlog("[helper] init - create callbackManager and configure loginManager");
            callbackManager = CallbackManager.Factory.create();
            LoginManager.getInstance().registerCallback(callbackManager, facebookCallback);
        }
    }


    /**
     * Facebook callbacks
     */
    private int cancelCode;

    private void implfonCancelCode(int code) {
        mlog("[callback] implfonCancelCode: " + code);

        this.cancelCode = code;
    }

    /**
     * The mode of the current attempt, which selects the login behavior in doFacebookLogin.
     */
    String loginViaFaceBookMode;

    /**
     * Each SDK callback is forwarded to the matching implf method, so the handling logic lives in
     * this class.
     */
    protected FacebookCallback<LoginResult> facebookCallback = new FacebookCallback<LoginResult>() {

        @Override
        public void onSuccess(LoginResult loginResult) {
            implfonSuccess(loginResult);
        }

        @Override
        public void onCancel() {
            implfonCancel();
        }

        @Override
        public void onError(FacebookException error) {
            implfonError(error);
        }
    };


    private void implfonSuccess(LoginResult loginResult) {
        mlog("[callback] implfonSuccess [" + cancelCode + "]: " + loginResult);

        // The current access token is checked instead of the one in loginResult. A null token
        // reports code 493, and a grant without the email permission reports 301.
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        mlog("[callback] accessToken: " + accessToken);
        if (accessToken == null) {
            mlog("[callback] (accessToken == null) in implfonSuccess");
            L.warn( " ** (accessToken == null) in implfonSuccess");

            parent.on_facebook_login_cancel(493);
            return;
        }

        mlog("[callback] getPermissions: " + accessToken.getPermissions());
        mlog("[callback] getDeclinedPermissions: " + accessToken.getDeclinedPermissions());

        if (!accessToken.getPermissions().contains("email")) {
            mlog("[callback] (!accessToken.getPermissions().contains('email'))");

            parent.on_facebook_login_cancel(301);
            return;
        }

        // Only a token that includes the email permission goes on to the user info request.
        fetchUserInfo(accessToken);
    }

    private void implfonCancel() {
        mlog("[callback] implfonCancel [" + cancelCode + "]");

        // Cancel and error both pass cancelCode, which doFacebookLogin resets to -1 at the start
        // of each attempt.
        parent.on_facebook_login_cancel(cancelCode);
    }

    private void implfonError(FacebookException error) {
        L.warn( "implfonError [" + cancelCode + "]: " + error);
        mlog("[callback] implfonError [" + cancelCode + "]: " + error);

        parent.on_facebook_login_cancel(cancelCode);
    }



    /**
     * Session operations
     */
    void doFacebookLogin(String loginViaFaceBookMode) {
        // A first attempt always starts with the empty-email retry flag cleared.
        doFacebookLogin(loginViaFaceBookMode, false);
    }

    void doFacebookLogin(String loginViaFaceBookMode, boolean wasFacebookEmptyEmailWorkaroundDone) {
        this.loginViaFaceBookMode = loginViaFaceBookMode;

        // Both per-attempt flags are reset here and read in fetchUserInfo_onCompleted to decide
        // whether an empty email may be retried.
        DevConstants.wasFacebookWebDialogDisplayed = false;
        DevConstants.wasFacebookEmptyEmailWorkaroundDone = wasFacebookEmptyEmailWorkaroundDone;

        init();

        ++tmpcounter;

        mlog("[helper] doFacebookLogin - enter - SDK version: [" + FacebookSdk.getSdkVersion() + "] [tmpcounter: " + tmpcounter + "] [loginViaFaceBookMode: " + this.loginViaFaceBookMode + "]");
        mlog("[helper] getCurrentAccessToken1: " + AccessToken.getCurrentAccessToken());

        mlog("[helper] call loginManager.logOut");
        LoginManager loginManager = LoginManager.getInstance();
        // Logging out first makes the login below ask again rather than continue an existing
        // session.
        loginManager.logOut();


        mlog("[helper] getCurrentAccessToken2: " + AccessToken.getCurrentAccessToken());

        cancelCode = -1;

        // Both known modes select NATIVE_WITH_FALLBACK. Any other value calls no setter, so the
        // LoginManager singleton keeps whatever behavior it already has.
        if ("SSO_WITH_FALLBACK".equals(this.loginViaFaceBookMode)) {
            mlog("[helper] setLoginBehavior: NATIVE_WITH_FALLBACK (was SSO_WITH_FALLBACK)");
            loginManager.setLoginBehavior(LoginBehavior.NATIVE_WITH_FALLBACK);
        } else
            if ("SUPPRESS_SSO".equals(this.loginViaFaceBookMode)) {
                mlog("[helper] setLoginBehavior: NATIVE_WITH_FALLBACK (was SUPPRESS_SSO)");
                loginManager.setLoginBehavior(LoginBehavior.NATIVE_WITH_FALLBACK);
        } else {
                mlog("[helper] setLoginBehavior: <default>");
        }


        List<String> permissionNeeds = Arrays.asList(
                "public_profile",
                "email"
        );


        // The result comes back through the activity's onActivityResult, then callbackManager,
        // then facebookCallback.
        loginManager.logInWithReadPermissions(this.parent, permissionNeeds);

        mlog("[helper] doFacebookLogin - requested with permissions: " + permissionNeeds);
    }

    private String lastAccessToken;
    private void fetchUserInfo(AccessToken accessToken) {
        // The token is kept so it can be passed to on_facebook_login_ok after the async request
        // completes.
        this.lastAccessToken = accessToken.getToken();

        GraphRequest request = GraphRequest.newMeRequest(accessToken, fetchUserInfo_Callback);
        final String meRequestFields = "id,name,email";

        mlog("[helper] fetchUserInfo - setParameters fields: [" + meRequestFields + "]");
        Bundle parameters = new Bundle();
        parameters.putString("fields", meRequestFields);
        request.setParameters(parameters);

        // The response arrives in fetchUserInfo_Callback, which hands it to
        // fetchUserInfo_onCompleted.
        request.executeAsync();
    }


    private GraphRequest.GraphJSONObjectCallback fetchUserInfo_Callback = new GraphRequest.GraphJSONObjectCallback() {
        @Override
        public void onCompleted(
                JSONObject me,
                GraphResponse response) {
            fetchUserInfo_onCompleted(me, response);
        }
    };

    private void fetchUserInfo_onCompleted(JSONObject me, GraphResponse response) {
        mlog("[helper] fetchUserInfo_onCompleted - me: " + me + ", response: " + response);

        // Without a user object there is no email to report, so code 402 is sent to the parent.
        if (me == null) {
            L.warn("[helper] (me == null) in fetchUserInfo_onCompleted - return (ERROR_CANNOT_OBTAIN_USER_INFO / 402)");
            L.warn("[helper] response: " + response);

            parent.on_facebook_login_cancel(402);
            return;
        }

        // optString returns an empty string for a missing key, so a missing email takes the
        // empty-email branch below.
        String email = me.optString("email");
        if ("".equals(email)) {
            L.warn( "  ** facebook helper - empty email ]]" + email + "[[");
        }

        mlog("[helper] email: ]]" + email + "[[");
        // the token itself is never written to the log
        mlog("[helper] lastAccessToken: ]]" + (lastAccessToken == null ? null : "<hidden>") + "[[");

        if (email == null || email.trim().length() == 0) {
            mlog("[callback] (email == null || email.trim().length() == 0)");

            // A second login in SUPPRESS_SSO mode, with the workaround flag set, is started only
            // if no web dialog was shown in this attempt and no retry was made yet. Otherwise 404 is reported.
            if (!DevConstants.wasFacebookWebDialogDisplayed && !DevConstants.wasFacebookEmptyEmailWorkaroundDone) {
                L.warn("  ** facebook helper - try workaround for empty email from facebook app - execute second login request");

                mlog("");
                mlog("[helper] try workaround for empty email from facebook app - execute second login request");
                mlog("");
                // The retry passes true, so an empty email on the second attempt reports 404. For
                // example, an empty first reply leads to a SUPPRESS_SSO retry, and a second empty
                // reply ends with 404.
                doFacebookLogin("SUPPRESS_SSO", true);
                return;
            } else {
                parent.on_facebook_login_cancel(404);
                return;
            }
        } else
        {
            // Success needs both a non-blank email and the token saved in fetchUserInfo.
            parent.on_facebook_login_ok(email, lastAccessToken);
        }
    }

    /**
     * init runs first so callbackManager is never null here, and any throwable is logged rather
     * than passed back to the activity.
     */
    void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            init();
            mlog("[helper] onActivityResult - requestCode: " + requestCode + ", resultCode: " + resultCode + ", data: " + data + ", callbackManager: " + callbackManager);
            callbackManager.onActivityResult(requestCode, resultCode, data);
        } catch (Throwable e) {
            L.warn("x in FacebookHelper.onActivityResult", e);
        }
    }
}
