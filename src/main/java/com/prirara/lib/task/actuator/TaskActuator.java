/*
 * Base for task actuators: it holds one Task and runs the shared execution path, plus helpers that
 * subclasses chain to open apps, URIs and browsers. executeTask marks the task running, optionally
 * tries a branch through TaskRunManager, then either refreshes data for an already complete task
 * or starts it by stamping the start time, setting RUNNING, updating today's list, registering it
 * for display, storing it as the executing task and sending location and start reports. Its
 * boolean result means the task was already handled, so subclasses continue only on false.
 * commonCheck and checkTargetApp complete tasks whose browser or target package is installed, but
 * only on SDK versions up to M.
 */
package com.prirara.lib.task.actuator;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.prirara.lib.util.Logger;
import com.prirara.lib.task.bean.Task;
import com.prirara.lib.task.bean.TaskBranch;
import com.prirara.lib.task.bean.TaskContent;
import com.prirara.lib.task.config.TaskConfig;
import com.prirara.lib.task.config.TaskManager;
import com.prirara.lib.task.config.TaskRunManager;
import com.prirara.lib.task.control.TaskDataManager;
import com.prirara.lib.task.control.TaskEventReporter;
import com.prirara.lib.task.presenter.TaskDataPresenter;
import com.prirara.lib.task.presenter.TaskDisplayManager;
import com.prirara.lib.task.presenter.TaskReportPresenter;
import com.prirara.lib.task.util.TaskState;
import com.prirara.lib.task.util.TaskUtils;

import java.io.Serializable;

public abstract class TaskActuator implements Serializable {

    public boolean executeTask(Activity activity, boolean isBranch) {
        if (task == null) {
            return false;
        }
        if (Logger.isDebug()) {
            Logger.debug("Task_PeiQiPig executeTask"
                    + ", showLocationType:" + task.getShowLocationType()
                    + " enterType:" + task.getEnterType());
        }
        // The running flag is cleared only at the end of the start path; the branch and
        // already-complete returns leave it set.
        TaskRunManager.getInstance().setTaskRunning(task, true);
        if (isBranch) {
            TaskDataManager manager = TaskDataManager.getInstance();
            boolean branchRun = tryExecuteTask(activity, task, manager);
            if (branchRun) {
                // After a successful branch run the task is closed with false, except for banner
                // pop-window tasks.
                if(!task.isBannerPopWindow()) {
                    TaskManager.getInstance().onTaskClosed(task, false);
                }
                return true;
            }
        }
        TaskManager.getInstance().dismissDialog();
        // Marks interstitial execution, which makes hasBannerTaskData refuse banners until
        // selfOnResume clears the flag.
        if ("sdk_inter".equals(task.getShowLocationType())) {
            TaskConfig.getInstance().setInterstitialExecuting(true);
        }
        // A complete task is not restarted: data is refreshed and true tells subclasses to stop.
        if (TaskUtils.isTaskComplete(task)) {
            if (Logger.isDebug()) {
                Logger.debug("TaskActuator task is complete");
            }
            TaskDataPresenter.getInstance().refreshData(false);
            return true;
        }
        String showLocationType = task.getShowLocationType();
        // Start path: stamp and register the task, store it as the executing task, report location
        // and start, refresh data, then clear the running flag.
        startTask(task);
        TaskDataManager.getInstance().setExecuteTask(task);
        TaskReportPresenter.getInstance().reportLocation(task, showLocationType);
        TaskEventReporter.getInstance().reportStart(task);
        TaskDataPresenter.getInstance().refreshData(false);
        TaskRunManager.getInstance().setTaskRunning(task, false);
        if (Logger.isDebug()) {
            Logger.debug("TaskActuatorstart execute task, locationType:" + showLocationType
                    + " startTime:" + task.getStartTaskTime());
        }
        return false;
    }

    /**
     * Delayed tasks get a new start time only when they are app tasks or the device runs Android O
     * or later; other tasks always get one. For example, a delayed non-app task on API 25 keeps
     * its earlier start time but still becomes RUNNING and is added to display.
     */
    private void startTask(Task task) {
        if (task == null) {
            return;
        }
        if (TaskUtils.isDelayedTask(task)) {
            if(TaskUtils.isAppTask(task) || Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                task.setStartTaskTime(System.currentTimeMillis());
            }
        } else {
            task.setStartTaskTime(System.currentTimeMillis());
        }
        task.setTaskState(TaskState.RUNNING);
        TaskDataManager.getInstance().updateTodayTaskItem(task);
        TaskDisplayManager.getInstance().addTask(task);
    }

    private boolean tryExecuteTask(Activity activity, Task task, TaskDataManager manager) {
        if (task == null) {
            return false;
        }
        // The branch from getTaskBranch is passed on even when null, and runBranch's result is
        // returned unchanged.
        TaskBranch taskBranch = TaskUtils.getTaskBranch(task);
        return TaskRunManager.getInstance().runBranch(activity, task, taskBranch, manager);
    }

