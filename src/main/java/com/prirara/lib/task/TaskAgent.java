/*
 * Static entry point that host code calls to initialize, query, show and execute tasks, forwarding
 * nearly every call to singleton managers, presenters and reporters. Most query and lifecycle
 * methods return early, or return false, when TaskUtils.isEnabled() is false; the setters, the
 * show methods, the view getters and statisticalWindowEvent skip that check. The banner, native
 * and interstitial queries go through hasData(int, boolean, String), which refreshes coins before
 * asking TaskConfig and requests a today-task update when nothing is found. Two static flags hold
 * state: isInit lets only the first enabled initData call start loading, and showHomeInter makes
 * the next banner query after a home interstitial fail. selfOnResume clears most running and
 * showing flags before settling rewards and resuming display.
 */
package com.prirara.lib.task;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.prirara.lib.util.Logger;
import com.prirara.lib.plugin.ActivityHolder;
import com.prirara.lib.plugin.PrivacyState;
import com.prirara.lib.TaskActiveListener;
import com.prirara.lib.task.bean.Task;
import com.prirara.lib.task.config.CoinManager;
import com.prirara.lib.task.config.TaskConfig;
import com.prirara.lib.task.config.TaskDisplayGate;
import com.prirara.lib.task.config.TaskJsonBuilder;
import com.prirara.lib.task.config.TaskManager;
import com.prirara.lib.task.config.TaskRunManager;
import com.prirara.lib.task.control.TaskDataManager;
import com.prirara.lib.task.control.TaskEventReporter;
import com.prirara.lib.task.presenter.OfferModule;
import com.prirara.lib.task.presenter.TaskDataPresenter;
import com.prirara.lib.task.presenter.TaskDisplayManager;
import com.prirara.lib.task.util.TaskUtils;
import com.prirara.lib.task.view.TaskShowMsg;

public class TaskAgent {

    /**
     * isInit is set before InitTask is submitted and is never cleared in this class, so later
     * calls do nothing; the context argument is not used.
     */
    public static void initData(Context context) {
        if (!TaskUtils.isEnabled()) {
            return;
        }
        if (!isInit) {
            isInit = true;
            TaskDataPresenter.execute(new InitTask());
        }
    }

    /**
     * Refreshes coins first, then asks TaskConfig; on a miss it asks TaskDataManager to update
     * today's tasks before returning false. The debug log prints PrivacyState.serviceTaskType, not
     * the serviceTaskType argument.
     */
    public static boolean hasData(int serviceTaskType, boolean firstInit, String locationType) {
        if (!TaskUtils.isEnabled()) {
            return false;
        }
        CoinManager.getInstance().refreshCoins();
        boolean hasTask = TaskConfig.getInstance().hasTask(serviceTaskType, firstInit, locationType);
        if (!hasTask) {
            TaskDataManager.getInstance().updateTodayTask();
        }
        if(Logger.isDebug()) {
            Logger.debug("task hasTask:" + hasTask + " locationType:" + locationType
                    + " serviceTaskType:" + PrivacyState.serviceTaskType);
        }
        return hasTask;
    }

    public static boolean hasData(String id) {
        // The gate is hasData with type 0, no first init and location "all"; even when that
        // passes, an id that getTaskById cannot resolve gives false.
        if (!hasData(0, false, "all")) {
            return false;
        }
        Task task = TaskDataManager.getInstance().getTaskById(id);
        return task != null;
    }

    public static void executeTask(Activity activity, String locationType, String taskDataInfo) {
        if (!TaskUtils.isEnabled()) {
            return;
        }
        OfferModule.executeTask(activity, locationType, taskDataInfo);
    }

    public static void statisticalEvent(TaskEvent event, String locationType) {
        if (!TaskUtils.isEnabled()) {
            return;
        }
        // The locationType argument is used as a task id here; events for unknown ids are dropped,
        // and both reports pass the location "all".
        Task task = TaskDataManager.getInstance().getTaskById(locationType);
        if (task != null) {
            if (TaskEvent.CLOSE.equals(event)) {
                TaskEventReporter.getInstance().reportClose(task, "all");
            } else if (TaskEvent.SHOW.equals(event)) {
                TaskEventReporter.getInstance().reportShow(task, "all");
            }
        }
    }

    public static void showTaskByDialog(Activity activity, int poolId, String showLocation) {
        // Defaults the pop type to "popwindow".
        showTaskByDialog(activity, poolId, showLocation, "popwindow");
    }

    public static void showTaskByDialog(Activity activity, int poolId, String showLocation, String popType) {
        // The pool id is translated into a location type through TaskJsonBuilder before showing;
        // the last showPopWindow argument is always null from here.
        String locationType = TaskJsonBuilder.getInstance().getShowLocation(poolId);
        TaskManager.getInstance().showPopWindow(activity, locationType, showLocation, popType, null);
    }

