/*
 * Runs as a short-lived trampoline activity: on its first resume it reads the launching intent and
 * either forwards an external VIEW link to the main activity or, when the "_system_requestCode"
 * extra is present, starts a child activity for Google sign-in, Facebook login, picture selection
 * or QR scanning, or restarts the app. Child results return through onActivityResult, where the
 * request code picks a handler that copies the stored login context into a result intent, sets it
 * and finishes. The login fields and wasProxyCalled survive recreation through the saved-state
 * bundle, so the child is launched at most once per task. Results are read from extras, since most
 * paths set RESULT_OK as the outer code.
 */
package com.garnovan.taxi.android.customer.ux1.proxy_activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.garnovan.core.lib.utils.DevConstants;
import com.garnovan.core.lib.utils.L;
import com.garnovan.taxi.android.OmgApplication;
import com.garnovan.taxi.android.customer.ux1.ProcessHelper;
import com.garnovan.taxi.android.customer.ux1.SocialLoginUtils;
import com.garnovan.taxi.android.customer.ux1.UIConfigData;
import com.garnovan.taxi.android.customer.ux1.model.ExternalLink;
import com.garnovan.taxi.android.customer.ux1.model.ExternalLinkParser;
import com.garnovan.taxi.android.customer.ux1.utils.GsonUtils;
import com.garnovan.taxi.android.customer.ux1.utils.U;
import com.garnovan.taxi.android.utils.AppLangContextHelper;
import com.garnovan.taxi.android.customer.ux1.Constants;

/**
 * Holds the caller's login context between launching a child activity and receiving its result, so
 * that every result handler can echo it back to the caller.
 */
public class TaxiCustomerActivityExternalProxyTmp extends Activity
{
    /**
     * Set in onActivityResultImpl and cleared by the next onResume; it is not written to the
     * bundle, so a recreated instance starts with false.
     */
    protected boolean wasonActivityResultCalled ;
    /**
     * Guards performProxyCall so it runs once; it is restored from saved state so a recreated
     * instance does not relaunch the child activity.
     */
    protected boolean wasProxyCalled ;

    /**
     * JSON text taken from the launching intent; proxyCallFacebook parses it, and most result
     * handlers return it unchanged.
     */
    private String strSocialLoginData ;

    private String expectedAccountType ;
    private String loginSource ;
    private String loginMode ;
    /**
     * Only the compatible Google path sets this, and only on_compatible_google_login_result
     * returns it.
     */
    private String googleEmail ;

    /**
     * Receives request codes in the Facebook SDK range from onActivityResultImpl; it is built in
     * every onCreate that passes the process check.
     */
    private FacebookHelper facebookHelper ;

    @Override
    protected void attachBaseContext(Context newBase)
    {
        // The wrapped context must be attached here, before any resources are resolved, so that
        // the activity uses the language chosen by AppLangContextHelper.
        Context newContext = AppLangContextHelper.wrap(newBase) ;
        super.attachBaseContext(newContext) ;
    }

    private void mlog(String what)
    {
        U.logProxyActivityEvent("[exproxy] " + what) ;
    }

    public void onCreate(Bundle savedState) 
    {
        super.onCreate(savedState);
        // The hash code tells instances apart in the output when the activity is destroyed and
        // recreated.
        mlog("** onCreate - enter [hashCode: " + this.hashCode() + "]") ;

        // this activity is expected to run only in the external proxy process mode (101)
        final int processMode = ProcessHelper.getModeOfCurrentProcess() ;
        // On a mismatch this returns right after super.onCreate, so no state is restored and
        // facebookHelper is not created.
        if(processMode != Constants.PROCESS_OTHER_DEFAULT)
        {
            L.warn(" ** unexpected processMode in proxy activity [" + processMode + "]") ;
            L.warn(" ** getProcessName [" + ProcessHelper.getProcessName() + "]") ;
            return ;
        }

        // A null bundle means a fresh launch; the fields stay null or false until
        // performProxyCallImpl copies them from the intent.
        if(savedState == null)
        {
            mlog("** onCreate - detected new activity") ;
        }
        else
        {
            // These keys must match the ones written in onSaveInstanceState; a restored
            // wasProxyCalled of true stops onResume from launching the child a second time.
            wasProxyCalled = savedState.getBoolean("wasProxyCalled") ;
            strSocialLoginData = savedState.getString("strSocialLoginData") ;
            expectedAccountType = savedState.getString("expectedAccountType") ;
            loginSource = savedState.getString("loginSource") ;
            loginMode = savedState.getString("loginMode") ;
            googleEmail = savedState.getString("googleEmail") ;

            mlog("** onCreate - detected recreated activity" +
                    " [wasProxyCalled: " + wasProxyCalled + 
                    ", loginSource: " + loginSource + 
                    ", expectedAccountType: " + expectedAccountType + 
                    ", loginMode: " + loginMode + 
                    ", googleEmail: " + googleEmail + 
                    ", strSocialLoginData: " + strSocialLoginData + "]") ;
        }

        facebookHelper = new FacebookHelper(this) ;
    }

