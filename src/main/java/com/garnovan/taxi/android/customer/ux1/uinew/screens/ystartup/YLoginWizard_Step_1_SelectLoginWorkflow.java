/*
 * Shows the first login-wizard screen, where the user picks Google, Facebook or email-and-password
 * sign-in, either at app startup or when switching account type. createView sets the title by
 * mode, shows one of two button panels by screen size and routes all six buttons to the shared
 * click listener. protectedimplonClick maps each pair of buttons to one handler, which resets
 * startupAuthModel for that workflow and then opens the next wizard screen through
 * HelperStartupAuth. Back asks to exit the app on startup login and otherwise defers to the base
 * class.
 */
package com.garnovan.taxi.android.customer.ux1.uinew.screens.ystartup;

import android.view.View;

import com.garnovan.taxi.android.customer.ux1.R;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.utils.StartupEventsHelper;
import com.garnovan.taxi.android.customer.ux1.utils.U;

/**
 * Screen #1 used to select Login Workflow
 *
 * Select one of the three workflrows:
 * - login via google
 * - login via facebook
 * - login via taxistars account - email and password
 *
 * @see YLoginWizard_Step_1_Switch_SelectLoginWorkflow
 * @see YLoginWizard_Step_1_1_Switch_Personal_SelectLoginWorkflow
 */
public class YLoginWizard_Step_1_SelectLoginWorkflow extends YLoginWizard_AbstractScreen {

  /**
   * The debug prefix is built by startupAuthModel from the "_step_1" suffix and is reused in the
   * exit-request log of onHardwareBackKey.
   */
  public YLoginWizard_Step_1_SelectLoginWorkflow(SingletonsHolder singletonsHolder, Object args) {
    super(singletonsHolder, R.layout.screen_login_step_1_select_login_workflow);
    screenDebugPrefix = startupAuthModel.getScreenDebugPrefix("_step_1");
    logScreenExit = true;
  }

  // implementation - large+small screen
  private View panelSelectWorkflowLarge;
  /**
   * Both panels carry the same three login actions laid out for different screen sizes; createView
   * leaves exactly one of them visible.
   */
  private View  panelSelectWorkflowSmall;

  // protectedimplonClick
  private View viewactionLoginViaGoogleTokenId1;
  /**
   * Each action exists once per panel, so every button has a twin and the click handler must test
   * both views of a pair.
   */
  private View viewactionLoginViaGoogleTokenId2;
  private View viewactionLoginViaFacebook1;
  private View viewactionLoginViaFacebook2;
  private View viewactionLoginViaTaxistars1;
  private View viewactionLoginViaTaxistars2;

  @Override
  protected void createView() {
    super.createView();

    // At startup the login-screen event is logged and a placeholder title is set; in switch mode
    // the switch-account title is shown instead.
    if (startupAuthModel.isStartupLogin()) {
      // log the startup event
      StartupEventsHelper.onLoginScreenDisplayed();

      setScreenTitle("N/A", false);
    } else {
      setScreenTitle(R.string.screen_switch_to_other_account_type__title_allcaps);
    }

    panelSelectWorkflowLarge = findById(R.id.panelSelectWorkflowLarge);
    panelSelectWorkflowSmall = findById(R.id.panelSelectWorkflowSmall);

    // case here is implemented with two NOT overlapping views (>LargeScreen) and (<=SmallScreen)
    if (U.isSmallScreen()) {
      panelSelectWorkflowLarge.setVisibility(View.GONE);
      panelSelectWorkflowSmall.setVisibility(View.VISIBLE);
    } else {
      panelSelectWorkflowLarge.setVisibility(View.VISIBLE);
      panelSelectWorkflowSmall.setVisibility(View.GONE);
    }

    // Buttons in the hidden panel are wired too, but a GONE view takes no touches, so only the
    // visible set can fire.
    viewactionLoginViaGoogleTokenId1 =  findById(R.id.viewactionLoginViaGoogleTokenId1);
    viewactionLoginViaGoogleTokenId1.setOnClickListener(protectedonClickListener);

    viewactionLoginViaFacebook1 =  findById(R.id.viewactionLoginViaFacebook1);
    viewactionLoginViaFacebook1.setOnClickListener(protectedonClickListener);

    viewactionLoginViaTaxistars1 =  findById(R.id.viewactionLoginViaTaxistars1);
    viewactionLoginViaTaxistars1.setOnClickListener(protectedonClickListener);

    viewactionLoginViaGoogleTokenId2 =  findById(R.id.viewactionLoginViaGoogleTokenId2);
    viewactionLoginViaGoogleTokenId2.setOnClickListener(protectedonClickListener);

    viewactionLoginViaFacebook2 =  findById(R.id.viewactionLoginViaFacebook2);
    viewactionLoginViaFacebook2.setOnClickListener(protectedonClickListener);

    viewactionLoginViaTaxistars2 =  findById(R.id.viewactionLoginViaTaxistars2);
    viewactionLoginViaTaxistars2.setOnClickListener(protectedonClickListener);

    new HelperServerSelector(singletonsHolder, view, startupAuthModel.isStartupLogin());

    // "init" is logged once per view creation, while "view" in onPreGotScreenOwnership is logged
    // each time the screen becomes active.
    logScreenEvent("init");
  }

