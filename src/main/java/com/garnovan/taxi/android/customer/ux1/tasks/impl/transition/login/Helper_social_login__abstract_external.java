/*
 * Runs one social login through an external proxy activity and turns its result into state on the
 * shared startup auth model, or into an AppTransitionError. execute either resumes from a
 * startupExternalDelayedRequest already stored on the model, or first verifies server connectivity
 * and then, through postExecute and performExternalRequest, asks the subclass for a login pack,
 * starts the proxy activity on the UI thread and waits on the calling thread for its result. Both
 * paths meet in processExternalDelayedRequest, which reads an error code and a JSON payload from
 * the result intent, compares the code with resultCodeForOk and hands a success to the subclass's
 * postprocessExternalDelayedRequest. Subclasses assign the debug prefix, result codes and progress
 * texts in their constructors, before execute runs.
 */
package com.garnovan.taxi.android.customer.ux1.tasks.impl.transition.login;

import android.content.Intent;

import com.garnovan.core.lib.utils.L;
import com.garnovan.core.lib.utils.RunnableX;
import com.garnovan.taxi.android.customer.ux1.AppTransitionError;
import com.garnovan.taxi.android.customer.ux1.ExternalDelayedRequestProcessor;
import com.garnovan.taxi.android.customer.ux1.MainActivityTmp;
import com.garnovan.taxi.android.customer.ux1.R;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.SocialLoginUtils;
import com.garnovan.taxi.android.customer.ux1.model.ExternalDelayedRequest;
import com.garnovan.taxi.android.customer.ux1.model.StartupAuthTransitionModel;
import com.garnovan.taxi.android.customer.ux1.tasks.impl.transition.OperationPackInfo;
import com.garnovan.taxi.android.customer.ux1.tasks.impl.transition.Transition_abstract_base;
import com.garnovan.taxi.android.customer.ux1.utils.GsonUtils;
import com.garnovan.taxi.android.customer.ux1.utils.U;
import com.garnovan.taxi.android.lib.preferences.StaticPreferences;

public abstract class Helper_social_login__abstract_external {

    protected final SingletonsHolder singletonsHolder;
    protected final OperationPackInfo lholder;

    /**
     * Put in brackets in front of every message sent through logProxyActivityEvent and
     * logScreenEvent, so each provider's lines can be told apart.
     */
    protected String debugPrefix = "unknown";
    /**
     * The parsed error code that lets processing go on; any other code is thrown as a social login
     * error. It stays -1 unless a subclass assigns it.
     */
    protected int resultCodeForOk = -1;
    /**
     * Used as the error code when the proxy activity reports a cancel. For example, the Facebook
     * subclass turns a cancel into error 409.
     */
    protected int resultCodeForActivityCanceled = -1;
    /**
     * Shown only when above 0, so the default of -1 skips the message shown before the pack is
     * created.
     */
    protected int textResourceProgressCreateSocialLoginPack = -1;
    /**
     * Passed to the progress dialog with no check, so every subclass sets it.
     */
    protected int textResourceProgressWaitingForExternalActivity = -1;

    //----------------------------------------------------------
    //
    //----------------------------------------------------------

    public Helper_social_login__abstract_external(SingletonsHolder singletonsHolder, OperationPackInfo cperf) {
        this.singletonsHolder = singletonsHolder;
        this.lholder = cperf;
    }

    //----------------------------------------------------------
    // entry point
    //----------------------------------------------------------

    public void execute(Transition_abstract_base trans) {
        ExternalDelayedRequest externalDelayedRequest;

        // A request left on the startup model is processed with isStartupExternalDelayedRequest
        // true. That path skips the connectivity check and does not launch a new external
        // activity.
        if (singletonsHolder.model.startupAuthModel.startupExternalDelayedRequest != null) {
            externalDelayedRequest = singletonsHolder.model.startupAuthModel.startupExternalDelayedRequest;

            processExternalDelayedRequest(externalDelayedRequest, true);
        }
        else {
            // This branch checks connectivity before any UI is started.
            trans.updateProgressDialogMessage(R.string.progress_message__social_verify_connectivity);
            lholder.proxy.verifyConnectivityToServer();

            // Overridable hook between the connectivity check and the external request; by default
            // it goes straight to performExternalRequest.
            postExecute(trans);
        }
    }

    //----------------------------------------------------------
    //
    //----------------------------------------------------------

    protected void postExecute(Transition_abstract_base trans) {
        performExternalRequest(trans);
    }

