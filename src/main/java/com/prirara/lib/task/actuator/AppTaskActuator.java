/*
 * Executes app-type tasks: after the base actuator's branch handling, it tries to launch the
 * target app, then to open the target package by URI, then the app store, then the content's
 * browser and finally the system browser. executeTask returns true only when the base class
 * reports the task handled; after dispatching it returns false whatever the outcome. checkTask
 * returns at once on SDK versions above M and otherwise completes the task if its target package
 * is installed and no reward was shown.
 */
package com.prirara.lib.task.actuator;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.prirara.lib.util.Logger;
import com.prirara.lib.task.bean.Task;
import com.prirara.lib.task.bean.TaskBranch;
import com.prirara.lib.task.bean.TaskContent;
import com.prirara.lib.task.control.TaskDataManager;
import com.prirara.lib.task.control.TaskEventReporter;
import com.prirara.lib.task.util.TaskUtils;
import com.prirara.lib.plugin.ActivityHolder;
import com.prirara.lib.task.view.WebActivity;

import java.io.Serializable;

public class AppTaskActuator extends TaskActuator implements Serializable {

    /**
     * Returns true only when the task's branch verifies by app, its target package equals the
     * package of ActivityHolder.activity, it is shown at "sdk_native" and its branch has the
     * detail flag; a WebActivity passed in is then finished. tryOpenApp treats true as a reason
     * not to launch, so the chain moves to the URI step instead of launching the host app itself.
     */
    private boolean isOwnPackageTask(Activity activity) {
        Task task = getTask();
        if (task == null) {
            return false;
        }
        if (ActivityHolder.activity == null) {
            return false;
        }
        TaskBranch taskBranch = TaskUtils.getTaskBranch(task);
        if (taskBranch == null) {
            return false;
        }
        if (!taskBranch.isVerificationByApp()) {
            return false;
        }
        // The package comes from ActivityHolder.activity, not from the activity argument, which is
        // used only to be finished when it is a WebActivity.
        String pkgName = ActivityHolder.activity.getPackageName();
        String targetPkg = TaskUtils.getTargetPkg(getTask());
        if (!TextUtils.isEmpty(pkgName) && pkgName.equals(targetPkg)) {
            if ("sdk_native".equals(task.getShowLocationType())) {
                if (taskBranch.isShowDetail()) {
                    try {
                        if (activity != null && activity instanceof WebActivity) {
                            activity.finish();
                        }
                        // If finish throws, the exception is printed and the method falls through
                        // to return false.
                        return true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            return false;
        }
        return false;
    }

    @Override
    public boolean executeTask(Activity activity, boolean isBranch) {
        // True from the base class means a branch consumed the task or it was already complete;
        // only then does this method return true.
        boolean handled = super.executeTask(activity, isBranch);
        if (handled) {
            return true;
        }
        Task task = getTask();
        if (task == null) {
            return false;
        }
        TaskContent content = task.getTaskContent();
        if (content == null || activity == null) {
            return false;
        }
        if (Logger.isDebug()) {
            Logger.debug("TaskActuator app executeTask, taskId:" + task.getId()
                    + " taskType:" + content.getTaskType());
        }
        String runType = "app";
        // The result of dispatchTask is not returned, so the caller gets false whichever step
        // opened something.
        dispatchTask(activity, task, content, runType);
        return false;
    }

    /**
     * Fallback chain: direct launch by target id, then a URI into the target package, then the app
     * store, then the content's browser, then the system default browser. Each step runs only if
     * the one before it returned false. setInstallTask runs only after the direct launch fails.
     */
    private void dispatchTask(Activity activity, Task task, TaskContent content, String runType) {
        if (tryOpenApp(activity, content, runType)) {
            TaskEventReporter.getInstance().reportRunning(task);
            return;
        }
        // The install-task mark stays in place even if every later step fails.
        TaskDataManager.getInstance().setInstallTask(task);
        if (tryOpenUri(activity, task, content, runType)) {
            TaskEventReporter.getInstance().reportOpenTarget(task);
            return;
        }
        if (tryOpenAppStore(activity, task, content, runType)) {
            TaskEventReporter.getInstance().reportOpenTarget(task);
            return;
        }
        if (executeByBrowser(activity, content, runType)) {
            return;
        }
        // Final step; its outcome is not checked.
        executeBySystemBrowser(activity, content, runType);
    }

    private boolean tryOpenApp(Activity activity, TaskContent content, String runType) {
        // Uses getTargetId as the package to launch; an invalid id, or the own-package case, sends
        // the chain to the next step.
        String targetPkg = content.getTargetId();
        if (TaskUtils.isValidString(targetPkg)) {
            boolean isOwn = isOwnPackageTask(activity);
            if (isOwn) {
                return false;
            }
            return executeAppByPkg(activity, targetPkg, runType);
        }
        return false;
    }

    private boolean tryOpenUri(Activity activity, Task task, TaskContent content, String runType) {
        String targetPkg = content.getTargetPkgName();
        if (!TaskUtils.isValidString(targetPkg)) {
            return false;
        }
        // Built from getUri with false, whereas the store step builds from getAppStoreUri with
        // true.
        String url = TaskUtils.buildUrl(activity, content, content.getUri(), false);
        Uri uri = null;
        try {
            uri = Uri.parse(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (uri != null) {
            return openAppUri(activity, task, uri, targetPkg, runType);
        }
        return false;
    }

    private boolean tryOpenAppStore(Activity activity, Task task, TaskContent content, String runType) {
        String targetPkg = content.getAppStore();
        if (!TaskUtils.isValidString(targetPkg)) {
            return false;
        }
        // The package here is the app-store value from the content, so openAppUri targets the
        // store app rather than the task's target package.
        String url = TaskUtils.buildUrl(activity, content, content.getAppStoreUri(), true);
        Uri uri = null;
        try {
            uri = Uri.parse(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (uri != null) {
            return openAppUri(activity, task, uri, targetPkg, runType);
        }
        return false;
    }

    private boolean openAppUri(Activity activity, Task task, Uri uri, String pkg, String runType) {
        // For the "googleplay_search" feature the URI is ignored and the package's launch intent
        // is used; any other feature opens the URI aimed at the package through TaskRunManager.
        if ("googleplay_search".equals(task.getTaskContent().getTargetFeature())) {
            return executeAppByPkg(activity, pkg, runType);
        }
        return executeAppByPkgUri(activity, uri, pkg, runType);
    }

    @Override
    public void checkTask(Context context) {
        super.checkTask(context);
        if (getTask() == null) {
            return;
        }
        // On SDK versions above M the check stops here, so installed packages are never checked
        // there.
        if (checkHigherVersion()) {
            return;
        }
        checkTargetApp(context);
    }

}
