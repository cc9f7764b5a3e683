/*
 * Logs page-load events and passes the WebView to JsBridge after each page finishes loading. Every
 * navigation is loaded explicitly into the same view.
 */
package com.prirara.lib.task.config;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.prirara.lib.util.Logger;
import com.prirara.lib.base.bridge.JsBridge;

class WebPageClient extends WebViewClient {
    final WebViewConfigurator configurator;

    WebPageClient(WebViewConfigurator configurator) {
        this.configurator = configurator;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (Logger.isDebug()) Logger.debug("TaskWebActivityManager onPageStarted:" + url);

    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Runs after the parent callback, once per finished page, so the bridge sees each newly
        // loaded document.
        JsBridge.onPageFinished(view);
        if (Logger.isDebug()) Logger.debug("task web onPageFinished:" + url);
    }


    /**
     * The URL is loaded into this same WebView through loadUrl, and the return value still comes
     * from the default implementation.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (view != null) {
            if (Logger.isDebug()) Logger.debug("task web shouldOverrideUrlLoading:" + url);
            view.loadUrl(url);
        }
        return super.shouldOverrideUrlLoading(view, url);
    }

}
