/*
 * Sends each JavaScript prompt() call from the page to JsBridge and returns its answer to the
 * page, and shows page titles, shortened if long, in an optional TextView. Progress changes are
 * only logged.
 */
package com.prirara.lib.task.config;

import android.app.Activity;
import android.text.TextUtils;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import com.prirara.lib.util.Logger;
import com.prirara.lib.base.bridge.JsBridge;

class WebChromeHandler extends WebChromeClient {
    final WebViewConfigurator configurator;
    final Activity activity;
    final TextView titleView;

    WebChromeHandler(WebViewConfigurator configurator, Activity activity, TextView titleView) {
        this.configurator = configurator;
        this.activity = activity;
        this.titleView = titleView;
    }

    /**
     * Every prompt is consumed: returning true means no native dialog is shown. The bridge's
     * string confirms the result, and any exception cancels it so the page's prompt() call still
     * returns.
     */
    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        try {
            if (Logger.isDebug()) Logger.debug("task web onJsPrompt:" + url);
            String res = JsBridge.handleJsPrompt(activity, view, message);
            result.confirm(res);
        } catch (Exception e) {
            e.printStackTrace();
            result.cancel();
        }

        return true;
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        if (Logger.isDebug()) Logger.debug("task web onReceivedTitle");
        if (titleView != null) {
            // Titles longer than 13 characters keep their first 13 plus "...", so a 20-character
            // title becomes 16 characters. A null or empty title is set unchanged.
            if (!TextUtils.isEmpty(title) && title.length() > 13) {
                title = title.substring(0, 13) + "...";
            }
            titleView.setText(title);
        }

        // The parent receives the possibly shortened title, because title was reassigned above.
        super.onReceivedTitle(view, title);
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (Logger.isDebug()) Logger.debug("task web onProgressChanged: progress:" + newProgress + " url:" + view.getUrl());
        super.onProgressChanged(view, newProgress);
    }
}
