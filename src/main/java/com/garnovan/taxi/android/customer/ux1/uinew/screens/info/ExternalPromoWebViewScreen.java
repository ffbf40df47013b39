/*
 * Opens a pushed promotional page in the shared web-view screen, taking its title and URL from the
 * `LocalConfig_PushedText` screen data. A missing title becomes an empty title, and a missing URL
 * falls back to a fixed default address.
 */
package com.garnovan.taxi.android.customer.ux1.uinew.screens.info;

import com.garnovan.core.lib.utils.DevConstants;
import com.garnovan.core.lib.utils.L;
import com.garnovan.taxi.android.customer.ux1.R;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.TaxiCustomerApplication00;
import com.garnovan.taxi.android.customer.ux1.model.LocalConfig_PushedText;

public class ExternalPromoWebViewScreen extends WebViewScreen {
    
    private LocalConfig_PushedText screenData;
    
    public ExternalPromoWebViewScreen(SingletonsHolder singletonsHolder, Object data) {
        super(singletonsHolder, R.layout.screen_webview_info_screen);
        this.jsLogPrefix = "external_promo";
        
        // The screen data must be a `LocalConfig_PushedText`; any other type fails this cast.
        this.screenData = (LocalConfig_PushedText) data;
    }
    
    @Override
    protected void createView() {
        super.createView();
        
        L.warn("[omgtracking_webview] [external_promo] ["+DevConstants.env_app_lang+"] ["+
                screenData.text_title+"] "+
                TaxiCustomerApplication00.getSingletonsHolder().preferences.getCustomerUsername());
        
        if (screenData.text_title != null) {
            setScreenTitle(screenData.text_title);
        } else {
            setScreenTitle("");
        }
        
        if (screenData.url_button_action != null) {
            // The URL is assigned after the base `createView` has run.
            webViewUrl = screenData.url_button_action;
        } else {
            webViewUrl = "http://www.google.com";
        }
    }
    
}