    public static void showTaskList(Activity activity, int poolId, String showLocation) {
        String locationType = TaskJsonBuilder.getInstance().getShowLocation(poolId);
        TaskManager.getInstance().showTaskList(activity, locationType, showLocation);
    }

    /**
     * Banner, native and interstitial views are built on ActivityHolder.activity, not on an
     * activity passed in by the caller.
     */
    public static View getTaskBannerView(int posId, TaskViewListener listener) {
        Activity activity = ActivityHolder.activity;
        return TaskManager.getInstance().createBannerView(activity, posId, listener);
    }

    public static View getTaskNativeView(TaskViewListener listener) {
        Activity activity = ActivityHolder.activity;
        return TaskManager.getInstance().createNativeView(activity, listener);
    }

    public static void showTaskInterstitialView(String showLocation, TaskViewListener listener) {
        Activity activity = ActivityHolder.activity;
        // A "home" location sets showHomeInter, which makes the next hasBannerTaskData call that
        // reaches that check return false.
        if ("home".equals(showLocation)) {
            showHomeInter = true;
        }
        TaskManager.getInstance().showInterstitial(activity, showLocation, listener);
    }

    /**
     * Refuses the banner while any other surface is busy, checked in this order: native showing,
     * detail showing, pending home interstitial, interstitial executing, banner rule showing,
     * banner rule executing, task list showing. Only when all pass does it look up the type for
     * "sdk_banner" and call hasData.
     */
    public static boolean hasBannerTaskData() {
        if (!TaskUtils.isEnabled()) {
            return false;
        }
        if(TaskConfig.getInstance().isNativeShowing()) {
            if(Logger.isDebug()) {
                Logger.debug("task hasTask banner false,showing native");
            }
            return false;
        }
        if(TaskRunManager.getInstance().isDetailShowing()) {
            if(Logger.isDebug()) {
                Logger.debug("task hasTask banner false,showIngDetailIng");
            }
            return false;
        }
        // The flag is cleared only when this check is reached, so a refusal by the native or
        // detail check leaves it set for a later call.
        if(showHomeInter) {
            showHomeInter = false;
            if(Logger.isDebug()) {
                Logger.debug("task hasTask banner false, showing home interstitial");
            }
            return false;
        }
        if(TaskConfig.getInstance().isInterstitialExecuting()) {
            if(Logger.isDebug()) {
                Logger.debug("task hasTask banner false, execute interstitial");
            }
            return false;
        }
        if(TaskRunManager.getInstance().isBannerRuleShowing()) {
            if(Logger.isDebug()) {
                Logger.debug("task hasTask banner false,showing showBannerRule");
            }
            return false;
        }
        if(TaskRunManager.getInstance().isBannerRuleExecuting()) {
            if(Logger.isDebug()) {
                Logger.debug("task hasTask banner false,executeIng showBannerRule");
            }
            return false;
        }
        if (TaskConfig.getInstance().isTaskListShowing()) {
            if(Logger.isDebug()) {
                Logger.debug("task hasTask banner false,showTaskListIng");
            }
            return false;
        }
        int serviceTaskType = TaskDataManager.getInstance().getTaskTypeByLocation("sdk_banner");
        boolean hasTask = hasData(serviceTaskType, false, "sdk_banner");
        if(Logger.isDebug()) {
            Logger.debug("task hasTask:" + hasTask + ",locationType banner");
        }
        return hasTask;
    }

    /**
     * Unlike the banner query, the native and interstitial queries apply no busy checks before
     * hasData.
     */
    public static boolean hasNativeTaskData() {
        if (!TaskUtils.isEnabled()) {
            return false;
        }
        int serviceTaskType = TaskDataManager.getInstance().getTaskTypeByLocation("sdk_native");
        boolean hasTask = hasData(serviceTaskType, false, "sdk_native");
        if(Logger.isDebug()) {
            Logger.debug("task hasTask:" + hasTask
                    +",locationType:native");
        }
        return hasTask;
    }

    public static boolean hasInterstitialTaskData() {
        if (!TaskUtils.isEnabled()) {
            return false;
        }
        int serviceTaskType = TaskDataManager.getInstance().getTaskTypeByLocation("sdk_inter");
        boolean hasTask = hasData(serviceTaskType, false, "sdk_inter");
        if(Logger.isDebug()) {
            Logger.debug("task hasTask:" + hasTask
                    + ",locationType:interstitial");
        }
        return hasTask;
    }

