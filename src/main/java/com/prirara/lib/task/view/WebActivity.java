package com.prirara.lib.task.view;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.prirara.lib.task.config.TaskConfig;
import com.prirara.lib.task.config.TaskManager;
import com.prirara.lib.task.config.TaskRunManager;
import com.prirara.lib.task.config.WebViewConfigurator;
import com.prirara.lib.task.control.TaskEventReporter;
import com.prirara.lib.task.control.TemplateManager;

/**
 * Shows the offer-wall list ("taskListKey" true) or the task detail page from the downloaded
 * template; the pages talk to OfferModule through JsBridge.
 */
public class WebActivity extends Activity {

    /** Set once the list has been reported for this activity. */
    public boolean isBack;
    /** Set while the page shows its rules. */
    public boolean showRule;

    private boolean isList;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isList = getIntent().getBooleanExtra("taskListKey", false);
        TaskManager.getInstance().fixScreenOrientation(this);
        webView = new WebView(this);
        setContentView(webView);
        WebViewConfigurator.getInstance().configure(this, webView, false, null);
        if (isList) {
            TaskConfig.getInstance().setTaskListShowing(true);
        }
        loadPage();
    }

    /** Turns this page into the task list. */
    public void showTaskList() {
        isList = true;
        TaskRunManager.getInstance().setDetailShowing(false);
        TaskConfig.getInstance().setTaskListShowing(true);
        loadPage();
    }

    private void loadPage() {
        String url = TemplateManager.getInstance().getTemplateUrl(null, !isList);
        if (url == null) {
            finish();
            return;
        }
        webView.loadUrl(url);
    }

    @Override
    public void finish() {
        if (isList) {
            TaskEventReporter.getInstance().reportListClose();
            TaskConfig.getInstance().setTaskListShowing(false);
        } else {
            TaskRunManager.getInstance().setDetailShowing(false);
        }
        super.finish();
    }

    @Override
    public void onBackPressed() {
        if (showRule) {
            showRule = false;
            if (webView.canGoBack()) {
                webView.goBack();
                return;
            }
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }
}
