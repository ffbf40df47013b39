/*
 * Shows a startup or login error that is passed in as the screen's extra. ErrorTextsUtils maps the
 * throwable to a title, a message and up to two buttons. onPreGotScreenOwnership copies the
 * initial throwable into lastsyncx and renders it, and a failed retry can replace lastsyncx and
 * render again. Button handling first covers upgrade prompts for Google Play services and for the
 * app. In social login phases it then handles a Google email mismatch or closes or restarts the
 * login. Otherwise it retries the startup transition with a callback that does one of three
 * things: shows the new error here, switches to login workflow selection on an unauthorized error,
 * or declines location discovery errors.
 */
package com.garnovan.taxi.android.customer.ux1.uinew.screens.ystartup;

import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import com.garnovan.core.lib.api.exceptions.AppUnauthorizedException;
import com.garnovan.core.lib.utils.DevConstants;
import com.garnovan.core.lib.utils.L;
import com.garnovan.taxi.android.customer.ux1.AppTransitionError;
import com.garnovan.taxi.android.customer.ux1.ErrorTextsUtils;
import com.garnovan.taxi.android.customer.ux1.ITransitionErrorCallback;
import com.garnovan.taxi.android.customer.ux1.R;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.model.StartupAuthTransitionModel;
import com.garnovan.taxi.android.customer.ux1.utils.LocalGooglePlayServicesUtil;
import com.garnovan.taxi.android.customer.ux1.utils.U;
import com.garnovan.taxi.android.lib.preferences.StaticPreferences;

public class YLoginWizard_Step_0_CommonError extends YLoginWizard_AbstractScreen {
  private View panelErrorInfo;
  private View panelLocationProvidersStatus;

  private TextView textViewErrorTitle;
  private TextView textViewErrorMessagePre1;
  private TextView textViewErrorMessagePre2;
  private TextView textViewErrorMessagePost1;

  /**
   * The error handed in as the constructor extra. The cast fails if the extra is not a Throwable.
   */
  private final Throwable throwableOnCreate;
  /**
   * The error currently shown. It starts as throwableOnCreate and is replaced by errors reported
   * from retries.
   */
  private Throwable lastsyncx;

  /**
   * Texts and actions from the last render. doOnAction and doOnAltAction read its button actions,
   * so syncUIForError must have run first.
   */
  private ErrorTextsUtils.VisualErrorTexts lastErrorInfo;

  public YLoginWizard_Step_0_CommonError(SingletonsHolder singletonsHolder, Object extra) {
    super(singletonsHolder, R.layout.screen_login_step_0_common_error);

    throwableOnCreate = (Throwable) extra;

    // Makes the base createView show the email panel on this screen.
    displayUserInfoPanel = true;

    this.screenDebugPrefix = startupAuthModel.getScreenDebugPrefix("_ystep_0_common_error");
    this.logScreenExit = true;
  }

  @Override
  protected void createView() {
    super.createView();

    // Only errors during an in-app Google or Facebook login get the social login error title;
    // every other phase gets the shared placeholder title.
    if (isErrorForNormalSocialLogin()) {
      setScreenTitle(R.string.screen_social_login_error__title_allcaps);
    }
    else {
      setScreenTitle(R.string.common_button_label__na, false);
    }

    initErrorUI();
  }

  protected void initErrorUI() {
    panelErrorInfo = findById(R.id.panelErrorInfo);
    panelLocationProvidersStatus = findById(R.id.panelLocationProvidersStatus);

    textViewErrorTitle = (TextView) findById(R.id.textViewErrorTitle);
    textViewErrorMessagePre1 = (TextView) findById(R.id.textViewErrorMessagePre1);
    textViewErrorMessagePre2 = (TextView) findById(R.id.textViewErrorMessagePre2);
    textViewErrorMessagePost1 = (TextView) findById(R.id.textViewErrorMessagePost1);

    // Everything starts hidden, and syncUIForError reveals only the parts the error needs.
    resetErrorUI();
  }

  protected void resetErrorUI() {
    panelErrorInfo.setVisibility(View.GONE);
    panelLocationProvidersStatus.setVisibility(View.GONE);

    textViewErrorTitle.setVisibility(View.GONE);
    textViewErrorMessagePre1.setVisibility(View.GONE);
    textViewErrorMessagePre2.setVisibility(View.GONE);
    textViewErrorMessagePost1.setVisibility(View.GONE);

    hideActionButtons();
  }

