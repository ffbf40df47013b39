package com.garnovan.taxi.android.customer.ux1.uinew.screens.ystartup;

import com.garnovan.taxi.android.customer.ux1.MainActivityTmp;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.Constants;

/**
 * Variant of YLoginWizard_Step_1_SelectLoginWorkflow, used to switch login from the
 * corp to personal account
 *
 * @see YLoginWizard_Step_1_SelectLoginWorkflow
 */
public class YLoginWizard_Step_1_1_Switch_Personal_SelectLoginWorkflow extends YLoginWizard_Step_1_SelectLoginWorkflow {

  public YLoginWizard_Step_1_1_Switch_Personal_SelectLoginWorkflow(SingletonsHolder singletonsHolder, Object args) {
    // The parent constructor does not read args, so the value passed here has no effect there.
    super(singletonsHolder, Constants.LOGIN_WIZARD_MODE_SWITCH_TO_OTHER_ACCOUNT_TYPE);
  }

  @Override
  public boolean onHardwareBackKey(boolean isOnForeground) {
    // reset the auth model when exiting early
    model.startupAuthModel = null;

    // The background panel is hidden before the base back handling runs, after the shared auth
    // model has been cleared.
    MainActivityTmp.getInstance().hidePanelStartupScreensBackground();
    return super.onHardwareBackKey(isOnForeground);
  }
}
