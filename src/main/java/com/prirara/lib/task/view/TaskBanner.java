/*
 * Holds a full-size WebView with the ad label stacked above it, and loads the task template for
 * one location when showTask is called. showTask first registers the actuator with TaskDataManager
 * under that location and only then loads the page, so the page's calls always find a registered
 * task.
 */
package com.prirara.lib.task.view;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.prirara.lib.task.TaskViewListener;
import com.prirara.lib.task.actuator.TaskActuator;
import com.prirara.lib.task.config.TaskManager;
import com.prirara.lib.task.config.WebViewConfigurator;
import com.prirara.lib.task.control.TaskDataManager;
import com.prirara.lib.task.control.TemplateManager;

/**
 * A task shown in the template page named after its location; a click on the page runs it
 * through startExcuteTask.
 */
public class TaskBanner extends FrameLayout {

    private final TaskActuator handler;
    private final TaskViewListener listener;
    private final String locationType;
    private final WebView webView;

    /**
     * The type argument is never read; every banner made through this constructor uses the
     * location "sdk_banner".
     */
    public TaskBanner(Activity activity, TaskActuator handler, int type, TaskViewListener listener) {
        this(activity, handler, listener, "sdk_banner");
    }

    /**
     * Subclasses choose another location here; TaskNative passes "sdk_native".
     */
    TaskBanner(Activity activity, TaskActuator handler, TaskViewListener listener, String locationType) {
        super(activity);
        this.handler = handler;
        this.listener = listener;
        this.locationType = locationType;
        webView = new WebView(activity);
        WebViewConfigurator.getInstance().configure(activity, webView, false, null);
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Added after the WebView, so the FrameLayout draws the label over the page.
        addView(TaskManager.getInstance().createAdLabel(activity, 0));
    }

    public void showTask() {
        // The page's data and click calls find the task under this location.
        TaskDataManager.getInstance().addTaskLoader(locationType, handler);
        String url = TemplateManager.getInstance().getTemplateUrl(locationType, false);
        if (url != null) {
            webView.loadUrl(url);
        }
        // onShow fires even when no template URL was found and nothing was loaded.
        if (listener != null) {
            listener.onShow();
        }
    }
}