  /**
   * Revealing any text also reveals the enclosing error panel that resetErrorUI hid.
   */
  private void showErrorText(TextView textView, Spanned spanned) {
    panelErrorInfo.setVisibility(View.VISIBLE);
    textView.setVisibility(View.VISIBLE);
    textView.setText(spanned);
  }

  public void syncUIForError() {
    Throwable x = lastsyncx;

    // The reset comes first so texts and buttons from a previous error do not linger when the new
    // error has fewer parts.
    resetErrorUI();

    ErrorTextsUtils.VisualErrorTexts vet = ErrorTextsUtils.getVisualTextsForStandardException(x);

    showErrorText(textViewErrorTitle, U.yformatHtml(vet.titleRawHtml));
    // The message goes to the second pre-message view; Pre1 and Post1 stay hidden.
    showErrorText(textViewErrorMessagePre2, U.yformatHtml(vet.messageRawHtml));

    if (vet.button1Action != null) {
      // An OK action gets a label from getActionButtonTextForActionOK (close or retry) instead of
      // text from the error mapping.
      if (vet.button1Action == ErrorTextsUtils.Action.OK) {
        installActionButton(getActionButtonTextForActionOK());
      }
      else {
        installActionButton(vet.button1RawHtml);
      }
    }

    // The alternate button is installed only when the mapping gives a second action; otherwise it
    // stays hidden by the reset.
    if (vet.button2Action != null) {
      installAltActionButton(vet.button2RawHtml);
    }

    this.lastErrorInfo = vet;
  }

  @Override
  protected String getTransientEmail() {
    // Prefers a non-empty login email, then the transient email, then an empty string. For
    // example, a login email of "" falls through to the transient one.
    return startupAuthModel.login != null && startupAuthModel.login.email != null && startupAuthModel.login.email.length() > 0 ?
        startupAuthModel.login.email :
        (startupAuthModel.getTransientEmail() != null ? startupAuthModel.getTransientEmail() : "");
  }

  @Override
  public void onPreGotScreenOwnership() {
    // This runs on every ownership gain, so returning to this screen shows the original error
    // again rather than a later retry error.
    lastsyncx = throwableOnCreate;

    syncUIForError();
  }

  @Override
  public String getActionButtonTextForActionOK() {
    String s;
    // Both social login cases get "close", because their action closes or restarts the login
    // instead of retrying.
    if (isPhaseSocialLoginAfterRestart()) {
      s = U.ygetString(R.string.common_button_label__close_allcaps);
    }
    else if (isErrorForNormalSocialLogin()) {
      s = U.ygetString(R.string.common_button_label__close_allcaps);
    }
    else {
      s = U.ygetString(R.string.common_button_label__retry_allcaps);
    }
    return s;
  }

  private boolean isPhaseSocialLoginAfterRestart() {
    // Reads the static phase at call time, so the result reflects the current phase, not the phase
    // when the error was raised.
    return StartupAuthTransitionModel.phase == StartupAuthTransitionModel.PHASE.STARTUP__PENDING_GOOGLE_TOKEN_ID_LOGIN || StartupAuthTransitionModel.phase == StartupAuthTransitionModel.PHASE.STARTUP__PENDING_FACEBOOK_LOGIN;
  }

  private boolean isErrorForNormalSocialLogin() {
    return StartupAuthTransitionModel.phase == StartupAuthTransitionModel.PHASE.GOOGLE_TOKEN_ID_LOGIN || StartupAuthTransitionModel.phase == StartupAuthTransitionModel.PHASE.FACEBOOK_LOGIN;
  }

  @Override
  protected void doOnAction() {
    // The button was only installed when button1Action was non-null in the last render.
    commonAction(lastErrorInfo.button1Action);
  }

  @Override
  protected void doOnAltAction() {
    commonAction(lastErrorInfo.button2Action);
  }

