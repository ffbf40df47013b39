/*
 * Shows a web page in a WebView that is rebuilt on each load: showView, or a subclass, calls
 * loadUrlInNewWebView, which discards the previous WebView, builds a new one with its clients and
 * a JavaScript bridge, appends app parameters to the URL and loads it. The web view client toggles
 * the progress overlay through setLoadingStatus and sends links to other hosts out of the app; a
 * cancel flag makes clients of a discarded WebView ignore late callbacks. createView must run
 * before any load or cleanup, since both use the views it looks up, and teardown destroys the
 * WebView.
 */
package com.garnovan.taxi.android.customer.ux1.uinew.screens.info;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.garnovan.core.lib.utils.DevConstants;
import com.garnovan.core.lib.utils.L;
import com.garnovan.taxi.android.customer.ux1.R;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.TaxiCustomerApplication00;
import com.garnovan.taxi.android.customer.ux1.uinew.AbstractUXScreen;
import com.garnovan.taxi.android.customer.ux1.utils.U;

public class WebViewScreen extends AbstractUXScreen {

    /**
     * Gates the verbose webview and JavaScript logging; static, so it is shared by every screen
     * and the nested clients.
     */
    protected static boolean debugWebView = true;

    protected String jsLogPrefix = "N/A";
    protected String webViewUrl = "http://www.google.com";
    /**
     * When false, showView loads nothing and a subclass must call loadUrlInNewWebView itself.
     */
    protected boolean autoLoadUrlInShow = true;

    /**
     * Built in createView as "[jsLogPrefix] [username]", e.g. "[terms_and_conditions]
     * [<username>]", and handed to the chrome client and the JavaScript bridge so their log lines
     * name the screen and user.
     */
    private String internalLogPrefix;

    private View panelWebViewProgressOverlay;
    private TextView textViewWebViewProgressLabel;
    private ViewGroup panelWebViewParent;
    private WebView webView;

    private LocalWebViewClient webViewClient;
    private LocalWebChromeClient webChromeClient;

    public WebViewScreen(SingletonsHolder singletonsHolder, int layoutId) {
        super(singletonsHolder, layoutId);
    }

    @Override
    protected void createView() {
        super.createView();

        this.panelWebViewParent = (ViewGroup) findById(R.id.panelWebViewParent);
        this.panelWebViewProgressOverlay = findById(R.id.panelWebViewProgressOverlay);
        this.textViewWebViewProgressLabel = (TextView) findById(R.id.textViewWebViewProgressLabel);
        this.textViewWebViewProgressLabel.setText(U.xgetString(R.string.screen_submit_support_ticket__loading_web_page_label));

        // Read after super.createView, so jsLogPrefix must already hold its final value from the
        // subclass constructor; later changes are not picked up.
        this.internalLogPrefix = "[" + this.jsLogPrefix + "] [" + TaxiCustomerApplication00.getSingletonsHolder().preferences.getCustomerUsername() + "]";
    }

    @Override
    public void showView() {
        super.showView();
        if (autoLoadUrlInShow) {
            loadUrlInNewWebView(this.webViewUrl);
        }
    }

    @Override
    public void teardown() {
        super.teardown();
        cleanupWebView();
    }

