package com.garnovan.taxi.android.customer.ux1.uinew.screens.ystartup;

import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.Constants;

/**
 * Variant of YLoginWizard_Step_1_SelectLoginWorkflow, used to switch login from the
 * personal to corp account
 *
 * @see YLoginWizard_Step_1_SelectLoginWorkflow
 */
public class YLoginWizard_Step_1_Switch_SelectLoginWorkflow  extends YLoginWizard_Step_1_SelectLoginWorkflow {

  public YLoginWizard_Step_1_Switch_SelectLoginWorkflow(SingletonsHolder singletonsHolder, Object args) {
    // The parent constructor does not read args, so the value passed here has no effect. All
    // behaviour is inherited unchanged.
    super(singletonsHolder, Constants.LOGIN_WIZARD_MODE_SWITCH_TO_OTHER_ACCOUNT_TYPE);
  }

}
