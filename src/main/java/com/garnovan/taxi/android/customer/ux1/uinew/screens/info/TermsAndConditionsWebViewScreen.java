/*
 * Terms and conditions screen that reuses the WebView screen and points it at a server-relative
 * page, which buildAbsoluteUrl turns into an https URL.
 */
package com.garnovan.taxi.android.customer.ux1.uinew.screens.info;

import com.garnovan.core.lib.utils.L;
import com.garnovan.taxi.android.customer.ux1.R;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;

public class TermsAndConditionsWebViewScreen extends WebViewScreen {

    public TermsAndConditionsWebViewScreen(SingletonsHolder singletonsHolder, Object param) {
        super(singletonsHolder, R.layout.screen_webview_info_screen);
        // Set in the constructor because the parent's createView builds its log prefix from it.
        this.jsLogPrefix = "terms_and_conditions";
    }

    @Override
    protected void createView() {
        super.createView();
        L.warn("[omgtracking_terms_and_conditions]");
        // The inherited showView loads webViewUrl, so it has to be assigned before showView runs.
        this.webViewUrl = buildAbsoluteUrl("/EasyTaxiResources/terms/terms.html");
    }

}
