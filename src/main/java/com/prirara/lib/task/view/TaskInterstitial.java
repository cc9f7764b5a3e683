/*
 * Builds a full-screen Dialog in code: a WebView on the interstitial template, an ad label and a
 * close icon in the top end corner. showTask registers the actuator under
 * TaskUtils.getIntersLocation, starts loading the page and then shows the dialog. The close icon
 * reports the close, asks TaskManager to dismiss its dialog and dismisses this one. Any dismissal
 * clears the TaskConfig showing flag and calls the listener's onClose. recycle destroys the
 * WebView and nulls the field, so showTask must not be called after it.
 */
package com.prirara.lib.task.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.prirara.lib.R;
import com.prirara.lib.task.TaskViewListener;
import com.prirara.lib.task.actuator.TaskActuator;
import com.prirara.lib.task.bean.Task;
import com.prirara.lib.task.config.TaskConfig;
import com.prirara.lib.task.config.TaskManager;
import com.prirara.lib.task.config.WebViewConfigurator;
import com.prirara.lib.task.control.TaskDataManager;
import com.prirara.lib.task.control.TaskEventReporter;
import com.prirara.lib.task.control.TemplateManager;
import com.prirara.lib.task.util.TaskUtils;

/**
 * A full-screen task shown in the interstitial template page, with a close button.
 */
public class TaskInterstitial extends Dialog {

    private final Task task;
    private final TaskActuator handler;
    private final TaskViewListener listener;
    private WebView webView;

    public TaskInterstitial(Activity activity, int layoutType, Task task, TaskActuator handler,
                            final TaskViewListener listener) {
        super(activity, R.style.magic_task_full_dialog);
        this.task = task;
        this.handler = handler;
        this.listener = listener;
        FrameLayout root = new FrameLayout(activity);
        webView = new WebView(activity);
        WebViewConfigurator.getInstance().configure(activity, webView, false, null);
        root.addView(webView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        // layoutType is only passed on to createAdLabel; the banner passes 0 there instead.
        root.addView(TaskManager.getInstance().createAdLabel(activity, layoutType));
        ImageView close = new ImageView(activity);
        close.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The report uses the same interstitial location that showTask registered the
                // actuator under.
                TaskEventReporter.getInstance().reportClose(task, TaskUtils.getIntersLocation());
                TaskManager.getInstance().dismissDialog();
                // dismiss triggers the dismiss listener below, so the showing flag and onClose are
                // handled there, not here.
                dismiss();
            }
        });
        root.addView(close, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        setContentView(root);
        // Runs on every dismissal, whether it comes from the close icon or another path, so
        // cleanup lives in one place.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                TaskConfig.getInstance().setShowing(false);
                if (listener != null) {
                    listener.onClose();
                }
            }
        });
    }

    public void showTask() {
        // The page's data and click calls find the task under the interstitial location.
        String locationType = TaskUtils.getIntersLocation();
        TaskDataManager.getInstance().addTaskLoader(locationType, handler);
        String url = TemplateManager.getInstance().getTemplateUrl(locationType, false);
        if (url != null) {
            webView.loadUrl(url);
        }
        // The page starts loading before the dialog appears; onShow follows show so the listener
        // sees a visible dialog.
        show();
        if (listener != null) {
            listener.onShow();
        }
    }

    /**
     * Safe to call twice: the null check skips the second destroy.
     */
    public void recycle() {
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
    }
}
