/*
 * Web view screen showing more information about a balance error; its page address comes from UI
 * config data, with a fixed fallback.
 */
package com.garnovan.taxi.android.customer.ux1.uinew.screens_ux4;

import com.garnovan.core.lib.utils.L;
import com.garnovan.taxi.android.customer.ux1.R;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.UIConfigData;
import com.garnovan.taxi.android.customer.ux1.uinew.screens.info.WebViewScreen;

public class ConfirmOrderBalanceErrorMoreInfoScreen_ux4 extends WebViewScreen {

	public ConfirmOrderBalanceErrorMoreInfoScreen_ux4(SingletonsHolder singletonsHolder, Object params) {
		super(singletonsHolder, R.layout.screen_webview_info_screen);

		jsLogPrefix = "balance_error_more_info";
	}

	@Override
	protected void createView() {
		super.createView();

		setScreenTitle(R.string.screen_pre_order_balance_error_more_info__title_allcaps);
		L.warn("[omgtracking_balance_error_more_info]");

		// buildAbsoluteUrl resolves the configured page; when it returns null, a fixed fallback
		// address is used so the web view has a URL to load.
		webViewUrl = buildAbsoluteUrl(UIConfigData.global__webview_url_balance_error_more_info_screen);

		if (webViewUrl == null) {
			//
			// just in case
			//
			webViewUrl = "http://www.google.com";
		}
	}
}
