/*
 * Lets the user register or log in to a corporate account. If preferences already hold an
 * alternative account, showView switches to it and restarts the app instead of leaving the choice
 * on screen. The login action sets a switch-account startup auth model and shows the startup
 * background before opening the login screen. Gaining ownership clears that model and hides the
 * background, undoing this state whenever the screen becomes owner again.
 */
package com.garnovan.taxi.android.customer.ux1.uinew.screens_ux4;

import android.widget.TextView;

import com.garnovan.core.lib.utils.L;
import com.garnovan.taxi.android.customer.ux1.MainActivityTmp;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.TaxiCustomerApplication00;
import com.garnovan.taxi.android.customer.ux1.model.StartupAuthTransitionModel;
import com.garnovan.taxi.android.customer.ux1.uinew.AbstractUXScreen;
import com.garnovan.taxi.android.customer.ux1.utils.U;
import com.garnovan.taxi.android.customer.ux4.R;

public class SwitchToCorpAccountMainScreen extends AbstractUXScreen {

	public SwitchToCorpAccountMainScreen(SingletonsHolder singletonsHolder, Object screenCreationParams) {
		super(singletonsHolder, R.layout.screen_switch_to_corp_account_main);

		screenDebugPrefix = "screen_switch_to_corp_main";
		logScreenExit = true;
	}

	@Override
	protected void createView() {
		super.createView();
		setScreenTitle(R.string.screen_switch_to_corp_account_main__title_allcaps);

		((TextView) findById(R.id.textViewMessage)).setText(U
				.ygetHtml(R.string.screen_switch_to_corporate_account__message));

		// The main button leads to doOnAction (register) and the alternative button to
		// doOnAltAction (login).
		installActionButton(R.string.screen_switch_to_account_common__button_label_register_allcaps);
		installAltActionButton(R.string.screen_switch_to_account_common__button_label_login_allcaps);

		logScreenEvent("init");
	}

	@Override
	public void showView() {
		super.showView();
		// Checked on every showView, so while an alternative account exists the screen never stays
		// visible and the app restarts at once.
		if (singletonsHolder.preferences.hasAltAccount()) {
			logScreenEvent("switchToAltAccount");
			L.warn(" [z_switch account restart] switch to personal account from SwitchToCorpAccountMainScreen");
			singletonsHolder.preferences.switchToAltAccount();
			U.restartApp(ctx, "switch account");
		}
	}

	@Override
	public void onGotScreenOwnership() {
		super.onGotScreenOwnership();
		// Clears any switch-account auth model left from a login attempt that returned here.
		model.startupAuthModel = null;
		MainActivityTmp.getInstance().hidePanelStartupScreensBackground();
	}

	@Override
	protected void doOnAction() {
		logScreenEvent("doOnAction - register");
		TaxiCustomerApplication00.getSingletonsHolder().viewActionExecutor
				.executeAction("XX_SHOW_SWITCH_TO_CORP_ACCOUNT_REGISTER");
	}

	@Override
	protected void doOnAltAction() {
		logScreenEvent("doOnAction - login");
		// Set before the action runs, so the login screens that follow can read the switch-account
		// model.
		model.startupAuthModel = StartupAuthTransitionModel.createForSwitchAccount();
		MainActivityTmp.getInstance().showPanelStartupScreensBackground();
		singletonsHolder.viewActionExecutor.executeAction("XX_SHOW_SWITCH_TO_CORP_ACCOUNT_LOGIN");
	}

}
