/*
 * Google ID-token version of the external social login. Pack creation first signs out of Google
 * and waits for that to finish, then wraps the sign-in intent of a client that asks for an ID
 * token and email. On success it requires the googleEmail and googleIdToken extras and checks the
 * email against a token-info request through the overridden requestEmail and the inherited
 * validateEmailViaServer. It then stores the token and the resolved email. signOutOnCompleteTask
 * is shared between the completion listener that writes it and the calling thread that polls it.
 */
package com.garnovan.taxi.android.customer.ux1.tasks.impl.transition.login;

import com.garnovan.core.lib.utils.DevConstants;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.garnovan.core.lib.api.net.CommonRequestPack;
import com.garnovan.core.lib.api.net.RequestMethod;
import com.garnovan.core.lib.utils.L;
import com.garnovan.taxi.android.customer.ux1.AppTransitionError;
import com.garnovan.taxi.android.customer.ux1.R;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.SocialLoginUtils;
import com.garnovan.taxi.android.customer.ux1.model.ExternalDelayedRequest;
import com.garnovan.taxi.android.customer.ux1.model.StartupAuthTransitionModel;
import com.garnovan.taxi.android.customer.ux1.tasks.impl.transition.OperationPackInfo;
import com.garnovan.taxi.android.customer.ux1.utils.GsonUtils;
import com.garnovan.taxi.android.customer.ux1.utils.U;
import com.garnovan.taxi.android.customer.ux1.Constants;

public class Helper_social_login__google_token_id_external extends Helper_social_login__abstract_external {

    //----------------------------------------------------------
    //
    //----------------------------------------------------------

    public Helper_social_login__google_token_id_external(SingletonsHolder singletonsHolder, OperationPackInfo cperf) {
        super(singletonsHolder, cperf);

        debugPrefix = "login_google_token_id";
        resultCodeForOk = Constants.ERROR_SOCIAL_LOGIN_EVERYTHING_OK;
        resultCodeForActivityCanceled = Constants.ERROR_google_login_proxy_activity_canceled;

        // Both texts are set, so the base class shows one message during sign-out and pack
        // creation and another while waiting for the sign-in activity.
        textResourceProgressCreateSocialLoginPack = R.string.progress_message__social_waiting_for_google_token_id_signout;
        textResourceProgressWaitingForExternalActivity = R.string.progress_message__social_waiting_for_google_token_id_login;
    }

    //----------------------------------------------------------
    //
    //----------------------------------------------------------

    @Override
    protected SocialLoginUtils.SocialLoginPack createSocialLoginPack() {
        SocialLoginUtils.SocialLoginPack socialLoginPack;

        GoogleSignInClient mGoogleSignInClient;
        Intent signInIntent;

        // User sign out from Google, if already signed in
        mGoogleSignInClient = createGoogleSignInClient(singletonsHolder);
        // Blocks until the sign-out task completes, so the sign-in intent below is taken only
        // after any earlier Google session has ended.
        signOutFromGoogleSign();

        signInIntent = mGoogleSignInClient.getSignInIntent();

        socialLoginPack = SocialLoginUtils.forGoogleTokenId(singletonsHolder.model.startupAuthModel, signInIntent);
        return socialLoginPack;
    }

    @Override
    protected void postprocessExternalDelayedRequest(SocialLoginUtils.SocialLoginDTO socialLoginData, ExternalDelayedRequest externalDelayedRequest) {
        Intent ri;
        String email;
        String idToken;

        ri = externalDelayedRequest.resultIntent;

        email = U.nullToEmpty(ri.getStringExtra("googleEmail"));
        idToken = U.nullToEmpty(ri.getStringExtra("googleIdToken"));

        // A missing extra becomes ERROR_google_login_bad_data for the user instead of the
        // unexpected-case path the Facebook version takes.
        if (email.length() == 0 || idToken.length() == 0) {
            int errorForUser = Constants.ERROR_google_login_bad_data;

            logScreenEvent("[auth] login approval failed [error: " + errorForUser + "] [" + email + "]");
            throw AppTransitionError.forSocialLoginError(errorForUser);
        }

        logScreenEvent("[auth] login approved [email: " + email + "]");

        // The ID token is passed in the access-token slot. The returned email can be the server's
        // value when a stored mapping allows it, and that value is what gets saved.
        email = validateEmailViaServer(singletonsHolder, idToken, email);

        singletonsHolder.model.startupAuthModel.socialLogin.update(idToken, email);
    }

    //====================================================================================

    // android signin api

    private volatile Task<Void> signOutOnCompleteTask;

    /**
     * Builds options that request an ID token for serverClientId plus the account email, bound to
     * the holder's activityContext. The ID token in the sign-in result comes from this setup.
     */
    private static GoogleSignInClient createGoogleSignInClient(SingletonsHolder singletonsHolder) {
        String serverClientId = "YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com";

        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(serverClientId)
                .requestEmail()
                .build();

        return GoogleSignIn.getClient(singletonsHolder.activityContext, gso);
    }

    /**
     * Resets the shared field first, so a task completed by an earlier call cannot end the wait at
     * once. It then signs out through a default-options client and loops until the completion
     * listener stores the task. A failed sign-out only produces a warning, and login goes on.
     */
    private void signOutFromGoogleSign() {
        signOutOnCompleteTask = null; // out param for blocking
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .build();
        GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(singletonsHolder.activityContext, gso);

        Task<Void> task = mGoogleSignInClient.signOut();

        task.addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                signOutOnCompleteTask = task;
            }
        });

        while (signOutOnCompleteTask == null) U.sleep(50);

        if (!signOutOnCompleteTask.isSuccessful()) {
            U.warnUnexpectedCase(" * (!signOutOnCompleteTask.isSuccessful())");
        }
    }

    //----------------------------------------------------------
    //
    //----------------------------------------------------------

    private static class GoogleTokenIdResponse {
        /**
         * Gson fills these from JSON keys of the same names; only email becomes the result.
         */
        public String email;
        public String email_verified;
        public String name;
    }

    /**
     * Sends a GET to googleTokenInfoUrl with the token appended and reads the response as text.
     * The debug fields let validateEmailViaServer show the raw response in its warnings.
     */
    @Override
    protected String requestEmail(SingletonsHolder singletonsHolder, String accessToken) {
        StartupAuthTransitionModel startupAuthModel = singletonsHolder.model.startupAuthModel;

        String url = DevConstants.googleTokenInfoUrl + accessToken;
        CommonRequestPack requestPack = new CommonRequestPack(url, RequestMethod.GET);
        requestPack.setResponseIsText(null);

        // Cleared before the request, so if the request throws, debugLastContent stays null while
        // debugLastToken already holds this token.
        startupAuthModel.socialLogin.debugLastContent = null;
        startupAuthModel.socialLogin.debugLastToken = accessToken;

        singletonsHolder.communicator.doProcessRequest(requestPack);

        // Stored before parsing, so the raw content is kept even if the JSON cannot be parsed.
        startupAuthModel.socialLogin.debugLastContent = requestPack.r.content;

        GoogleTokenIdResponse obj = GsonUtils.ensureObjectFromJsonString(requestPack.r.content, GoogleTokenIdResponse.class);

        L.warn("  [GoogleTokenIdResponse] res - email: " + obj.email + ", email_verified: " + obj.email_verified + ", name: " + obj.name);

        // Null when the response has no email field, and validateEmailViaServer then keeps the
        // caller's email.
        return obj.email;
    }
}
