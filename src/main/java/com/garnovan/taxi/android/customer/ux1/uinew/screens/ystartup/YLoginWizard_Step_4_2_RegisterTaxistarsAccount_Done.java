/*
 * Confirms that registration finished. Its alternate action button logs the user in with the
 * model's transient email and the password that step 4.1 stored in startupAuthModel.register.
 * doLogin picks a check-via suffix, logs the request with the email but not the password, puts the
 * credentials into the login model and starts HelperStartupAuth's login transition.
 */
package com.garnovan.taxi.android.customer.ux1.uinew.screens.ystartup;

import android.widget.TextView;

import com.garnovan.taxi.android.customer.ux1.R;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.utils.U;

public class YLoginWizard_Step_4_2_RegisterTaxistarsAccount_Done extends YLoginWizard_AbstractScreen {

	public YLoginWizard_Step_4_2_RegisterTaxistarsAccount_Done(SingletonsHolder singletonsHolder, Object navigationOptionsAsIs) {
		super(singletonsHolder, R.layout.screen_login_step_4_2_register_taxistars_acccount_done);
		this.displayUserInfoPanel = true;
		this.screenDebugPrefix = startupAuthModel.getScreenDebugPrefix("_step_4_2_register_done");
		this.logScreenExit = true;
	}

	@Override
	protected void createView() {
		super.createView();
		setScreenTitle(R.string.screen_login_ystep_4_2_register_account_done__title_allcaps);

		TextView textView22 = (TextView) findById(R.id.textView22);
		// The message is built from an HTML-formatted string resource through U.xformatHtml, not
		// set as plain text.
		textView22.setText(U.xformatHtml(R.string.screen_login_ystep_4_2_register_account_done__message_2));

		installAltActionButton(R.string.screen_login_ystep_4_2_register_account_done__button_confirm_allcaps);
	}

	@Override
	public void onPreGotScreenOwnership() {
		super.onPreGotScreenOwnership();
		logScreenEvent("view");
	}

	@Override
	protected void doOnAltAction() {
		doLogin(startupAuthModel.getTransientEmail(), startupAuthModel.register.password);
	}

	private void doLogin(String email, String password) {
		String checkViaSuffix;
		// When checkViaAltChannelOnly() is true the suffix is "alt_account_r", otherwise
		// "account_r". The suffix goes to the log line and into installAfterRegister together with
		// the credentials.
		if (startupAuthModel.checkViaAltChannelOnly()) {
			checkViaSuffix = "alt_account_r";
		} else {
			checkViaSuffix = "account_r";
		}

		logScreenEvent("[auth] taxistars login - req [email: " + email + "] [" + checkViaSuffix + "]");

		// The credentials are installed before doTransition_DO_LOGIN is called, so the login data
		// is in place when the transition starts.
		model.startupAuthModel.login.installAfterRegister(email, password, checkViaSuffix);
		HelperStartupAuth.doTransition_DO_LOGIN(singletonsHolder);
	}

}