  @Override
  public void onPreGotScreenOwnership() {
    super.onPreGotScreenOwnership();

    logScreenEvent("view");
  }

  @Override
  protected void protectedimplonClick(View view) {
    // Views are matched by identity; a click from any other view falls through and does nothing.
    if (view == viewactionLoginViaGoogleTokenId1 || view == viewactionLoginViaGoogleTokenId2) {
      onClickLoginViaGoogleTokenId();
    } else if (view == viewactionLoginViaFacebook1 || view == viewactionLoginViaFacebook2) {
      onClickLoginViaFacebook();
    } else if (view == viewactionLoginViaTaxistars1 || view == viewactionLoginViaTaxistars2) {
      onClickLoginViaTaxistars();
    }
  }

  private void onClickLoginViaGoogleTokenId() {
    // The shared model is reset for the Google token-id workflow before its intro screen is
    // opened.
    startupAuthModel.reset_for_socialLogin_google_token_id("google_token_id");
    HelperStartupAuth.openScreen(singletonsHolder, YLoginWizard_Step_5_1_LoginViaGoogleTokenIdIntro.class);
  }

  private void onClickLoginViaFacebook() {
    logScreenEvent("[auth] facebook login - req [" + "whatever" + "] [" + "facebook_any" + "]");
    // When checkViaAltChannelOnly is true the channel becomes "alt_facebook_any", otherwise it
    // stays "facebook_any"; the model is then reset with that channel and the "SSO_WITH_FALLBACK"
    // mode.
    String facebookLoginChannel = "facebook_any";
    if (startupAuthModel.checkViaAltChannelOnly())
      facebookLoginChannel = "alt_" + facebookLoginChannel;

    startupAuthModel.reset_for_socialLogin_facebook(facebookLoginChannel, "SSO_WITH_FALLBACK");
    HelperStartupAuth.openScreen(singletonsHolder, YLoginWizard_Step_5_2_LoginViaFacebookIntro.class);
  }

  private void onClickLoginViaTaxistars() {
    // The email is typed on the next screen, so the email workflow is reset here with an empty
    // address.
    model.startupAuthModel.reset_for_email("");
    HelperStartupAuth.openScreen(singletonsHolder, YLoginWizard_Step_2_1_EnterAccountEmail.class);
  }

  @Override
  public boolean onHardwareBackKey() {
    // on startup login the screen #1 is a dead-end - back asks to exit the app
    if (startupAuthModel.isStartupLogin()) {
      // Returning true tells the caller the key was consumed, so no further back handling runs.
      U.exitRequested("login - confirm exit", "[" + screenDebugPrefix + "] onHardwareBackKey - ");
      return true;
    } else {
      return super.onHardwareBackKey();
    }
  }
}
