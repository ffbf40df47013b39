/*
 * Intro screen shown before Google token-id login. It shows a title and a Continue button (the alt
 * action) that logs the press and starts HelperStartupAuth's GOOGLE_TOKEN_ID_LOGIN transition. The
 * constructor sets the debug prefix and exit logging but does not turn on the user info panel.
 */
package com.garnovan.taxi.android.customer.ux1.uinew.screens.ystartup;

import com.garnovan.taxi.android.customer.ux1.R;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;

public class YLoginWizard_Step_5_1_LoginViaGoogleTokenIdIntro extends YLoginWizard_AbstractScreen {

	public YLoginWizard_Step_5_1_LoginViaGoogleTokenIdIntro(SingletonsHolder singletonsHolder, Object navigationOptionsAsIs) {
		super(singletonsHolder, R.layout.screen_login_step_5_1_login_via_google_token_id_intro);
		this.screenDebugPrefix = startupAuthModel.getScreenDebugPrefix("_step_5_1_google_intro");
		this.logScreenExit = true;
	}

	@Override
	protected void createView() {
		super.createView();
		setScreenTitle(R.string.screen_login_ystep_5_1_login_via_google_intro__title_allcaps);
		installAltActionButton(R.string.common_button_label__continue_allcaps);
	}

	@Override
	public void onPreGotScreenOwnership() {
		super.onPreGotScreenOwnership();
		logScreenEvent("view");
	}

	@Override
	protected void doOnAltAction() {
		logScreenEvent("doOnAction - continue");
		HelperStartupAuth.doTransition_GOOGLE_TOKEN_ID_LOGIN(singletonsHolder);
	}

	@Override
	public boolean onHardwareBackKey() {
		return false;
	}

}
