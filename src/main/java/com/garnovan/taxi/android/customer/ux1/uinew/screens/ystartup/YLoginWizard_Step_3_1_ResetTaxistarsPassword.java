/*
 * Asks for a password reset of the email held in the auth model. The screen has only a title and
 * one action button; pressing it runs doSendResetPasswordRequest, which hands control to
 * HelperStartupAuth's reset-password transition. Each time the screen becomes active it logs the
 * view and the email the reset will use.
 */
package com.garnovan.taxi.android.customer.ux1.uinew.screens.ystartup;

import com.garnovan.core.lib.utils.L;
import com.garnovan.taxi.android.customer.ux1.R;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;

/**
 * Password reset request screen
 * Allow to invoke password resed for the email entered on previous screens
 *
 *
 * There are buttons
 *   1. RESET PASSWORD
 */
public class YLoginWizard_Step_3_1_ResetTaxistarsPassword extends YLoginWizard_AbstractScreen {

  public YLoginWizard_Step_3_1_ResetTaxistarsPassword(SingletonsHolder singletonsHolder, Object args) {
    super(singletonsHolder, R.layout.screen_login_step_3_1_reset_taxistars_password);

    displayUserInfoPanel = true;
    screenDebugPrefix = startupAuthModel.getScreenDebugPrefix("_step_3_1_reset_pass");
    logScreenExit = true;
  }

  @Override
  protected void createView() {
    super.createView();

    setScreenTitle(R.string.screen_login_ystep_3_1_reset_password__title_allcaps);
    installActionButton(R.string.screen_login_ystep_3_1_reset_password__button_reset_allcaps);
  }

  @Override
  public void onPreGotScreenOwnership() {
    super.onPreGotScreenOwnership();

    logScreenEvent("view");
    // Logged at warn level with the email read by getTransientEmail, recording which address the
    // reset will target.
    L.warn("[" + screenDebugPrefix + "] [auth] taxistars password reset - init with email [email: " + getTransientEmail() + "]");
  }

  @Override
  protected void doOnAction() {
    doSendResetPasswordRequest();
  }

  protected void doSendResetPasswordRequest() {
    // No data is passed here; the transition works from the shared singletonsHolder.
    HelperStartupAuth.doTransition_DO_RESET_PASSWORD(singletonsHolder);
  }
}
