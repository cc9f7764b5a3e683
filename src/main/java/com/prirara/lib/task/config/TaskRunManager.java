/*
 * A single shared instance holds the run flags of the task pages and starts the activities that
 * carry a task out. Every run method ends in `start`, which turns any exception from
 * `startActivity` into `false`, so callers get one boolean for both rejected input and a failed
 * launch. `runBranch` stores the task's location in `TaskSettings` and `TaskConfig` and raises the
 * detail flags before it opens `WebActivity`. The other run methods build `ACTION_VIEW` intents
 * from a URI, with `runUri`, `runBrowserUri` and `runWebView` all passing through `runAppUri`. The
 * page flags are set here and read or cleared by callers through the getters and setters.
 */
package com.prirara.lib.task.config;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.prirara.lib.util.Logger;
import com.prirara.lib.task.bean.Task;
import com.prirara.lib.task.bean.TaskBranch;
import com.prirara.lib.task.bean.TaskContent;
import com.prirara.lib.task.control.TaskDataManager;
import com.prirara.lib.task.control.TaskEventReporter;
import com.prirara.lib.task.control.TaskSettings;
import com.prirara.lib.task.presenter.TaskDataPresenter;
import com.prirara.lib.task.util.TaskUtils;
import com.prirara.lib.task.view.WebActivity;

/**
 * Run state of the tasks and the intents that start them.
 */
public class TaskRunManager {

    /**
     * Created eagerly when the class loads, so `getInstance` never returns null.
     */
    private static final TaskRunManager instance = new TaskRunManager();

    private boolean markExecute;
    private boolean launching;
    private boolean running;
    private boolean detailShowing;
    private boolean bannerRuleShowing;
    private boolean bannerRuleExecuting;

    private TaskRunManager() {
    }

    public static TaskRunManager getInstance() {
        return instance;
    }

    public void setMarkExecute(boolean markExecute) {
        this.markExecute = markExecute;
    }

    public void setLaunching(boolean launching) {
        this.launching = launching;
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * `bannerRuleExecuting` is only ever raised here and is lowered only through
     * `setBannerRuleExecuting`. `task` is read only when `running` is true, because the `&&` stops
     * early, so a null task is accepted when clearing the flag.
     */
    public void setTaskRunning(Task task, boolean running) {
        this.running = running;
        if (running && "sdk_banner".equals(task.getShowLocationType())) {
            bannerRuleExecuting = true;
        }
    }

    /**
     * Opens the detail page for a branch that shows one; the page finds the task's actuator under
     * the task's location.
     */
    public boolean runBranch(Activity activity, Task task, TaskBranch branch, TaskDataManager manager) {
        // A null activity or branch, or a branch without a detail page, returns false before any
        // setting or flag changes.
        if (activity == null || branch == null || !branch.isShowDetail()) {
            return false;
        }
        String locationType = task.getShowLocationType();
        // The location is written to the stored settings and to `TaskConfig` before the activity
        // starts, so both hold it by the time the page is created.
        TaskSettings.getInstance().putSetting("detailLocationTypeKey", locationType);
        TaskConfig.getInstance().setDetailLocationType(locationType);
        TaskDataPresenter.getInstance().setDetailLoading(true);
        TaskEventReporter.getInstance().reportDetail(task);
        detailShowing = true;
        if ("sdk_banner".equals(locationType)) {
            bannerRuleShowing = true;
        }
        return start(activity, new Intent(activity, WebActivity.class));
    }

    public boolean runAppUri(Activity activity, Task task, Uri uri, String pkg, String runType) {
        if (activity == null || uri == null) {
            return false;
        }
        // With a package set, only that app may handle the URI. With a null or empty package, the
        // system picks the handler.
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (!TextUtils.isEmpty(pkg)) {
            intent.setPackage(pkg);
        }
        return start(activity, intent);
    }

    public boolean runUri(Activity activity, Task task, Uri uri, String pkg, String runType) {
        return runAppUri(activity, task, uri, pkg, runType);
    }

    /**
     * Unlike `runAppUri`, an empty package returns false and starts nothing.
     */
    public boolean runBrowserUri(Activity activity, Task task, Uri uri, String pkg, String runType) {
        return !TextUtils.isEmpty(pkg) && runAppUri(activity, task, uri, pkg, runType);
    }

    public boolean runWebView(Activity activity, Task task, TaskContent content, String runType) {
        if (content == null) {
            return false;
        }
        // An empty built URL, or a failed start, returns false. The open-web event is reported
        // only after the view intent started. No package is passed, so the system chooses the
        // viewer.
        String url = TaskUtils.buildUrl(activity, content, content.getWebUrl(), false);
        if (TextUtils.isEmpty(url) || !runAppUri(activity, task, Uri.parse(url), null, runType)) {
            return false;
        }
        TaskEventReporter.getInstance().reportOpenWeb(task);
        return true;
    }

    /**
     * Exceptions such as `ActivityNotFoundException`, thrown when no app handles the intent, are
     * logged and reported as false.
     */
    private boolean start(Activity activity, Intent intent) {
        try {
            activity.startActivity(intent);
            return true;
        } catch (Exception e) {
            Logger.error(e);
            return false;
        }
    }

    public boolean isDetailShowing() {
        return detailShowing;
    }

    public void setDetailShowing(boolean detailShowing) {
        this.detailShowing = detailShowing;
    }

    public boolean isBannerRuleShowing() {
        return bannerRuleShowing;
    }

    public void setBannerRuleShowing(boolean bannerRuleShowing) {
        this.bannerRuleShowing = bannerRuleShowing;
    }

    public boolean isBannerRuleExecuting() {
        return bannerRuleExecuting;
    }

    public void setBannerRuleExecuting(boolean bannerRuleExecuting) {
        this.bannerRuleExecuting = bannerRuleExecuting;
    }
}