    @SuppressLint("SetJavaScriptEnabled")
    protected void loadUrlInNewWebView(String url) {

        // ---------------------------------------------------------------------
        // clean existing webview
        // ---------------------------------------------------------------------
        cleanupWebView();

        // ---------------------------------------------------------------------
        // create & setup webview
        // ---------------------------------------------------------------------
        this.webViewClient = new LocalWebViewClient(this);
        // The previous client was marked canceled by cleanupWebView above, so only these new
        // clients react to the page now being loaded.
        this.webChromeClient = new LocalWebChromeClient(this, this.internalLogPrefix);
        this.webView = new WebView(ctx);
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.setWebViewClient(this.webViewClient);
        this.webView.setWebChromeClient(this.webChromeClient);
        // Exposes a JavaScript object named taxiapp whose only method, log, page scripts can call
        // as taxiapp.log(message) to write into the app log under the same prefix as the chrome
        // client.
        this.webView.addJavascriptInterface(new LocalJavascriptInterface(this.internalLogPrefix), "taxiapp");

        // ---------------------------------------------------------------------
        // all right: add webview to main util layout
        // ---------------------------------------------------------------------
        this.panelWebViewParent.removeAllViews();
        this.panelWebViewParent.addView(this.webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.panelWebViewParent.setVisibility(View.VISIBLE);
        // The overlay stays visible until the client's onPageFinished calls
        // setLoadingStatus(false).
        this.panelWebViewProgressOverlay.setVisibility(View.VISIBLE);

        // ---------------------------------------------------------------------
        // add custom parameters into url
        // ---------------------------------------------------------------------
        String params = "app_build=" + U.urlEncode("124")
                + "&app_version=" + U.urlEncode(DevConstants.env_app_version)
                + "&app_lang=" + U.urlEncode(DevConstants.env_app_lang)
                + "&app_distributor_promo_code=" + U.urlEncode("OMG");

        params += "&app_publisher_code=" + U.urlEncode(DevConstants.env_app_publisher_code);

        params += "&platform=android";

        // Chooses the separator by whether a query exists: ".../terms.html" becomes
        // ".../terms.html?app_build=...&platform=android", while ".../page?x=1" becomes
        // ".../page?x=1&app_build=...".
        if (url.indexOf("?") == -1) {
            url = url + "?" + params;
        } else {
            url = url + "&" + params;
        }

        if (debugWebView) {
            L.warn("[webview] ** loadUrl: " + url);
        }

        // ---------------------------------------------------------------------
        // all right: let's go
        // ---------------------------------------------------------------------
        this.webView.clearCache(true);
        // clearCache(true) also drops disk files, so every load fetches the page afresh instead of
        // serving a cached copy.
        this.webView.loadUrl(url);
    }

    /**
     * Also called before the first load, when the WebView and client are still null; the panels
     * are used without checks, so createView must have run.
     */
    protected void cleanupWebView() {
        this.panelWebViewParent.setVisibility(View.INVISIBLE);
        this.panelWebViewProgressOverlay.setVisibility(View.INVISIBLE);
        // The WebView is detached from its parent before destroy, as a WebView should not be
        // destroyed while still attached.
        this.panelWebViewParent.removeAllViews();
        if (this.webView != null) {
            this.webView.destroy();
        }
        if (this.webViewClient != null) {
            // Marks the old client canceled so callbacks still arriving for the destroyed WebView
            // are ignored instead of toggling the overlay or opening links.
            this.webViewClient.setCanceled();
        }
        this.webChromeClient = null;
        this.webViewClient = null;
        this.webView = null;
    }

    void setLoadingStatus(boolean loading) {
        if (debugWebView) {
            L.warn("[js] " + this.internalLogPrefix + " [callback] setLoadingStatus: " + loading);
        }
        if (loading) {
            this.panelWebViewProgressOverlay.setVisibility(View.VISIBLE);
        }
        else {
            this.panelWebViewProgressOverlay.setVisibility(View.GONE);
        }
    }

    protected static String buildAbsoluteUrl(String suffix) {
        if (suffix == null) {
            return null;
        }
        suffix = suffix.trim();
        if (suffix.length() == 0) {
            return null;
        }
        if (suffix.startsWith("/")) {
            // Over https, as the API reaches this server; port 80 there means https's own port.
            return "https://" + DevConstants.env_server_name + (DevConstants.env_server_port == 80 ? "" : ":" + DevConstants.env_server_port) + suffix;
        }
        else {
            return suffix;
        }
    }

    /**
     * Web view client custom implementation.
     */
    static class LocalWebViewClient extends WebViewClient {

        private WebViewScreen parent;
        /**
         * Set once by cleanupWebView and never cleared; after that each callback returns early.
         */
        private boolean isCanceled;

        public LocalWebViewClient(WebViewScreen parent) {
            this.parent = parent;
        }

        void setCanceled() {
            this.isCanceled = true;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (this.isCanceled) {
                // Returning true stops a discarded WebView from loading anything further.
                return true;
            }
            if (debugWebView) {
                L.warn("[webview] shouldOverrideUrlLoading: " + url + " / " + view.getUrl());
            }
            try {
                Uri newUri = Uri.parse(url);
                Uri currentUri = null;

                if (view == null) {
                    L.warn("  ** shouldOverrideUrlLoading: (view == null)", new Throwable());
                }
                else if (view.getUrl() == null) {
                    L.warn("  ** shouldOverrideUrlLoading: (view.getUrl() == null)", new Throwable());
                }
                else {
                    currentUri = Uri.parse(view.getUrl());
                }

                if (newUri != null && newUri.getHost() != null && currentUri != null && currentUri.getHost() != null) {
                    if (newUri.getHost().equals(currentUri.getHost())) {
                        return false;
                    }
                    else {
                        if (debugWebView) {
                            L.warn("[webview] call openDeepLinkOrUrlInBrowser: " + url);
                        }
                        U.openDeepLinkOrUrlInBrowser(url);
                        return true;
                    }
                }
                else {
                    return false;
                }
            }
            catch (Throwable e) {
                L.warn("    ** x in shouldOverrideUrlLoading", e);
            }
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (this.isCanceled) {
                return;
            }
            if (debugWebView) {
                L.warn("[webview] onPageStarted - url: " + url + " / " + view.getUrl());
            }
            super.onPageStarted(view, url, favicon);
            // Every new page, including same-host navigations, brings the progress overlay back.
            this.parent.setLoadingStatus(true);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (this.isCanceled) {
                return;
            }
            if (debugWebView) {
                L.warn("[webview] onPageFinished - url: " + url + " / " + view.getUrl());
            }
            super.onPageFinished(view, url);
            this.parent.setLoadingStatus(false);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Logged before the cancel check, so errors are reported even for a discarded WebView.
            L.warn("    ** webview - onReceivedError");
            if (this.isCanceled) {
                return;
            }
            if (debugWebView) {
                L.warn("[webview] onReceivedError - info: " + errorCode + " / " + description + " / " + failingUrl);
            }
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            if (this.isCanceled) {
                return;
            }
            if (debugWebView) {
                L.warn("[webview] onReceivedSslError - info: " + handler + " / " + error);
            }
            // Delegating to super keeps WebViewClient's default handling of the SSL error, which
            // cancels the load.
            super.onReceivedSslError(view, handler, error);
        }

    }

    /**
     * Custom chrome client implementation.
     */
    static class LocalWebChromeClient extends WebChromeClient {

        private WebViewScreen parent;
        private String internalLogPrefix;

        public LocalWebChromeClient(WebViewScreen parent, String internalLogPrefix) {
            this.parent = parent;
            this.internalLogPrefix = internalLogPrefix;
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            if (debugWebView) {
                L.warn("[js] " + this.internalLogPrefix + " [callback] onReceivedTitle: " + title);
            }
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

    }

    static class LocalJavascriptInterface {

        private String internalLogPrefix;

        public LocalJavascriptInterface(String internalLogPrefix) {
            this.internalLogPrefix = internalLogPrefix;
        }

        /**
         * The annotation is what lets page JavaScript call this method on current Android
         * versions; methods without it are not exposed.
         */
        @JavascriptInterface
        public void log(String message) {
            L.warn("[js] " + this.internalLogPrefix + " [log] " + message);
        }

    }

}