  private void commonAction(final ErrorTextsUtils.Action action) {
    // The upgrade actions that return stop here. The two IGNORED cases break out and continue to
    // the social login check and then to the retry.
    switch (action) {
      case UPGRADE_GOOGLE_PLAY_LIB__GO: {
        logScreenEvent("  commonAction: "+action);

        L.warn(" [GooglePlayServices_Splash] user selected UPGRADE");
        // Shows the Google Play services upgrade dialog for the last recorded status code.
        LocalGooglePlayServicesUtil.showGooglePlayServicesUpgradeDialogForLastCode();
        return;
      }
      case UPGRADE_GOOGLE_PLAY_LIB__EXIT: {
        logScreenEvent("  commonAction: "+action);

        L.warn(" [GooglePlayServices_Splash] user selected EXIT");
        U.exit(0, "exit from forced google play services update");
        return;
      }
      case UPGRADE_GOOGLE_PLAY_LIB__IGNORED_BY_USER: {
        logScreenEvent("  commonAction: "+action);

        L.warn(" [GooglePlayServices_Splash] user selected CONTINUE");
        // do nothing - continue
        break;
      }
      case UPGRADE_APP__GO: {
        logScreenEvent("  commonAction: "+action);

        L.warn(" [AppUpgrade_Splash] user selected UPGRADE");
        // Opens the store listing for this app's package id.
        U.openUrlInBrowser("market://details?id="+ DevConstants.env_app_package_name);
        return;
      }
      case UPGRADE_APP__EXIT: {
        logScreenEvent("  commonAction: "+action);

        L.warn(" [AppUpgrade_Splash] user selected EXIT");
        U.exit(0, "exit from forced APP UPDATE update");
        return;
      }
      case UPGRADE_APP__IGNORED_BY_USER: {
        logScreenEvent("  commonAction: "+action);

        L.warn(" [AppUpgrade_Splash] user selected CANCEL");
        // do nothing - continue
        break;
      }
    }

    // In either social login phase, only a confirmed email replacement goes on to the retry; every
    // other action closes or restarts the social login.
    if (isPhaseSocialLoginAfterRestart() || isErrorForNormalSocialLogin()) {
      switch (action) {
        case DIFF_GOOGLE_EMAILS__CONFIRM: {
          AppTransitionError ex = (AppTransitionError) lastsyncx;
          logScreenEvent("[auth] google login - email replacement confirmed - doOnAction: CONFIRM for DIFF_GOOGLE_EMAIL");
          L.warn("[diff_google_emails] -> ok [" + ex.localGoogleEmail + " / " + ex.serverGoogleEmail + "]");
          // Stores a mapping from the local Google email to the server's email under a prefixed
          // key before retrying. lastsyncx must be an AppTransitionError here, or the cast fails.
          StaticPreferences.putString("GOOGLE_ACCOUNT_MAP_PREFIX_" + ex.localGoogleEmail, ex.serverGoogleEmail);
          break;
        }
        case DIFF_GOOGLE_EMAILS__CANCEL: {
          AppTransitionError ex = (AppTransitionError) lastsyncx;
          logScreenEvent("[auth] google login - email replacement canceled - doOnAction: CANCEL for DIFF_GOOGLE_EMAIL");
          L.warn("[diff_google_emails] -> cancel [" + ex.localGoogleEmail + " / " + ex.serverGoogleEmail + "]");

          onActionForSocialLoginError();
          return;
        }
        default: {
          onActionForSocialLoginError();
          return;
        }
      }
    }

    // Retry errors come back through this callback, so a failed retry updates this same screen
    // instead of opening a new one.
    ITransitionErrorCallback callback = new ITransitionErrorCallback() {
      @Override
      public boolean onTransitionError(Throwable x) {
        return do_retry_onTransitionError(x);
      }
    };

    // Runs the startup transition again from the current model.
    HelperStartupAuth.doTransition_again(singletonsHolder, callback);
  }

  private boolean do_retry_onTransitionError(Throwable x) {
    // Returning false tells the caller that this screen did not take the error.
    if (x instanceof AppTransitionError && ((AppTransitionError) x).is_LOC_DISCOVERY()) {
      // location discovery errors are not handled by this screen
      L.warn(" * [common error screen] cannot handle location discovery error - x:" + x);
      return false;
    }

    if (x instanceof AppUnauthorizedException) {
      // An unauthorized error replaces this screen with login workflow selection instead of
      // showing an error.
      HelperStartupAuth.replaceScreen(singletonsHolder, YLoginWizard_Step_1_SelectLoginWorkflow.class);

      return true;
    }

    // Any other error stays on this screen and replaces the error shown; returning true marks it
    // handled.
    lastsyncx = x;
    syncUIForError();

    return true;
  }

  private void onActionForSocialLoginError() {
    // During an in-app social login the action only closes this screen. After a restart it builds
    // a fresh login model and processes the saved login again.
    if (isErrorForNormalSocialLogin()) {
      doOnBack("doOnAction - close");
      return;
    }

    // recreate the model
    singletonsHolder.model.startupAuthModel = StartupAuthTransitionModel.createForLogin();
    HelperStartupAuth.doTransition_STARTUP__PROCESS_SAVED_LOGIN(singletonsHolder);
  }

}
