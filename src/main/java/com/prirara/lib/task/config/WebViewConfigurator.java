/*
 * Applies one fixed setup to a WebView. It hides scrollbars, turns JavaScript on and DOM storage
 * off, chooses the cache mode and user agent from an online flag, and then attaches a page client
 * and a chrome handler. The single shared instance holds no state, so each configure call builds
 * fresh clients bound to the given activity and title view.
 */
package com.prirara.lib.task.config;

import android.app.Activity;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.prirara.lib.util.DeviceUtil;

/**
 * 配置webview抽出放到该类中处理
 */
public class WebViewConfigurator {

    private static final WebViewConfigurator instance = new WebViewConfigurator();

    private WebViewConfigurator() {

    }

    public static WebViewConfigurator getInstance() {
        return instance;
    }

    public void configure(final Activity activity, WebView webView, boolean isOnline, TextView titleView) {
        // A null view leaves everything untouched. Otherwise the settings are applied before both
        // clients are attached.
        if (webView == null) return;
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setScrollContainer(false);

        configureSettings(activity, webView, isOnline);

        bindPageClient(webView);

        bindChromeClient(activity, webView, titleView);
    }

    private void configureSettings(Activity activity, WebView webView, boolean isOnline) {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(false);

        // Offline mode reads only from the cache, so pages that are not already cached do not load
        // from the network.
        if (isOnline)
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        else
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ONLY);

        // Offline pages get a replaced user agent, "ua" followed by "device_pad" or "device_phone"
        // depending on DeviceUtil.isPad, for example "uadevice_phone". Online pages keep the
        // default user agent.
        if (!isOnline) {
            String deviceUA = DeviceUtil.isPad(activity) ? "device_pad" : "device_phone";
            String ua = "ua" + deviceUA;
            webSettings.setUserAgentString(ua);
        }
    }

    private void bindPageClient(WebView webView) {
        webView.setWebViewClient(new WebPageClient(this));
    }

    private void bindChromeClient(Activity activity, WebView webView, TextView titleView) {
        webView.setWebChromeClient(new WebChromeHandler(this, activity, titleView));
    }
}