    public void onSaveInstanceState(Bundle savedState)
    {
        // Same keys as read in onCreate; wasonActivityResultCalled is deliberately absent because
        // it only bridges one result and the resume that follows it.
        savedState.putBoolean("wasProxyCalled", wasProxyCalled) ;
        savedState.putString("strSocialLoginData", strSocialLoginData) ;
        savedState.putString("expectedAccountType", expectedAccountType) ;
        savedState.putString("loginSource", loginSource) ;
        savedState.putString("loginMode", loginMode) ;
        savedState.putString("googleEmail", googleEmail) ;
        super.onSaveInstanceState(savedState) ;
        mlog("** onSaveInstanceState" +
                " [wasProxyCalled: " + wasProxyCalled + 
                ", loginSource: " + loginSource + 
                ", expectedAccountType: " + expectedAccountType + 
                ", loginMode: " + loginMode + 
                ", googleEmail: " + googleEmail + 
                ", strSocialLoginData: " + strSocialLoginData + "]") ;
    }

    @Override
    public void onPause()
    {
        // Portrait is requested again here and in onResume, but only on API level O_MR1 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1)
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onPause() ;
        mlog("** onPause") ; 
    }

    public void onResume() 
    {
        super.onResume();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1)
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        mlog("** onResume - enter");