    /**
     * Opens the package's launch intent; any exception from startActivity is logged and gives
     * false, and a missing activity or PackageManager also gives false.
     */
    boolean executeAppByPkg(Activity activity, String pkg, String runType) {
        if (Logger.isDebug()) {
            Logger.debug("TaskActuator executeAppByPkg"
                    + " taskId:" + task.getId()
                    + " pkg:" + pkg
                    + " taskType:" + runType);
        }
        if (activity == null) {
            return false;
        }
        PackageManager packageManager = activity.getPackageManager();
        if (packageManager == null) {
            return false;
        }
        Intent intent = packageManager.getLaunchIntentForPackage(pkg);
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            Logger.error(e);
            return false;
        }
        return true;
    }

    /**
     * Both URI helpers return false when no task is set; this one goes through runAppUri, the
     * component-name variant through runUri.
     */
    boolean executeAppByPkgUri(Activity activity, Uri uri, String pkg, String runType) {
        if (task != null) {
            return TaskRunManager.getInstance().runAppUri(activity, task, uri, pkg, runType);
        }
        return false;
    }

    boolean executeAppByComponentName(Activity activity, Uri uri, String pkg, String runType) {
        if (task != null) {
            return TaskRunManager.getInstance().runUri(activity, task, uri, pkg, runType);
        }
        return false;
    }

    /**
     * The browser package comes from content.getBrowser; only a true runBrowserUri result is
     * reported, and a parse or run exception counts as false.
     */
    boolean executeByBrowser(Activity activity, TaskContent content, String runType) {
        if (content == null) {
            return false;
        }
        String pkg = content.getBrowser();
        if (Logger.isDebug()) {
            Logger.debug("TaskActuatorbrowser name:" + pkg);
        }
        String url = TaskUtils.buildUrl(activity, content, content.getWebUrl(), false);
        boolean runFlag = false;
        try {
            Uri uri = Uri.parse(url);
            runFlag = TaskRunManager.getInstance().runBrowserUri(activity, task, uri, pkg, runType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (runFlag) {
            TaskEventReporter.getInstance().reportOpenBrowser(task);
            return true;
        }
        return false;
    }

    /**
     * Last-resort path: it needs a default browser package and records it on the task, where
     * checkBrowserApp later looks for it, then reports and runs the URI. Even if parsing left uri
     * null or runUri threw, the task is still stored as executing and its location reported.
     */
    void executeBySystemBrowser(Activity activity, TaskContent content, String runType) {
        if (content == null || task == null) {
            return;
        }
        String url = TaskUtils.buildUrl(activity, content, content.getWebUrl(), false);
        Uri uri = null;
        try {
            uri = Uri.parse(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String pkgName = TaskUtils.getDefaultBrowser(activity);
        if (TextUtils.isEmpty(pkgName)) {
            return;
        }
        task.setOpenBrowserPkg(pkgName);
        TaskEventReporter.getInstance().reportOpenSystemBrowser(task);
        try {
            TaskRunManager.getInstance().runUri(activity, task, uri, pkgName, runType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        TaskDataManager.getInstance().setExecuteTask(task);
        TaskReportPresenter.getInstance().reportLocation(task, task.getShowLocationType());
    }

    boolean executeByWebView(Activity activity, TaskContent content, String runType) {
        return TaskRunManager.getInstance().runWebView(activity, task, content, runType);
    }

    /**
     * Logs in debug builds when no task is set, then returns the field as it is, possibly null.
     */
    public Task getTask() {
        if (task == null) {
            if (Logger.isDebug()) {
                Logger.debug("TaskActuator task is null");
            }
        }
        return task;
    }

    public void setTask(Task task) {
        this.task = task;
    }

    /**
     * True for any SDK above M (API 23); callers treat true as a reason to skip the
     * installed-package checks.
     */
    boolean checkHigherVersion() {
        int version = Build.VERSION.SDK_INT;
        if (version > Build.VERSION_CODES.M) {
            return true;
        }
        return false;
    }

    /**
     * Completes an app task when its target package is installed and its reward has not been
     * shown; a null context or a non-app task does nothing.
     */
    void checkTargetApp(Context context) {
        if(context == null) {
            return;
        }
        if (TaskUtils.isAppTask(task)) {
            //check is installed
            boolean installed = TaskUtils.isPackageInstalled(context, TaskUtils.getTargetPkg(task));
            if (installed) {
                if(!TaskUtils.isRewardShown(task)) {
                    TaskManager.getInstance().completeTask(getTask());
                }
            }
        }
    }

    /**
     * Returns true whenever the recorded browser package is installed, which ends commonCheck
     * before the target-app check; completion happens only if no reward was shown.
     */
    private boolean checkBrowserApp(Context context, Task task) {
        if (task == null) {
            return false;
        }
        String pkg = task.getOpenBrowserPkg();
        if(Logger.isDebug()) {
            Logger.debug("check browser pkgName:" + pkg);
        }
        boolean installed = TaskUtils.isPackageInstalled(context, pkg);
        if (installed) {
            if(!TaskUtils.isRewardShown(task)) {
                TaskManager.getInstance().completeTask(task);
            }
            return true;
        }
        return false;
    }

    /**
     * Order is version gate, then browser check, then target-app check; an installed browser
     * package ends the check.
     */
    void commonCheck(Context context) {
        if(task == null) {
            return;
        }
        boolean higherVersion = checkHigherVersion();
        if(higherVersion) {
            return;
        }
        if(checkBrowserApp(context, task)) {
            return;
        }
        checkTargetApp(context);
    }

    /**
     * Does nothing by default; AppTaskActuator overrides it and calls it first.
     */
    public void checkTask(Context context) {

    }

    static final String TAG = "TaskActuator";

    /**
     * The one task this actuator works on; set by setTask and read by every helper, several of
     * which return false or do nothing when it is null.
     */
    private Task task;
}
