/*
 * Bridges the task web pages to native code under the name "offer" returned by getModuleName. Its
 * static methods take the hosting activity and a params string, which is often unused, and return
 * data or trigger actions. List methods load tasks for TaskConfig's location type and report the
 * list at most once per activity. Detail methods find the current TaskActuator in
 * TaskReportPresenter under the location key stored in TaskSettings as "detailLocationTypeKey",
 * then start or copy its task. Runs go through TaskDataPresenter.runTaskActuator with true when
 * started from the list or a loader, and with false from the detail page or executeTask.
 */
package com.prirara.lib.task.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.prirara.lib.util.DeviceUtil;
import com.prirara.lib.util.Logger;
import com.prirara.lib.common.bridge.JsModule;
import com.prirara.lib.task.actuator.TaskActuator;
import com.prirara.lib.task.actuator.TaskPresenterFactory;
import com.prirara.lib.task.bean.Task;
import com.prirara.lib.task.bean.TaskBranch;
import com.prirara.lib.task.config.TaskConfig;
import com.prirara.lib.task.config.TaskLanguageManager;
import com.prirara.lib.task.config.TaskRunManager;
import com.prirara.lib.task.control.TaskDataManager;
import com.prirara.lib.task.control.TaskEventReporter;
import com.prirara.lib.task.control.TaskSettings;
import com.prirara.lib.task.util.TaskState;
import com.prirara.lib.task.util.TaskUtils;
import com.prirara.lib.task.view.TaskShowMsg;
import com.prirara.lib.task.view.WebActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OfferModule implements JsModule {
    private static final String TAG = "Task_OfferModule";

    @Override
    public String getModuleName() {
        return "offer";
    }

    public static String getOfferDatas(WebActivity activity, String params) {
        if (Logger.isEnabled()) {
            Logger.log(TAG + " load task list data");
        }
        if (activity == null) {
            return null;
        }
        ArrayList<Task> list = null;
        // A load exception is printed and leaves the list null.
        try {
            String listLocation = TaskConfig.getInstance().getLocationType();
            list = (ArrayList<Task>) TaskDataPresenter.getInstance().loadTaskData(true, listLocation, "list");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A null or empty list finishes the activity, but the method carries on and returns what
        // buildTaskListJson makes of that list.
        if (list == null || list.size() <= 0) {
            activity.finish();
        }
        // isBack makes the list report happen at most once per activity. It is set even when a
        // running task suppressed the report, so returning to the list later reports nothing.
        if (!activity.isBack) {
            boolean taskRunning = TaskRunManager.getInstance().isRunning();
            if (!taskRunning) {
                TaskEventReporter.getInstance().reportTaskList(list);
            }
            activity.isBack = true;
        }
        return TaskDataPresenter.getInstance().buildTaskListJson(true, list);
    }

    public static void gotoTaskDetial(WebActivity activity, String taskId) {
        if (Logger.isEnabled()) {
            Logger.log(TAG + " click task list, taskId:" + taskId);
        }
        Task task = TaskDataManager.getInstance().getTaskById(taskId);
        // A task with no matching actuator is dropped without any report.
        TaskActuator leaf = TaskPresenterFactory.createActuator(task);
        if (leaf == null) {
            return;
        }
        leaf.setTask(task);
        // The task is tagged as shown from the list with the current TaskConfig enter type, and
        // its actuator is stored under "list" in TaskDataManager before it runs.
        task.setShowLocationType("list");
        task.setEnterType(TaskConfig.getInstance().getEnterType());
        TaskDataManager.getInstance().addTaskLoader("list", leaf);
        TaskDataPresenter.getInstance().runTaskActuator(activity, leaf, true);
    }

    /**
     * 加载任务详情页数据
     */
    public static String getTaskDetailData(WebActivity activity, String params) {
        // 任务详情页数据加载完成
        TaskDataPresenter.getInstance().setDetailLoading(false);
        // Detail loading is cleared before this lookup, so it stays cleared even when no actuator
        // is found and null is returned. The key read here selects which actuator
        // TaskReportPresenter returns.
        String locationType = TaskSettings.getInstance().getSetting("detailLocationTypeKey");
        TaskActuator leaf = TaskReportPresenter.getInstance().getActuator(locationType);
        if (leaf == null) {
            return null;
        }
        Task task = leaf.getTask();
        // For the native location the enter type is forced, so the detail JSON carries it.
        if ("sdk_native".equals(locationType)) {
            task.setEnterType("sdk_native");
        }
        if (Logger.isEnabled()) {
            Logger.log(TAG + " load show detail task data，task id:" + task.getId());
        }
        return TaskDataPresenter.getInstance().buildTaskDetailJson(false, task);
    }

    public static void startAction(WebActivity activity, String taskId) {
        if (Logger.isEnabled()) {
            Logger.log(TAG + " click detail page button, taskId:" + taskId);
        }
        String locationType = TaskSettings.getInstance().getSetting("detailLocationTypeKey");
        TaskActuator leaf = TaskReportPresenter.getInstance().getActuator(locationType);
        if (leaf == null) {
            return;
        }
        // The actuator runs first; the task is then marked RUNNING and saved through
        // updateTodayTaskItem.
        TaskDataPresenter.getInstance().runTaskActuator(activity, leaf, false);
        Task task = leaf.getTask();
        if (task != null) {
            task.setTaskState(TaskState.RUNNING);
            TaskDataManager.getInstance().updateTodayTaskItem(task);
        }
    }

    public static void gotoOffer(WebActivity activity, String params) {
        if (Logger.isEnabled()) {
            Logger.log(TAG + " gotoOffer");
        }
        String locationType = TaskSettings.getInstance().getSetting("detailLocationTypeKey");
        // From the list location with the task list disabled, the activity shows its task list and
        // stays open instead of closing.
        if ("list".equals(locationType)) {
            boolean listEnabled = TaskUtils.isTaskListEnabled();
            if (!listEnabled) {
                if (activity != null) {
                    activity.showTaskList();
                }
                return;
            }
        }
        // Stored so that copyToClipboard can later find the same actuator through TaskConfig.
        TaskConfig.getInstance().setDetailLocationType(locationType);
        activity.finish();
    }

    public static void showRuleDetailCallBack(WebActivity activity, String params) {
        if (Logger.isEnabled()) {
            Logger.log(TAG + " show rule now");
        }
        // Clears detail loading like getTaskDetailData, then flags the activity to show the rule.
        TaskDataPresenter.getInstance().setDetailLoading(false);
        if (activity != null) {
            activity.showRule = true; // 设置显示规则
        }
    }

    public static String getShowBannerTaskData(Activity activity, String params) {
        // Each of these three methods returns the task JSON that TaskDataManager builds for one
        // location; the interstitial location comes from TaskUtils.
        return TaskDataManager.getInstance().loadTaskByLocation("sdk_banner");
    }

    public static String getShowNativeTaskData(Activity activity, String params) {
        return TaskDataManager.getInstance().loadTaskByLocation("sdk_native");
    }

    public static String getShowIntersTaskData(Activity activity, String params) {
        String location = TaskUtils.getIntersLocation();
        return TaskDataManager.getInstance().loadTaskByLocation(location);
    }

    public static void startExcuteTask(Activity activity, String params) {
        if (Logger.isEnabled()) {
            Logger.log(TAG + " execute single task, msg:" + params);
        }
        JSONObject data = null;
        try {
            // params must be JSON; a parse failure is printed and nothing runs.
            data = new JSONObject(params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (data == null) {
            return;
        }
        // The "enterType" field is the key into TaskDataManager's loaders. A missing field yields
        // an empty string, which is looked up as it is.
        String locationType = data.optString("enterType");
        TaskActuator leaf = TaskDataManager.getInstance().getTaskLoader(locationType);
        if (leaf == null) {
            return;
        }
        Task task = leaf.getTask();
        // Missing or invalid tasks are not run.
        if (task == null || TaskUtils.isTaskInvalid(task)) {
            return;
        }
        task.setShowLocationType(locationType);
        TaskDataPresenter.getInstance().runTaskActuator(activity, leaf, true);
    }

    public static void executeTask(Activity activity, String taskJson, String locationType) {
        // The string is passed to getTaskById as a task id.
        Task task = TaskDataManager.getInstance().getTaskById(taskJson);
        if (task == null) {
            return;
        }
        task.setEnterType(locationType);
        TaskActuator leaf = TaskPresenterFactory.createActuator(task);
        if (leaf == null) {
            return;
        }
        leaf.setTask(task);
        // Unlike gotoTaskDetial, this actuator goes into TaskReportPresenter under "all", the same
        // store the detail methods read by location key, and runs with false.
        TaskReportPresenter.getInstance().putActuator("all", leaf);
        task.setShowLocationType("all");
        TaskDataPresenter.getInstance().runTaskActuator(activity, leaf, false);
    }

    public static void exit(WebActivity activity, String params) {
        // Any exception while finishing is printed and swallowed.
        try {
            if (Logger.isEnabled()) {
                Logger.log("task js exist");
            }
            if (activity != null) {
                activity.finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void copyToClipboard(WebActivity activity, String params) {
        if (Logger.isEnabled()) {
            Logger.log(TAG + " copyToClipboard locationType：" + TaskConfig.getInstance().getDetailLocationType());
        }
        // The detail location type set by gotoOffer picks the actuator; without it nothing is
        // copied or reported.
        if (TextUtils.isEmpty(TaskConfig.getInstance().getDetailLocationType())) {
            return;
        }
        TaskActuator taskActuator = TaskReportPresenter.getInstance().getActuator(TaskConfig.getInstance().getDetailLocationType());
        if (taskActuator == null) {
            return;
        }

        Task task = taskActuator.getTask();
        TaskBranch taskBranch = TaskUtils.getTaskBranch(task);
        if(taskBranch == null) {
            return;
        }
        String data = taskBranch.getDetailCopy();
        // The enter type is replaced before reportCopy because reportTaskEvent reads it from the
        // task, so the copy event carries TaskConfig's copy enter type.
        task.setEnterType(TaskConfig.getInstance().getCopyEnterType());
        TaskUtils.copyText(activity, data);
        String msg = TaskLanguageManager.getInstance().getCopySuccessMsg();
        TaskShowMsg.getInstance().showCopySuccessMsg(activity, msg);
        TaskEventReporter.getInstance().reportCopy(task);
    }

    public static String getHeadAttribute(WebActivity activity, String params) {
        // Stays empty if building the JSON throws.
        String jsonData = "";
        try {
            HashMap<String, String> map = TaskDataManager.getInstance().getTaskListHead();
            TaskLanguageManager languageManager = TaskLanguageManager.getInstance();
            JSONObject object = new JSONObject();
            // Without a list head the page gets the language title and a fixed background colour.
            // Otherwise every head entry is copied, with "backgroudimg" resolved to an image URL
            // by TaskUtils.
            if (map == null) {
                object.put("headTitle", languageManager.getHeadTitle());
                object.put("backgroudColor", "#DC2625");
            } else {
                for (Map.Entry<String, String> entry : map.entrySet()) {
                    if ("backgroudimg".equals(entry.getKey())) { // 处理顶部头
                        String url = TaskUtils.resolveBackgroundImage(entry.getValue());
                        object.put(entry.getKey(), url);
                    } else {
                        object.put(entry.getKey(), entry.getValue());
                    }
                }
            }
            // These three texts are added in every case and replace any head entries with the same
            // keys.
            object.put("earnRewards", languageManager.getEarnRewardsText());
            object.put("copyButton", languageManager.getCopyButtonText());
            object.put("headDetail", languageManager.getHeadDetailText());
            jsonData = object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonData;
    }

    /*
     * 是否pad  true:pad false:手机
     * */
    public static boolean isPad(Activity activity, String params) {
        if (activity != null) {
            // A null activity counts as a phone.
            return DeviceUtil.isPad(activity);
        }
        return false;
    }

    /**
     * 屏幕宽
     */
    public static int getScreenWidth(Activity activity, String params) {
        if (activity == null) {
            return 0;
        }
        int width = 0;
        WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null) {
            return width;
        }
        DisplayMetrics outMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(outMetrics);
        // Pixels are converted to density-independent units and truncated; a 1080-pixel width at
        // density 3.0 gives 360. A null activity or a missing WindowManager gives 0.
        width = (int) (outMetrics.widthPixels / outMetrics.density);
        if (Logger.isEnabled()) {
            Logger.log(TAG + " ScreenWidth:" + width);
        }
        return width;
    }

    /**
     * 屏幕高
     */
    public static int getScreenHeight(Activity activity, String params) {
        if (activity == null) {
            return 0;
        }
        int height = 0;
        WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null) {
            return height;
        }
        DisplayMetrics outMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(outMetrics);
        // Uses the same conversion as the width; 2340 pixels at density 3.0 gives 780.
        height = (int) (outMetrics.heightPixels / outMetrics.density);
        if (Logger.isEnabled()) {
            Logger.log(TAG + " ScreenWidth:" + height);
        }
        return height;
    }

    /*
     * 是否竖屏  true:竖屏 false:横屏
     * */
    public static boolean isPortrait(Activity activity, String params) {
        // Only a landscape orientation returns false. A null activity, a null configuration or any
        // other orientation counts as portrait.
        if (activity == null) {
            return true;
        }
        Configuration configuration = activity.getResources().getConfiguration();
        if (configuration == null) {
            return true;
        }
        int orientation = configuration.orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return false;
        }
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            return true;
        }
        return true;
    }

}