    /**
     * The steps run in this order: an optional progress text, pack creation (which can block, as
     * the Google subclass's sign-out does), the waiting text, then a call that blocks until the
     * proxy activity delivers its result.
     */
    protected void performExternalRequest(Transition_abstract_base trans) {
        ExternalDelayedRequest externalDelayedRequest;
        SocialLoginUtils.SocialLoginPack socialLoginPack;

        if (textResourceProgressCreateSocialLoginPack > 0) {
            trans.updateProgressDialogMessage(textResourceProgressCreateSocialLoginPack);
        }

        // intent preparation
        socialLoginPack = createSocialLoginPack();

        trans.updateProgressDialogMessage(textResourceProgressWaitingForExternalActivity);

        // call external activity and block until its result arrives
        externalDelayedRequest = SocialLoginExternalDelayedRequestProcessor.callExternalActivity(singletonsHolder, socialLoginPack);

        // Passing false here means the startup auth model is kept rather than recreated, because
        // this request was started in the current run.
        processExternalDelayedRequest(externalDelayedRequest, false);
    }

    //----------------------------------------------------------
    //
    //----------------------------------------------------------

    protected void processExternalDelayedRequest(ExternalDelayedRequest externalDelayedRequest, boolean isStartupExternalDelayedRequest) {
        // The workflow flush in finally runs whether processing returns normally or throws,
        // including the cancel and bad-code errors.
        try {
            processExternalDelayedRequestImpl(externalDelayedRequest, isStartupExternalDelayedRequest);
        }
        finally {
            // (workflow cleanup)
            U.flushProxyActivityWorkflow();
        }
    }

    /**
     * The checks run in this order: null request, cancel, reading and parsing the extras, an
     * optional rebuild of the startup model, the error code, and last the subclass hook. So the
     * hook only ever sees a request that was not canceled and carried the OK code.
     */
    private void processExternalDelayedRequestImpl(ExternalDelayedRequest externalDelayedRequest, boolean isStartupExternalDelayedRequest) {
        Intent ri;
        int socialLoginErrorCode;
        String strSocialLoginErrorCode;
        String strSocialLoginData;
        SocialLoginUtils.SocialLoginDTO socialLoginData;

        // A missing request goes to the unexpected-case call before any field of it is read.
        if (externalDelayedRequest == null) {
            U.throwUnexpectedCase(" * (externalDelayedRequest == null) in processExternalDelayedRequestImpl");
        }

        // A cancel is reported before the result intent is touched.
        if (externalDelayedRequest.wasActivityCanceled) {
            logProxyActivityEvent("processExternalDelayedRequestImpl (wasActivityCanceled)");

            int errorForUser = resultCodeForActivityCanceled;
            logScreenEvent("[auth] login approval failed (wasActivityCanceled)");
            throw AppTransitionError.forSocialLoginError(errorForUser);
        }

        ri = externalDelayedRequest.resultIntent;

        // The error code arrives as a string extra and the payload as a JSON string extra, both
        // under fixed keys.
        strSocialLoginErrorCode = ri.getStringExtra("_socialLoginErrorCode");
        strSocialLoginData = ri.getStringExtra("strSocialLoginData");

        logProxyActivityEvent("processExternalDelayedRequest_1 [strSocialLoginErrorCode: " + strSocialLoginErrorCode + ", strSocialLoginData: " + strSocialLoginData + ", isStartupExternalDelayedRequest: " + isStartupExternalDelayedRequest + "]");
        // The payload is parsed before the code is checked, so it is also available to the startup
        // model rebuild that follows when the code is an error.
        socialLoginData = GsonUtils.ensureObjectFromJsonString(strSocialLoginData, SocialLoginUtils.SocialLoginDTO.class);

        // Integer.parseInt throws NumberFormatException when the extra is missing or not numeric.
        socialLoginErrorCode = Integer.parseInt(strSocialLoginErrorCode);
        logProxyActivityEvent("processExternalDelayedRequest_2 [socialLoginErrorCode: " + socialLoginErrorCode + ", socialLoginData: " + socialLoginData + "]");

        // On the startup path the model is replaced before the error code is compared, so it is
        // rebuilt even when the login then fails.
        if (isStartupExternalDelayedRequest) {
            logProxyActivityEvent("processExternalDelayedRequest - recreate StartupAuthTransitionModel (detected isStartupExternalDelayedRequest)");

            singletonsHolder.model.startupAuthModel = StartupAuthTransitionModel.create_for_google_token_id(socialLoginData, externalDelayedRequest);
        }

        // For example, the Facebook subclass accepts only 111; any other value is thrown as is as
        // the user-facing error.
        if (socialLoginErrorCode != resultCodeForOk) {
            logScreenEvent("[auth] login approval failed [error: " + socialLoginErrorCode + "]");
            throw AppTransitionError.forSocialLoginError(socialLoginErrorCode);
        }

        // Reached only for a request that was not canceled and carried the OK code.
        postprocessExternalDelayedRequest(socialLoginData, externalDelayedRequest);
    }

    protected abstract void postprocessExternalDelayedRequest(SocialLoginUtils.SocialLoginDTO socialLoginData, ExternalDelayedRequest externalDelayedRequest);