    public static void statisticalWindowEvent(String showLocation) {
        // Reports entry to a show location even when the feature is disabled, since there is no
        // isEnabled check.
        TaskEventReporter.getInstance().reportEnterShow(showLocation);
    }

    public static void setCoinUnit(String unit) {
        CoinManager.getInstance().setCoinUnit(unit);
    }

    public static void setCoinCurrency(float currency) {
        CoinManager.getInstance().setCoinCurrency(currency);
    }

    public static void setOfferNotShowCoins() {
        // Always passes true; nothing in this class passes false.
        TaskConfig.getInstance().setOfferNotShowCoins(true);
    }

    public static void setRewardsIcon(String rewardsIcon) {
        CoinManager.getInstance().setRewardsIcon(rewardsIcon);
    }

    public static void setRewardsCount(int rewardsCount) {
        CoinManager.getInstance().setRewardsCount(rewardsCount);
    }

    public static void isOpenRemindDialog(boolean flag) {
        // Sets the remind-dialog flag to the given value; it returns nothing.
        TaskConfig.getInstance().setRemindDialogOpen(flag);
    }

    public static void setRewardsListener(RewardListener listener) {
        TaskConfig.getInstance().setRewardsListener(listener);
    }

    public static void setTaskActiveListener(TaskActiveListener taskActiveListener) {
        TaskConfig.getInstance().setTaskActiveListener(taskActiveListener);
    }

    public static void setRewards(String productName, String productIcon
            , String price, int comment, float fiveStars) {
        TaskConfig.getInstance().setRewards(productName, productIcon, price, comment, fiveStars);
    }

    public static void setTaskListHead(String icon, String invite, String loadLottie) {
        TaskConfig.getInstance().setTaskListHead(icon, invite, loadLottie);
    }

    public static void setTaskFinished(String trackUrl, boolean complete) {
        if(Logger.isDebug()) {
            Logger.debug("complete task:" + trackUrl);
        }
        // The complete flag is passed through as given, so a false value still reaches TaskConfig
        // with the track URL.
        TaskConfig.getInstance().setTaskFinished(trackUrl, complete);
    }

    public static void onRestart() {
        if (!TaskUtils.isEnabled()) {
            return;
        }
        if (Logger.isDebug()) {
            Logger.debug("Task_PeiQiPig task share onRestart");
        }
        // The task-list flag is cleared only while TaskConfig reports a restart, and the restart
        // state is ended in the same step.
        if (TaskConfig.getInstance().isRestarting()) {
            TaskConfig.getInstance().setTaskListShowing(false);
            TaskConfig.getInstance().setRestarting(false);
        }
    }

    /**
     * Clears the interstitial, task-list, detail and banner-rule flags that hasBannerTaskData
     * checks; the native-showing flag and showHomeInter are left unchanged. The dialog is
     * dismissed and the display refreshed before rewards are settled against the given activity,
     * and display resumes only after that.
     */
    public static void selfOnResume(Activity activity) {
        if (!TaskUtils.isEnabled()) {
            return;
        }
        if (Logger.isDebug()) {
            Logger.debug("Task_PeiQiPig task share selfOnResume");
        }
        TaskConfig.getInstance().setInterstitialExecuting(false);
        TaskConfig.getInstance().setTaskListShowing(false);
        TaskShowMsg.getInstance().setShowRewardTask(null);
        TaskRunManager.getInstance().setDetailShowing(false);
        TaskRunManager.getInstance().setBannerRuleShowing(false);
        TaskRunManager.getInstance().setBannerRuleExecuting(false);
        TaskConfig.getInstance().setTaskExecuting(false);
        TaskManager.getInstance().dismissDialog();
        TaskDisplayManager.getInstance().refreshDisplay(false);
        TaskManager.getInstance().settleRewards(activity);
        TaskDisplayManager.getInstance().resumeDisplay();
    }

    public static void onDestroy(Context context) {
        if (!TaskUtils.isEnabled()) {
            return;
        }
        // Both listeners are dropped and the shown flag reset first; the shown-task map and the
        // gate's last time are cleared afterwards. The context argument is not used.
        TaskConfig.getInstance().setTaskActiveListener(null);
        TaskDisplayGate.getInstance().setTaskShown(false);
        TaskConfig.getInstance().setRewardsListener(null);
        if (!TaskUtils.isEnabled()) {
            return;
        }
        Logger.debug("task onDestroy");
        TaskDataManager.getInstance().setShowTaskMap(null);
        TaskDisplayGate.getInstance().setLastTime(0L);
    }

    /**
     * Only initData sets this flag, and it stays true for the life of the class.
     */
    private static boolean isInit;
    /**
     * Set only by showTaskInterstitialView("home"); read and cleared only by hasBannerTaskData.
     */
    private static boolean showHomeInter;
}
