/*
 * First startup screen. When its view is created it marks the welcome screen as displayed, logs
 * the device id, saved login, language and previous exit reason, and starts Firebase messaging and
 * server config initialization. When it gains ownership it builds a fresh login model seeded with
 * the saved username and moves on. If the welcome screens were already completed it starts the
 * startup transition directly; otherwise it replaces itself with the language selection screen.
 */
package com.garnovan.taxi.android.customer.ux1.uinew.screens.ystartup;

import com.garnovan.core.lib.utils.L;
import com.garnovan.taxi.android.customer.ux1.R;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.TaxiCustomerApplication00;
import com.garnovan.taxi.android.customer.ux1.model.StartupAuthTransitionModel;
import com.garnovan.taxi.android.customer.ux1.utils.AppPreferences;
import com.garnovan.taxi.android.customer.ux1.utils.U;

public class YLoginWizard_Step_0_Init extends YLoginWizard_AbstractScreen {

  public YLoginWizard_Step_0_Init(SingletonsHolder singletonsHolder, Object extra) {
    super(singletonsHolder, R.layout.screen_login_step_0_splash);

    this.screenDebugPrefix = "boot_0_init";
    this.logScreenExit = true;
  }

  @Override
  protected void createView() {
    super.createView();

    singletonsHolder.activityProxy.setWelcomeScreenDisplayed();

    setScreenTitle(R.string.common_button_label__na, false);

    String loginInfo;
    // With no saved username, the log line carries no login details.
    if (singletonsHolder.preferences.getCustomerUsername().length() <= 0) {
      loginInfo = "";
    }
    else {
      // A "#" prefix marks a saved user with an empty password. For example, user "a" with no
      // password logs " [#a / #<type>]".
      String hasPasswordMarker = singletonsHolder.preferences.getCustomerPassword().length() == 0 ? "#" : "";
      loginInfo = " ["+hasPasswordMarker+singletonsHolder.preferences.getCustomerUsername()
              +" / "+hasPasswordMarker + singletonsHolder.preferences.getCustomerLoginType() + "]";
    }

    L.warn("[app] init "
            +"[deviceId: "+U.getAndroidDeviceId()+"]"
            +loginInfo
            +", lang: ["+singletonsHolder.langManager.getLangIsoCode()+"]"
            +", prevExitReason: ["+ TaxiCustomerApplication00.prevExitReason+"]"
            +" [trackuser]");

    singletonsHolder.tasksHelper.init_firebase_messaging(null);
    singletonsHolder.tasksHelper.init_ex_server_config(null);
  }

  @Override
  public void onGotScreenOwnership() {
    // Replaced on every ownership gain, so each pass through this screen starts from a clean login
    // model.
    model.startupAuthModel = StartupAuthTransitionModel.createForLogin();

    model.startupAuthModel.reset_for_email(singletonsHolder.preferences.getCustomerUsername());

    // The flag is set by the language screen's Continue button, so it routes past that screen
    // after the first completed run.
    if (AppPreferences.shouldSkipWelcomeScreens()) {
      HelperStartupAuth.doTransition_STARTUP__INIT(singletonsHolder);
    }
    else {
      HelperStartupAuth.replaceScreen(singletonsHolder, YLoginWizard_Step_0_SelectLang.class);
    }
  }
}
