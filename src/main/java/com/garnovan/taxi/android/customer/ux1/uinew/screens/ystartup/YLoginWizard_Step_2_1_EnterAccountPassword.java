/*
 * Second step of email login, where only the password is typed and the email is read from
 * startupAuthModel. Done on the keyboard or the action button runs doSubmitLogin, which requires a
 * non-empty password, picks the server channel, installs the credentials into
 * startupAuthModel.login and requests the login transition. The reset-password button opens the
 * reset screen, and the different-email button goes back via doOnBack. In dev mode showView
 * prefills a password chosen by login mode and the current user's account type.
 */
package com.garnovan.taxi.android.customer.ux1.uinew.screens.ystartup;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.garnovan.core.lib.utils.DevConstants;
import com.garnovan.taxi.android.customer.ux1.R;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.utils.EditTextValidator;
import com.garnovan.taxi.android.customer.ux1.utils.U;

/**
 * Screen #2.2 allowed to enter taxistars account password
 * on prev screen 2.1 - YLoginWizard_Step_2_1_EnterAccountEmail could enter email
 * no email on on this screen - it is fed from model
 *
 *  There are buttons
 *   1. UseDifferentEmail
 *   2. ResetTaxistarsPassword -->
 *      (screen) YLoginWizard_Step_3_1_ResetTaxistarsPassword
 */
public class YLoginWizard_Step_2_1_EnterAccountPassword extends YLoginWizard_AbstractScreen {

  public YLoginWizard_Step_2_1_EnterAccountPassword(SingletonsHolder singletonsHolder, Object args) {
    super(singletonsHolder, R.layout.screen_login_step_2_2_enter_account_password);

    displayUserInfoPanel = true;
    // The debug prefix uses the "_step_2_2_enter_pass" suffix and tags the screen's log events.
    screenDebugPrefix = startupAuthModel.getScreenDebugPrefix("_step_2_2_enter_pass");
    logScreenExit = true;
  }

  // UI
  private View viewactionResetPassword;
  private View viewactionUseDifferentEmail;

  private TextInputLayout paneleditTextPassword;
  private EditText editTextPassword;

  @Override
  protected void createView() {
    super.createView();

    setScreenTitle(R.string.screen_login_ystep_2_2_enter_taxistars_pass__title_allcaps);

    viewactionResetPassword = findById(R.id.viewactionResetPassword);
    viewactionResetPassword.setOnClickListener(protectedonClickListener);

    viewactionUseDifferentEmail = findById(R.id.viewactionUseDifferentEmail);
    viewactionUseDifferentEmail.setOnClickListener(protectedonClickListener);

    paneleditTextPassword = (TextInputLayout) findById(R.id.paneleditTextPassword);

    editTextPassword = (EditText) findById(R.id.editTextPassword);
    editTextPassword.setOnEditorActionListener(protectedonEditorActionListener);



    installActionButton(R.string.screen_login_ystep_2_2_enter_taxistars_pass__button_next_allcaps);
  }

  /**
   * Autofill lives in showView, so in dev mode the field is refilled each time the view is shown,
   * not only when it is created.
   */
  @Override
  public void showView() {
    super.showView();

    // dev - autofill
    if (DevConstants.autoFillLogonInfo) {
      // Startup login uses the dev password; in switch mode a corporate user gets the
      // switch-to-personal password and any other user the switch-to-corp password.
      if (startupAuthModel.isStartupLogin()) {
        editTextPassword.setText(DevConstants.devPassword);
      } else {
        if (model.getLoggedUserInfo().isCorporateUser()) {
          editTextPassword.setText(DevConstants.devSwitchToPersonalPassword);
        } else {
          editTextPassword.setText(DevConstants.devSwitchToCorpPassword);
        }
      }
    }
  }

  @Override
  public void onPreGotScreenOwnership() {
    super.onPreGotScreenOwnership();

    logScreenEvent("view");
  }

  // Actions impl
  @Override
  protected boolean protectedimplonEditorAction(TextView v, int actionId, KeyEvent event) {
    // Only the Done action submits; other actions return false and keep the editor's default
    // handling.
    if (actionId == EditorInfo.IME_ACTION_DONE) {
      doSubmitLogin("keyboard");
      return true;
    } else {
      return false;
    }
  }

  @Override
  protected void protectedimplonClick(View view) {
    if (view == viewactionResetPassword) {
      onClickOnResetPasswordButton();
    } else if (view == viewactionUseDifferentEmail) {
      onClickOnUseDifferentEmailButton();
    }
  }

  // ACTION1 - SubmitButton/Enter
  private void doSubmitLogin(String reason) {
    U.hideKeyboard();

    EditTextValidator.resetErrorMessage(paneleditTextPassword);
    // The password is only checked for being non-empty; a blank field logs the error and keeps the
    // user here.
    if (!EditTextValidator.processBeforeSubmit(editTextPassword, paneleditTextPassword, EditTextValidator.VALIDATE_NON_EMPTY, R.string.common__password_is_empty_toast)) {
      logSubmitError(reason, "empty editTextPassword [" + editTextPassword.getText().toString() + "]");
      return;
    }
    // ok
    logScreenEvent("submit [" + reason + "]");
    // The email is taken from startupAuthModel, not from a field on this screen.
    String enteredTaxistarsEmail = startupAuthModel.getTransientEmail();
    String enteredTaxistarsPassword = editTextPassword.getText().toString().trim();

    // The channel is "account", or "alt_account" when checkViaAltChannelOnly is true.
    String serverAuthChannelStr;
    serverAuthChannelStr = "account";
    if (startupAuthModel.checkViaAltChannelOnly()) {
      serverAuthChannelStr = "alt_" + serverAuthChannelStr;
    }

    logScreenEvent("[auth] taxistars login - req [email: " + enteredTaxistarsEmail + "] [" + serverAuthChannelStr + "]");
    // Email, password and channel are installed into the model before the login transition is
    // requested.
    startupAuthModel.login.install(enteredTaxistarsEmail, enteredTaxistarsPassword, serverAuthChannelStr);
    HelperStartupAuth.doTransition_DO_LOGIN(singletonsHolder);
  }

  // ACTION2 - reset password
  private void onClickOnResetPasswordButton() {
    HelperStartupAuth.openScreen(singletonsHolder, YLoginWizard_Step_3_1_ResetTaxistarsPassword.class);
  }

  // ACTION3 - Use Differetn Email
  private void onClickOnUseDifferentEmailButton() {
    // Handled as a back navigation with doOnBack rather than opening the email screen anew.
    doOnBack();
  }

  @Override
  protected void doOnAction() {
    doSubmitLogin("button");
  }
}