        // Three cases: first resume (both flags false) performs the call; the resume right after a
        // delivered result only clears the flag, since Android delivers the result before
        // onResume; any other resume does nothing because wasProxyCalled is already true.
        if(wasonActivityResultCalled)
        {
            mlog("** onResume - detected wasonActivityResultCalled - do nothing") ;
            wasonActivityResultCalled = false ;
        }
        else if(!wasProxyCalled)
        {
            mlog("** onResume - detected (!wasProxyCalled) - call proxy") ;
            // The flag is set before the call, so a call that throws (caught in performProxyCall)
            // is not retried on the next resume.
            wasProxyCalled = true ;
            performProxyCall() ;
        }
        else
        {
            mlog("** onResume - detected default - do nothing") ;
        }
    }

    @Override
    public void finish() 
    {
        mlog("** call finish()") ;
        super.finish();
    }

    @Override
    public void onDestroy() 
    {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data)
    {
        // Any Throwable is caught and passed to L.warn; in that case no result is set and the
        // activity is not finished.
        try
        {
            onActivityResultImpl(requestCode, resultCode, data) ;
        }
        catch(Throwable x)
        {
            L.warn("x in exproxy.onActivityResult", x) ;
        }
    }

    protected void onActivityResultImpl (int requestCode, int resultCode, Intent data)
    {
        // Set before dispatch so that the next onResume skips its work even if the handler below
        // throws.
        wasonActivityResultCalled = true ;
        mlog("** onActivityResult - requestCode: " + requestCode + ", resultCode: " + resultCode + ", data: " + data) ;

        // The Facebook SDK range is inclusive and checked first, so any code inside it goes to
        // facebookHelper even if it equals one of the codes tested below.
        if((requestCode >= Constants.activity_code_facebook_sdk_min) && (requestCode <= Constants.activity_code_facebook_sdk_max))
        {
            facebookHelper.onActivityResult(requestCode, resultCode, data);
        }
        else if(requestCode == Constants.request_code_google_token_id_login)
        {
            on_google_token_id_login_result(resultCode, data) ;
        }
        else if(requestCode == Constants.request_code_ancient_google_login)
        {
            on_ancient_google_login_result(resultCode) ;
        }
        else if(requestCode == Constants.request_code_compatible_google_login)
        {
            on_compatible_google_login_result(resultCode) ;
        }
        else if(requestCode == Constants.request_code_profile_image_upload)
        {
            on_select_picture_result(resultCode, data) ;
        }
        else if(requestCode == Constants.request_code_scan_qr_code)
        {
            on_scan_qr_code_result(resultCode, data) ;
        }
        else
        {
            // Unknown codes are passed to super; this branch neither sets a result nor finishes.
            L.warn("** unexpected case - exproxy.onActivityResult - requestCode: " + requestCode + ", resultCode: " + resultCode + ", data: " + data) ;
            super.onActivityResult(requestCode, resultCode, data) ;
        }
    }

    private void performProxyCall()
    {
        // A Throwable here is handed to L.warn only; the activity is neither given a result nor
        // finished.
        try
        {
            performProxyCallImpl() ;
        }
        catch (Throwable x)
        {
            L.warn("x in exproxy.performProxyCall", x) ;
        }
    }

    private void performProxyCallImpl() throws Exception
    {
        final Intent intent = getIntent() ;
        if(intent == null)
        {
            finishWithWarning("(intent == null) in performProxyCall") ;
            return ;
        }

        // The extras are copied into fields before dispatch so that result handlers and
        // onSaveInstanceState can see them; missing extras leave the fields null.
        strSocialLoginData = intent.getStringExtra("strSocialLoginData") ;
        expectedAccountType = intent.getStringExtra("expectedAccountType") ;
        loginSource = intent.getStringExtra("loginSource") ;
        loginMode = intent.getStringExtra("loginMode") ;

        mlog("** performProxyCall" +
                " [loginSource: " + loginSource + 
                ", expectedAccountType: " + expectedAccountType + 
                ", loginMode: " + loginMode + 
                ", strSocialLoginData: " + strSocialLoginData + "]" ) ;

        // Any non-null value routes to the internal path; its numeric meaning is only parsed in
        // processInternalRequest.
        final String internal_requestCode = intent.getStringExtra("_system_requestCode") ;
        if(internal_requestCode != null)
        {
            processInternalRequest() ;
        }
        else
        {
            processExternalRequest() ;
        }
    }

    private void finishWithWarning(String msg)
    {
        L.warn("   ** finishWithWarning [" + msg + "]") ;
        mlog(" ** finishWithWarning [" + msg + "]") ;
        // The caller gets RESULT_OK with no data intent, so none of the result extras are present.
        setResult(Activity.RESULT_OK, null) ;
        finish() ;
    }

    private void processExternalRequest()
    {
        final Intent intent = getIntent() ;

        mlog("processExternalRequest intent [" + intent + "]") ;

        // These two flags are only written to output; they do not affect which branch runs.
        final boolean is_action_view = Intent.ACTION_VIEW.equals(intent.getAction()) ;
        final boolean is_browsable = (intent.hasCategory(Intent.CATEGORY_BROWSABLE)) ;

        mlog("processExternalRequest getAction [" + intent.getAction() + "], isView [" + is_action_view + "]") ;
        mlog("processExternalRequest getCategories [" + intent.getCategories() + "], isBrowsable [" + is_browsable + "]") ;
        mlog("processExternalRequest getData [" + intent.getData() + "] getScheme: [" + intent.getScheme() + "]") ;

        if(intent.getData() == null)
        {
            finishWithWarning("processExternalRequest - (intent.getData() == null) [" + intent.getData() + "]") ;
            return ;
        }

        // Concatenation with an empty string turns the Uri into its string form.
        final String data_url = "" + intent.getData() ;
        Object decoded = ExternalLinkParser.decodeDataUrl(data_url) ;
        // Anything other than an ExternalLink, including null, ends the request; the decoded
        // object itself is not passed on, only the raw URL string.
        if((decoded == null) || !(decoded instanceof ExternalLink))
        {
            finishWithWarning("processExternalRequest - unexpected data_url [" + data_url + "]") ;
            return ;
        }

        // CLEAR_TOP with SINGLE_TOP makes an existing main activity come forward and receive this
        // intent, instead of stacking a new instance.
        Intent toMainActivity = new Intent(this, UIConfigData.uxconfig_class_TaxiCustomerActivityMain);
        toMainActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        toMainActivity.putExtra("_system_requestCode", "20606");
        toMainActivity.putExtra("data_url", "" + data_url);
        startActivity(toMainActivity);

        // Finishes without calling setResult, because this path has no result for a caller.
        finish() ;

    }

    private void processInternalRequest() throws Exception
    {
        final Intent intent = getIntent() ;

        final String requestCodest = intent.getStringExtra("_system_requestCode") ;

        mlog("performProxyCall enter - [requestCodest: " + requestCodest + "]") ;

        // A non-numeric extra makes parseInt throw NumberFormatException; it propagates to
        // performProxyCall, and the activity stays open.
        final int requestCode = Integer.parseInt(requestCodest) ;
        // Each branch either starts a child activity or finishes; an unknown code finishes with a
        // warning.
        if(requestCode == Constants.request_code_restart_main_activity)
        {
            startMainActivityOnRestart(intent) ;
        }
        else if(requestCode == Constants.request_code_google_token_id_login)
        {
            proxyCallGoogleTokenIdLogin(intent) ;
        }
        else if(requestCode == Constants.request_code_ancient_google_login)
        {
            proxyCallAncientGoogleLogin(intent) ;
        }
        else if(requestCode == Constants.request_code_facebook_login)
        {
            proxyCallFacebook(intent) ;
        }
        else if(requestCode == Constants.request_code_compatible_google_login)
        {
            proxyCallCompatibleGoogleLogin(intent) ;
        }
        else if(requestCode == Constants.request_code_compatible_facebook_login)
        {
            proxyCallCompatibleFacebook(intent) ;
        }
        else if(requestCode == Constants.request_code_profile_image_upload)
        {
            proxyCallPictureSelector() ;
        }
        else if(requestCode == Constants.request_code_scan_qr_code)
        {
            proxyCallQRScan() ;
        }
        else
        {
            finishWithWarning("performProxyCall - unknown requestCode [" + requestCode + "]") ;
        }
    }

    private void proxyCallGoogleTokenIdLogin(Intent intent)
    {
        mlog("proxyCallGoogleTokenIdLogin") ;
        // getCallingActivity is non-null only when the caller used startActivityForResult, so a
        // plain startActivity launch also fails this check.
        if(!isCalledFromOwnApp())
        {
            finishWithWarning("proxyCallGoogleTokenIdLogin - unexpected caller") ;
            return ;
        }
        // The caller-supplied intent is started as is; the matching request code sends its result
        // to on_google_token_id_login_result.
        Intent googleChildIntent = (Intent)intent.getParcelableExtra("googleChildIntent") ;
        mlog("proxyCallGoogleTokenIdLogin - googleChildIntent: " + googleChildIntent) ;
        dostartActivityForResult(googleChildIntent, Constants.request_code_google_token_id_login) ;
    }

    private void proxyCallAncientGoogleLogin(Intent intent)
    {
        mlog("proxyCallAncientGoogleLogin") ;
        if(!isCalledFromOwnApp())
        {
            finishWithWarning("proxyCallAncientGoogleLogin - unexpected caller") ;
            return ;
        }
        Intent googleChildIntent = (Intent)intent.getParcelableExtra("googleChildIntent") ;
        mlog("proxyCallAncientGoogleLogin - googleChildIntent: " + googleChildIntent) ;
        dostartActivityForResult(googleChildIntent, Constants.request_code_ancient_google_login) ;
    }

    private void proxyCallFacebook(Intent intent)
    {
        mlog("proxyCallFacebook") ;

        // The mode comes from the JSON copied in performProxyCallImpl, not from an intent extra.
        final SocialLoginUtils.SocialLoginDTO socialLoginDTO = GsonUtils.ensureObjectFromJsonString(strSocialLoginData, SocialLoginUtils.SocialLoginDTO.class) ;

        facebookHelper.doFacebookLogin(socialLoginDTO.loginViaFaceBookMode) ;
    }

    private void proxyCallCompatibleGoogleLogin(Intent intent)
    {
        mlog("proxyCallCompatibleGoogleLogin") ;
        // The email is stored before the caller check, so it is written to the bundle even on the
        // rejected path.
        googleEmail = intent.getStringExtra("googleEmail") ;
        mlog("proxyCallCompatibleGoogleLogin - googleEmail: " + googleEmail) ;
        if(!isCalledFromOwnApp())
        {
            finishWithWarning("proxyCallCompatibleGoogleLogin - unexpected caller") ;
            return ;
        }
        Intent googleChildIntent = (Intent)intent.getParcelableExtra("googleChildIntent") ;
        mlog("proxyCallCompatibleGoogleLogin - googleChildIntent: " + googleChildIntent) ;
        dostartActivityForResult(googleChildIntent, Constants.request_code_compatible_google_login) ;
    }

    private boolean isCalledFromOwnApp()
    {
        final ComponentName caller = getCallingActivity() ;
        // Returns false when there is no calling activity, and true only for the same package name
        // as this app.
        return (caller != null) && getPackageName().equals(caller.getPackageName()) ;
    }

    private void proxyCallCompatibleFacebook(Intent intent)
    {
        mlog("proxyCallCompatibleFacebook") ;
        // Unlike proxyCallFacebook, the mode is read straight from an intent extra instead of from
        // strSocialLoginData.
        final String loginViaFaceBookMode = intent.getStringExtra("loginViaFaceBookMode") ;
        facebookHelper.doFacebookLogin(loginViaFaceBookMode) ;
    }

    private void proxyCallPictureSelector()
    {
        // On failure the caller gets code 0, which is RESULT_CANCELED, with an empty intent, and
        // the activity finishes.
        try
        {
            proxyCallPictureSelectorImpl() ;
        }
        catch (Throwable x)
        {
            L.warn("    ** x in proxyCallPictureSelector") ;
            setResult(0, new Intent());
            finish();
        }
    }

    private void proxyCallPictureSelectorImpl()
    {
        mlog("proxyCallPictureSelector") ;
        // An ACTION_GET_CONTENT request for any image type, wrapped in a chooser; the pick returns
        // to on_select_picture_result.
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        final String prompt = "Select Picture" ;
        final int requesrCode = Constants.request_code_profile_image_upload ;
        dostartActivityForResult(Intent.createChooser(intent, prompt), requesrCode);
    }

    private void proxyCallQRScan()
    {
        try
        {
            proxyCallQRScanImpl() ;
        }
        catch (Throwable x)
        {
            L.warn("x in proxyCallQRScan", x) ;
            setResult(0, new Intent());
            finish();
        }
    }

    private void proxyCallQRScanImpl() throws Exception
    {
        mlog("proxyCallQRScan") ;

        final String className = "com.google.zxing.client.android.CaptureActivity" ;
        mlog(" ** className: " + className) ;
        // The scanner class is looked up by name at run time; if it is not on the classpath,
        // ClassNotFoundException reaches proxyCallQRScan, which returns a canceled result.
        final Class clazz = Class.forName(className);
        mlog(" ** clazz: " + clazz) ;
        Intent toScannerActivity = new Intent(this, clazz) ;

        final int requestCode = Constants.request_code_scan_qr_code ;
        dostartActivityForResult(toScannerActivity, requestCode);
    }

    /**
     * The same result code string goes into three keys, and the stored login context is echoed
     * back so the caller can tell which login was canceled.
     */
    void on_facebook_login_cancel(int resultCode) 
    {
        mlog("** on_facebook_login_cancel ("+resultCode+")") ;
        Intent intent = new Intent();

        intent.putExtra("_system_resultCode", "" + resultCode) ;
        intent.putExtra("_socialLoginErrorCode", "" + resultCode) ;
        intent.putExtra("cancelCode", "" + resultCode) ;

        intent.putExtra("strSocialLoginData", strSocialLoginData) ;
        intent.putExtra("expectedAccountType", expectedAccountType) ;
        intent.putExtra("loginSource", loginSource) ;
        intent.putExtra("loginMode", loginMode) ;

        setResult(Activity.RESULT_OK, intent);
        finish() ;
    }

    void on_facebook_login_ok(String facebookEmail, String facebookAccessToken) 
    {
        mlog("** on_facebook_login_ok ("+facebookEmail +
                ", "+(facebookAccessToken == null ? null : "<token>")+")") ;

        Intent intent = new Intent();

        // RESULT_FIRST_USER (value 1) becomes the inner result code and cancelCode, while the
        // outer result stays RESULT_OK.
        final int resultCode = Activity.RESULT_FIRST_USER ;

        intent.putExtra("_system_resultCode", "" + resultCode) ;
        intent.putExtra("_socialLoginErrorCode", "111") ;
        intent.putExtra("cancelCode", "" + resultCode) ;

        intent.putExtra("strSocialLoginData", strSocialLoginData) ;
        intent.putExtra("expectedAccountType", expectedAccountType) ;
        intent.putExtra("loginSource", loginSource) ;
        intent.putExtra("loginMode", loginMode) ;

        // Null email or token becomes an empty string, so both extras are always present on this
        // path.
        intent.putExtra("facebookEmail", facebookEmail == null ? "" : facebookEmail) ;
        intent.putExtra("facebookAccessToken", facebookAccessToken == null ? "" : facebookAccessToken) ;
        // An optional "0" when the empty-email workaround flag is set, then "w" or "a" for the
        // web-dialog flag; for example, both flags true gives "0w", and both false gives "a".
        intent.putExtra("facebookLoginSubvendor", ("" + (DevConstants.wasFacebookEmptyEmailWorkaroundDone ? "0" : "")) + (DevConstants.wasFacebookWebDialogDisplayed ? "w" : "a")) ;

        setResult(Activity.RESULT_OK, intent);
        finish() ;
    }

    void on_google_token_id_login_result(int resultCode, Intent data)
    {
        mlog("** on_google_token_id_login_result (resultCode: " + resultCode + ", data: " + data + ")") ;
        Intent intent = new Intent() ;

        // Only RESULT_OK maps to success; every other code, including RESULT_FIRST_USER, is
        // reported as a canceled child activity.
        final int socialloginerror = resultCode == Activity.RESULT_OK ? Constants.ERROR_SOCIAL_LOGIN_EVERYTHING_OK : Constants.ERROR_google_login_child_activity_canceled;

        intent.putExtra("_system_resultCode", "" + resultCode) ;
        intent.putExtra("_socialLoginErrorCode", "" + socialloginerror) ;
        intent.putExtra("strSocialLoginData", strSocialLoginData) ;

        // The account is read only on success; on failure the result carries no email or token
        // extras.
        if(resultCode == Activity.RESULT_OK)
        {
            fillinDetailsFromGoogleSignInAccount(intent, data) ;
        }

        // The outer code is always RESULT_OK; the real outcome is in "_system_resultCode" and
        // "_socialLoginErrorCode".
        setResult(Activity.RESULT_OK, intent);
        finish() ;
    }

    void on_ancient_google_login_result(int resultCode) 
    {
        mlog("** on_ancient_google_login_result (resultCode: " + resultCode + ")") ;
        Intent intent = new Intent() ;

        // Success is reported as a literal 0 here, not as ERROR_SOCIAL_LOGIN_EVERYTHING_OK.
        final int socialloginerror = resultCode == Activity.RESULT_OK ? 0 : Constants.ERROR_google_login_child_activity_canceled;
        intent.putExtra("_system_resultCode", "" + resultCode) ;
        intent.putExtra("_socialLoginErrorCode", "" + socialloginerror) ;
        intent.putExtra("strSocialLoginData", strSocialLoginData) ;

        setResult(Activity.RESULT_OK, intent);
        finish() ;
    }

    /**
     * No error code extra is added; the caller reads the outcome from "_system_resultCode" and
     * gets back the email stored at launch.
     */
    void on_compatible_google_login_result(int resultCode) 
    {
        mlog("** on_compatible_google_login_result (resultCode: " + resultCode + ")") ;
        Intent intent = new Intent() ;
        intent.putExtra("_system_resultCode", "" + resultCode) ;
        intent.putExtra("strSocialLoginData", strSocialLoginData) ;
        intent.putExtra("expectedAccountType", expectedAccountType) ;
        intent.putExtra("loginSource", loginSource) ;
        intent.putExtra("loginMode", loginMode) ;
        intent.putExtra("googleEmail", googleEmail) ;
        setResult(Activity.RESULT_OK, intent);
        finish() ;
    }

    /**
     * getResult throws ApiException when the sign-in failed; the catch then leaves the intent
     * without the two extras. Null email or token becomes an empty string through U.nullToEmpty.
     */
    static private void fillinDetailsFromGoogleSignInAccount(Intent intent, Intent data)
    {
        try
        {
            GoogleSignInAccount googleSignInAccount = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException.class);
            String googleEmail = googleSignInAccount.getEmail() ;
            String googleIdToken = googleSignInAccount.getIdToken() ;

            L.warn(" * fillinDetailsFromGoogleSignInAccount [" + googleEmail + " / " + (googleIdToken == null ? null : "<token>") + "]") ;

            intent.putExtra("googleEmail", U.nullToEmpty(googleEmail)) ;
            intent.putExtra("googleIdToken", U.nullToEmpty(googleIdToken)) ;
        }
        catch(Throwable x)
        {
            L.warn(" ** x in getSignedInAccountFromIntent", x) ;
        }
    }

    void on_select_picture_result(int resultCode, Intent data)
    {
        mlog("** on_select_picture_result (resultCode: " + resultCode + ")") ;
        
        // Only RESULT_OK with a non-empty data string returns a picture; RESULT_OK with an empty
        // URL and any code other than RESULT_CANCELED fall through to the canceled reply below.
        if(resultCode == Activity.RESULT_OK)
        {
            final String picture_url = data.getDataString() ;
            if((picture_url != null) && (picture_url.length() > 0))
            {
                mlog("** on_select_picture_result - return [picture_url: " + picture_url + "]") ;
                Intent intent = new Intent() ;
                intent.putExtra("_system_resultCode", "" + resultCode) ;
                intent.putExtra("picture_url", "" + picture_url) ;
                setResult(Activity.RESULT_OK, intent);
                finish() ;
                return ;
            }

            L.warn("bad picture_url in on_select_picture_result [picture_url: " + picture_url + "]") ;
        }
        else if(resultCode == Activity.RESULT_CANCELED)
        {
            // nop
        }
        else
        {
            L.warn("bad resultCode in on_select_picture_result [resultCode: " + resultCode + "]") ;
        }

        mlog("** on_select_picture_result - return 'canceled' selection") ;
        Intent intent = new Intent() ;
        // For example, a user who backs out of the chooser gets outer RESULT_OK with an inner
        // "_system_resultCode" of "0" (RESULT_CANCELED).
        intent.putExtra("_system_resultCode", "" + Activity.RESULT_CANCELED) ;
        setResult(Activity.RESULT_OK, intent);
        finish() ;
    }

    void on_scan_qr_code_result(int resultCode, Intent data)
    {
        mlog("** on_scan_qr_code_result (resultCode: " + resultCode + ")") ;
        
        if(resultCode == Activity.RESULT_OK)
        {
            // The scanner returns the URL in the "PARSED_URI" extra; concatenation below turns a
            // missing extra into the text "null".
            final String data_url = data.getStringExtra("PARSED_URI") ;
            mlog("** on_scan_qr_code_result [data_url: " + data_url + "]") ;
            Intent intent = new Intent() ;
            intent.putExtra("data_url", "" + data_url) ;
            setResult(Activity.RESULT_OK, intent);
            finish() ;
            return ;
        }

        if(resultCode != Activity.RESULT_CANCELED)
        {
            L.warn("bad resultCode in on_scan_qr_code_result [resultCode: " + resultCode + "]") ;
        }

        mlog("** on_scan_qr_code_result - return 'canceled'") ;
        // Unlike the picture path, a canceled scan is reported through the outer result code, with
        // an empty intent.
        setResult(Activity.RESULT_CANCELED, new Intent());
        finish() ;
    }

    /**
     * Every child launch goes through here, so the request code written to output always matches
     * the one onActivityResultImpl receives.
     */
    private void dostartActivityForResult(Intent intent, int requestCode)
    {
        mlog("call startActivityForResult [requestCode: " + requestCode + "]") ;
        startActivityForResult(intent, requestCode) ;
    }

    private void startMainActivityOnRestart(Intent intent)
    {
        // The launch intent comes from the package manager for this app's own package, not from
        // the intent that started this activity.
        Context context = OmgApplication.getContext() ;

        final String packageName = context.getApplicationContext().getPackageName() ;

        L.warn("[startMainActivityOnRestart] enter - packageName: " + packageName) ;

        final Intent restartIntent = context.getPackageManager().getLaunchIntentForPackage(packageName) ;
        restartIntent.addCategory(Intent.CATEGORY_LAUNCHER) ;
        // setFlags replaces any flags the launch intent already had, and addFlags then adds
        // CLEAR_TOP on top of SINGLE_TOP.
        restartIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP) ;
        restartIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP) ;

        L.warn("[startMainActivityOnRestart] startActivity - call") ;

        // The order is fixed: wait, start the launcher activity, finish this one, wait again, then
        // call U.exit as the final step.
        U.sleep(1000L) ;

        L.warn("[startMainActivityOnRestart] startActivity - in_1") ;

        startActivity(restartIntent);

        L.warn("[startMainActivityOnRestart] startActivity - done") ;

        finish() ;

        U.sleep(500L) ;
        U.exit(0, "helper_shutdown");
    }
}
