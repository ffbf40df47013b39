/*
 * Shows the result of the password reset request with a title and one OK button. Pressing OK does
 * not open a new screen; doOnAction goes back with doOnBack, passing a string that names the
 * cause.
 */
package com.garnovan.taxi.android.customer.ux1.uinew.screens.ystartup;

import com.garnovan.taxi.android.customer.ux1.R;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;

/**
 * Screen #3.2 allowaed to display an info message
 *
 * information about rpsult of password reset request operation
 */
public class YLoginWizard_Step_3_2_ResetTaxistarsPassword_Done extends YLoginWizard_AbstractScreen {


  public YLoginWizard_Step_3_2_ResetTaxistarsPassword_Done(SingletonsHolder singletonsHolder, Object args) {
    super(singletonsHolder, R.layout.screen_login_step_3_2_reset_taxistars_password_done);
    displayUserInfoPanel = true;
    screenDebugPrefix = startupAuthModel.getScreenDebugPrefix("_step_3_1_reset_pass_done");
    logScreenExit = true;
  }

  @Override
  protected void createView() {
    super.createView();

    setScreenTitle(R.string.screen_login_ystep_3_2_reset_password_done__title_allcaps);
    installActionButton(R.string.dialog_common_button_ok_label);
  }

  @Override
  public void onPreGotScreenOwnership() {
    super.onPreGotScreenOwnership();

    logScreenEvent("view");
  }

  @Override
  protected void doOnAction() {
    // The OK button acts as a back step; the string records why the back was taken.
    doOnBack("doOnAction: 'BACK'");
  }
}
