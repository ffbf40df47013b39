/*
 * Shows a corporate account registration form in a web view, prefilled with the logged user's full
 * name and email. The address is built once in the constructor, so later edits to the user's
 * details do not reach an open screen. Its single button closes the screen through the back path.
 */
package com.garnovan.taxi.android.customer.ux1.uinew.screens_ux4;

import com.garnovan.core.lib.utils.DevConstants;
import com.garnovan.core.lib.utils.L;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.TaxiCustomerApplication00;
import com.garnovan.taxi.android.customer.ux1.UIConfigData;
import com.garnovan.taxi.android.customer.ux1.uinew.ViewHelperCommon;
import com.garnovan.taxi.android.customer.ux1.uinew.screens.info.WebViewScreen;
import com.garnovan.taxi.android.customer.ux1.utils.U;
import com.garnovan.taxi.android.customer.ux4.R;
import com.garnovan.taxi.customer.core_impl.model.LocalLoggedUserInfo;

public class SwitchToCorpAccountRegisterScreen extends WebViewScreen {

	public SwitchToCorpAccountRegisterScreen(SingletonsHolder singletonsHolder, Object screenCreationParams) {
		super(singletonsHolder, R.layout.screen_switch_to_corp_account_register);

		// Built before createView runs, and fixed for the life of the screen.
		this.webViewUrl = buildUrl();
		screenDebugPrefix = "screen_switch_to_corp_register";
		logScreenExit = true;
		jsLogPrefix = "register_corp_account";
	}

	@Override
	protected void createView() {
		super.createView();
		setScreenTitle(R.string.screen_register_corp_account__title_allcaps);
		installActionButton(R.string.screen_switch_to_account_common_register__button_close_allcaps);

		logScreenEvent("init");
	}

	@Override
	protected void doOnAction() {
		// Closing works the same as going back, with the reason logged.
		doOnBack("doOnAction - close");
	}

	// -------------------------------------------------------------------------------------------
	private String buildUrl() {
		// [omgtracking]
		L.warn("[omgtracking_webview] [register_corp_account] [" + DevConstants.env_app_lang + "] "
				+ TaxiCustomerApplication00.getSingletonsHolder().preferences.getCustomerUsername());
		LocalLoggedUserInfo loggedUserInfo = model.getLoggedUserInfo();
		// A missing name part becomes empty. First name "Ana" with no last name gives "Ana ", and
		// with neither part the result is a single space.
		String fullName = ViewHelperCommon.nullToEmpty(loggedUserInfo.getFirstName()) + " "
				+ ViewHelperCommon.nullToEmpty(loggedUserInfo.getLastName());
		String email = ViewHelperCommon.nullToEmpty(loggedUserInfo.getEmail());
		String url = buildAbsoluteUrl(UIConfigData.global__webview_url_register_corp_account_screen);
		// A null result from the configured address falls back to a fixed form address.
		if (url == null) {
			url = buildAbsoluteUrl("https://docs.google.com/forms/d/FORM_ID_PLACEHOLDER/viewform");
		}
		// The query starts with '?', so the resolved address must not carry its own query string.
		// Name and email are URL-encoded into two fixed form fields.
		return url + "?entry.1358569738=" + U.urlEncode(fullName) + "&entry.1093790868="
				+ U.urlEncode(email);
	}

}
