/*
 * Collects the account email for email-and-password login. createView wires the field's editor
 * action, a text watcher that clears errors, a clear button and the bottom action button. The
 * keyboard Done key and the action button both end in doSubmitLogin, which checks for an empty
 * value and then for email format, and on success stores the trimmed address in startupAuthModel
 * and asks HelperStartupAuth for the email-analysis transition. A dev flag can prefill the field,
 * choosing the address by login mode.
 */
package com.garnovan.taxi.android.customer.ux1.uinew.screens.ystartup;

import android.text.Editable;
import android.text.TextWatcher;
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
 * Screen #2.1 allowed to enter taxistars account email address
 *
 *  - taxistars password on next screen #2.2 - YLoginWizard_Step_2_1_EnterAccountPassword
 *  - on next  screen #3.1 - YLoginWizard_Step_3_1_ResetTaxistarsPassword
 *
 *  used before login or switch to corp account
 */
public class YLoginWizard_Step_2_1_EnterAccountEmail extends YLoginWizard_AbstractScreen {


  public YLoginWizard_Step_2_1_EnterAccountEmail(SingletonsHolder singletonsHolder, Object args) {
    super(singletonsHolder, R.layout.screen_login_step_2_1_enter_account_email);
    displayUserInfoPanel = true;
    useAltUserInfoPanelForSmallScreen = false;
    // The debug prefix comes from startupAuthModel with the "_step_2_1_enter_email" suffix and
    // tags the screen's log events.
    screenDebugPrefix = startupAuthModel.getScreenDebugPrefix("_step_2_1_enter_email");
    logScreenExit = true;
  }


  // UI
  private TextInputLayout paneleditTextEmail;
  private EditText editTextEmail;

  private View viewactionClearEmail;

  @Override
  protected void createView() {
    super.createView();

    setScreenTitle(R.string.screen_login_ystep_2_1_enter_taxistars_email__title_allcaps);

    paneleditTextEmail = (TextInputLayout) findById(R.id.paneleditTextEmail);

    editTextEmail = (EditText) findById(R.id.editTextEmail);
    editTextEmail.setOnEditorActionListener(protectedonEditorActionListener);
    editTextEmail.addTextChangedListener(textWatcher);

    viewactionClearEmail = findById(R.id.viewactionClearEmail);
    viewactionClearEmail.setOnClickListener(protectedonClickListener);

    installActionButton(R.string.screen_login_ystep_2_1_enter_taxistars_email__button_login_allcaps);

    // dev - autofill
    if (DevConstants.autoFillLogonInfo) {
      // Only with the dev autofill flag: a startup login gets the dev user name, a switch gets the
      // corporate switch user name.
      if (startupAuthModel.isStartupLogin()) {
        editTextEmail.setText(DevConstants.devUserName);
      } else {
        editTextEmail.setText(DevConstants.devSwitchToCorpUserName);
      }
    }
  }

  @Override
  public void onPreGotScreenOwnership() {
    super.onPreGotScreenOwnership();

    logScreenEvent("view");
  }

  @Override
  public void onGotScreenOwnership() {
    super.onGotScreenOwnership();

    // set focus after view is drown
    editTextEmail.requestFocus();
  }

  @Override
  public boolean onHardwareBackKey() {
    // back key is not consumed here
    return false;
  }

  @Override
  protected boolean protectedimplonEditorAction(TextView v, int actionId, KeyEvent event) {
    // Only the Done action submits; any other action returns false so the editor keeps its default
    // handling.
    if (actionId == EditorInfo.IME_ACTION_DONE) {
      logScreenEvent("doOnKeyEnter");
      doSubmitLogin("keyboard");
      return true;
    } else {
      return false;
    }
  }

  /**
   * Clears the error after every edit, so a message left by a failed submit disappears as soon as
   * the user types.
   */
  private void implafterTextChanged() {
    paneleditTextEmail.setError(null);
  }

  @Override
  protected void protectedimplonClick(View view) {
    // Setting empty text also fires the text watcher, so clearing the field removes any error
    // shown under it.
    if (view == viewactionClearEmail) {
      editTextEmail.setText("");
    }
  }

  // handler for the button presend on bottom of the screen
  @Override
  protected void doOnAction() {
    logScreenEvent("doOnAction - continue");
    doSubmitLogin("button");
  }

  // main takitstars accound login action - [login]/[login as switched acc]
  private void doSubmitLogin(String reason) {
    U.hideKeyboard();

    // The previous error is cleared and error display is switched on before validating, so each
    // validator can place its own message on the panel.
    EditTextValidator.resetErrorMessage(paneleditTextEmail);
    paneleditTextEmail.setErrorEnabled(true);

    // Emptiness is checked before format, so a blank field reports the empty-email message rather
    // than the invalid-email one; each failure logs the raw text and returns, keeping the user on
    // this screen.
    if (!EditTextValidator.processBeforeSubmit(editTextEmail, paneleditTextEmail, EditTextValidator.VALIDATE_NON_EMPTY, R.string.common__email_is_empty_toast)) {
      logSubmitError(reason, "empty editTextEmail [" + editTextEmail.getText().toString() + "]");
      return;
    }

    if (!  EditTextValidator.processBeforeSubmit(editTextEmail, paneleditTextEmail, EditTextValidator.VALIDATE_EMAIL, R.string.common__email_not_valid_toast)) {
      logSubmitError(reason, "email not valid [" + editTextEmail.getText().toString() + "]");
      return;
    }

    // ok
    logScreenEvent("submit [" + reason + "]");
    String enteredTaxistarsEmail = editTextEmail.getText().toString().trim();

    logScreenEvent("[auth] taxistars login - req [email: " + enteredTaxistarsEmail + "] [account]");
    // The model is reset to the email workflow carrying the entered address, and only then is the
    // analysis transition requested.
    startupAuthModel.reset_for_email(enteredTaxistarsEmail);
    HelperStartupAuth.doTransition_ANALYZE_TAXISTARS_EMAIL(singletonsHolder);
  }

  // Listeners
  private TextWatcher textWatcher = new TextWatcher() {
    // Only afterTextChanged acts; the other two callbacks are required by the interface and left
    // empty.
    @Override
    public void afterTextChanged(Editable s) {
      implafterTextChanged();
    }
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      // nothing on edit text change here...
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
      // nothing on edit text change here...
    }
  };
}