    protected abstract SocialLoginUtils.SocialLoginPack createSocialLoginPack();

    //----------------------------------------------------------
    //
    //----------------------------------------------------------

    public void logProxyActivityEvent(String s) {
        U.logProxyActivityEvent("[" + debugPrefix + "] " + s);
    }

    public void logScreenEvent(String s) {
        L.warn("[" + debugPrefix + "] " + s);
    }

    /**
     * The base version takes the unexpected-case path. validateEmailViaServer depends on a
     * subclass overriding it, as the Google token subclass does.
     */
    protected String requestEmail(SingletonsHolder singletonsHolder, String accessToken) {
        U.throwUnexpectedCase("not implemented");
        return null;
    }

    /**
     * Resolves which email to keep. A null from the server keeps the caller's email, and an equal
     * value returns it. If the values differ, the server value is accepted only when the
     * preference keyed by the caller's email holds exactly that value. Example: caller A, server
     * B, stored mapping B gives B; a stored mapping of C, or none, throws forDiffGoogleEmails.
     */
    protected String validateEmailViaServer(SingletonsHolder singletonsHolder, String accessToken, String email) {
        StartupAuthTransitionModel startupAuthModel = singletonsHolder.model.startupAuthModel;

        String email_from_server = requestEmail(singletonsHolder, accessToken);
        if (email_from_server == null) {
            L.warn(" * google mails null [" + email + "] [" + email_from_server + "]");

            L.warn(" * google mails zz debugLastContent ]]" + startupAuthModel.socialLogin.debugLastContent + "[[");

            return email;
        }

        if (email.equals(email_from_server)) {
            return email;
        }

        L.warn(" * google mails diff [" + email + "] [" + email_from_server + "]");

        L.warn(" * google mails zz debugLastContent ]]" + startupAuthModel.socialLogin.debugLastContent + "[[");

        // The mapping key is the fixed prefix followed by the caller's email, so each caller email
        // can map to at most one server email.
        String map_key = "GOOGLE_ACCOUNT_MAP_PREFIX_" + email;
        String mapped_email_from_server = StaticPreferences.getString(map_key);

        L.warn(" * google mails zz mappedEmailAddress ]]" + mapped_email_from_server + "[[");

        // email_from_server is non-null here, so a missing preference never matches and leads to
        // the throw.
        if (!email_from_server.equals(mapped_email_from_server)) {
            throw AppTransitionError.forDiffGoogleEmails(email, email_from_server);
        }

        return email_from_server;
    }

    //====================================================================================

    // helper class holding information about requestCode and gotExternalDelayedRequest

    private static class SocialLoginExternalDelayedRequestProcessor implements ExternalDelayedRequestProcessor {

        /**
         * _requestCode picks the stored request that belongs to this launch. The volatile flag and
         * request let the waiting thread see writes made by the thread that calls
         * onNewExternalDelayedRequest.
         */
        private final SingletonsHolder _singletonsHolder;
        private final int _requestCode;
        volatile boolean gotExternalDelayedRequest;
        volatile ExternalDelayedRequest externalDelayedRequest;

        SocialLoginExternalDelayedRequestProcessor(SingletonsHolder singletonsHolder, int requestCode) {
            _singletonsHolder = singletonsHolder;
            _requestCode = requestCode;
        }

        @Override
        public void onNewExternalDelayedRequest() {
            // The request is read by request code and the model's slot is then cleared, so the
            // same result is not delivered twice. The flag is set last, so the waiter never sees
            // it before the request is stored.
            externalDelayedRequest = _singletonsHolder.model.getExternalDelayedRequest(_requestCode);
            // (cleanup)
            _singletonsHolder.model.setExternalDelayedRequest(null);

            gotExternalDelayedRequest = true;
        }

        /**
         * Creates a processor keyed by the pack's requestCode, has the UI thread start the proxy
         * activity with that processor, then loops on the calling thread until the callback sets
         * the flag. There is no time limit: the loop ends only when the callback runs.
         */
        static ExternalDelayedRequest callExternalActivity(SingletonsHolder singletonsHolder, final SocialLoginUtils.SocialLoginPack socialLoginPack) {
            final SocialLoginExternalDelayedRequestProcessor externalRequestProcessor;

            externalRequestProcessor = new SocialLoginExternalDelayedRequestProcessor(singletonsHolder, socialLoginPack.requestCode);

            U.postToUIThreadAndWait(new RunnableX() {
                @Override
                public void runx() {
                    MainActivityTmp.getInstance().startProxyActivityForResult(socialLoginPack, externalRequestProcessor);
                }
            });

            // A request of null delivered by the callback still ends the loop;
            // processExternalDelayedRequestImpl then rejects it.
            while (!externalRequestProcessor.gotExternalDelayedRequest) {
                U.sleep(50);
            }

            return externalRequestProcessor.externalDelayedRequest;
        }
    }
}
