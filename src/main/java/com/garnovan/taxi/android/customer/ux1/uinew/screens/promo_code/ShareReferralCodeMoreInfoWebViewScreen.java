/*
 * Shows the referral "more info" page in a web view. It sets the logging prefixes and, in
 * createView, logs init before the base view is built. It then sets the title and stores an
 * absolute URL built from a fixed resource path in webViewUrl.
 */
package com.garnovan.taxi.android.customer.ux1.uinew.screens.promo_code;

import com.garnovan.taxi.android.customer.ux1.R;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.uinew.screens.info.WebViewScreen;

public class ShareReferralCodeMoreInfoWebViewScreen extends WebViewScreen {

    public ShareReferralCodeMoreInfoWebViewScreen(SingletonsHolder singletonsHolder, Object initData) {
        super(singletonsHolder, R.layout.screen_webview_info_screen);
        screenDebugPrefix = "screen_promo__invite_friend__more_info";
        logScreenExit = true;
        jsLogPrefix = "invite_friend_more_info";
    }

    @Override
    protected void createView() {
        logScreenEvent("init");
        super.createView();
        setScreenTitle(R.string.screen_promo_invite_friend_more_info___title_allcaps);
        // Assigned after super.createView and setScreenTitle have run.
        webViewUrl = buildUrl();
    }

    private String buildUrl() {
        // The relative path is turned into a full address by the base class's buildAbsoluteUrl.
        return buildAbsoluteUrl("/EasyTaxiResources/referalInfo/");
    }
}
