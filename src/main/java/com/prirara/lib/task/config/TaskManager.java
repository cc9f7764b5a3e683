/*
 * Singleton that turns tasks loaded from TaskDataPresenter into views and dialogs, then completes,
 * rewards and closes them. Each show path loads a task for a page and location type, gets a
 * TaskActuator from TaskPresenterFactory, stamps the enter and location types, binds the task to
 * the actuator, and builds the view before calling showTask. Pop windows and interstitials share
 * the TaskConfig showing flag and the currentDialog field, which onTaskClosed and dismissDialog
 * read later. completeTask records finished tasks in TaskDataManager, and a later settleRewards
 * pays out their rewards, closes those tasks and clears both lists.
 */
package com.prirara.lib.task.config;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.prirara.lib.R;
import com.prirara.lib.utils.DisplayUtils;
import com.prirara.lib.util.Logger;
import com.prirara.lib.plugin.ActivityHolder;
import com.prirara.lib.TaskActiveListener;
import com.prirara.lib.task.TaskViewListener;
import com.prirara.lib.task.actuator.TaskActuator;
import com.prirara.lib.task.actuator.TaskPresenterFactory;
import com.prirara.lib.task.bean.Task;
import com.prirara.lib.task.control.TaskDataManager;
import com.prirara.lib.task.control.TaskEventReporter;
import com.prirara.lib.task.presenter.TaskDataPresenter;
import com.prirara.lib.task.presenter.TaskReportPresenter;
import com.prirara.lib.task.util.TaskState;
import com.prirara.lib.task.util.TaskUtils;
import com.prirara.lib.task.view.TaskBanner;
import com.prirara.lib.task.view.TaskInterstitial;
import com.prirara.lib.task.view.TaskNative;
import com.prirara.lib.task.view.TaskPopWindow;
import com.prirara.lib.task.view.TaskShowMsg;
import com.prirara.lib.task.view.WebActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 *管理所有的任务展示
 */

public class TaskManager {

    private static final TaskManager instance = new TaskManager();

    public static TaskManager getInstance() {
        return instance;
    }

    private TaskManager() {
    }

    /**
     * 跳转到任务列表
     * @param context
     * @param taskPage 从哪个入口进入任务
     * @param taskEnterType 从哪种类型进入
     * */
    public void showTaskList(Activity context, String taskPage, String taskEnterType){
        if(Logger.isEnabled()){
            Logger.log("TaskManager reset markTaskListExecute");
        }

        // Resets the run state, switches TaskConfig to list mode and stores the page and enter
        // type before WebActivity is started, so these values are already set when the list opens;
        // the intent carries taskListKey set to true.
        TaskRunManager.getInstance().setMarkExecute(false);

        TaskConfig.getInstance().setTaskListMode(true);

        if(Logger.isEnabled()){
            Logger.log("Task_PeiQiPig showTaskList:" + taskPage + " taskEnterType:" + taskEnterType);
        }
        TaskConfig.getInstance().setTaskPage(taskPage);
        TaskConfig.getInstance().setEnterType(taskEnterType);

        TaskDataPresenter.getInstance().setNeedRefresh(true);
        Intent intent = new Intent(context, WebActivity.class);

        TaskRunManager.getInstance().setLaunching(false);
        intent.putExtra("taskListKey",true);
        // If startActivity fails, for example because the activity cannot be resolved, the error
        // is printed and swallowed, and the config changes above stay in place.
        try{
            context.startActivity(intent);
        }catch (Exception e){
            e.printStackTrace();
        }

    }


    /**
     * 创建banner任务View
     * @param context
     * */

    public View createBannerView(Activity context, int type, TaskViewListener listener){
        // Returns null when the context is missing, when no task is available for the banner page,
        // or when the factory has no actuator for the task; otherwise the returned banner has
        // already had showTask called.
        if(context == null){
            return null;
        }
        Task task = (Task) TaskDataPresenter.getInstance().loadTask(false,
                TaskConfig.getInstance().getBannerPage(), "sdk_banner");
        if(task == null){
            return null;
        }
        TaskActuator handler = TaskPresenterFactory.createActuator(task);
        if(handler == null){
            return null;
        }
        task.setEnterType("sdk_banner");
        task.setShowLocationType("sdk_banner");
        handler.setTask(task);
        TaskBanner taskBanner = new TaskBanner(context, handler, type, listener);
        taskBanner.showTask();
        return taskBanner;
    }


    /**
     * 创建Native任务View
     * */
    public View createNativeView(Activity context, TaskViewListener listener){
        // Same flow as the banner, using the native page, except that the native promote image
        // load starts before the actuator is created.
        if(context == null){
            return null;
        }
        Task task = (Task) TaskDataPresenter.getInstance().loadTask(false,
                TaskConfig.getInstance().getNativePage(), "sdk_native");
        if(task == null){
            return null;
        }
        TaskDisplayGate.getInstance().prepareNativeImage(task);
        TaskActuator handler = TaskPresenterFactory.createActuator(task);
        if(handler == null){
            return null;
        }
        task.setEnterType("sdk_native");
        task.setShowLocationType("sdk_native");
        handler.setTask(task);
        TaskNative taskNative = new TaskNative(context, task, handler, listener);
        taskNative.showTask();
        return taskNative;
    }

    /**展示弹窗 enterType:窗口入口场景;page:弹出窗口的入口位置*/
    public void showPopWindow(Activity activity, String page,String enterType,
                                     String showLocationTyp,Task task){
        // Page and location are stored in TaskConfig first, so onTaskClosed compares closing tasks
        // with this location even if no dialog ends up shown.
        TaskConfig.getInstance().setPopupPage(page);
        TaskConfig.getInstance().setCurrentLocation(showLocationTyp);
        if(task == null){
            task = (Task) TaskDataPresenter.getInstance().loadTask(false,
                    page, showLocationTyp);
        }else{
            // A task that is passed in is marked as a banner pop window and its interstitial page
            // is cleared, so shouldDelayDismiss never delays closing it.
            task.setBannerPopWindow(true);
            task.setInterstitialPage(null);
        }
        TaskActuator handler = TaskPresenterFactory.createActuator(task);
        if(handler == null){
            return;
        }
        task.setEnterType(enterType);
        task.setShowLocationType(showLocationTyp);
        handler.setTask(task);

        TaskPopWindow dialog = new TaskPopWindow(activity,R.style.magic_task_full_dialog,
                task,handler);
        // The showing flag allows only one task dialog on screen at a time; if it is already set,
        // this dialog is neither shown nor stored, so the one on screen stays current.
        if(TaskConfig.getInstance().isShowing()){
            return;
        }else{
            TaskConfig.getInstance().setShowing(true);
        }
        currentDialog = dialog;
        dialog.showTask();
    }

    /**插屏入口*/
    public void showInterstitial(final Activity activity,final String page,
                                        final TaskViewListener listener){
        // With no UI handler nothing is shown; off the main thread, the call is posted to that
        // handler as an InterstitialRunnable instead of running here.
        if (ActivityHolder.uiHandler == null) {
            return;
        }
        if(TaskUtils.isMainThread()){
            showInterstitialNow(activity,page,listener);
        }else{
            ActivityHolder.uiHandler.post(new InterstitialRunnable(this, activity, page, listener));
        }
    }

    /**
     * Loads the task from TaskConfig's interstitial page key rather than from page. page is stored
     * on the task as its interstitial page, and the value "home" makes onTaskClosed wait 8000 ms
     * before dismissing.
     */
    final void showInterstitialNow(Activity activity,String page,
                                    TaskViewListener listener){
        Task task = (Task) TaskDataPresenter.getInstance().loadTask(false,
                TaskConfig.getInstance().getInterstitialPageKey(), "sdk_inter");
        TaskDisplayGate.getInstance().prepareInterstitialImage(activity, task);
        TaskActuator handler = TaskPresenterFactory.createActuator(task);
        if(handler == null){
            return;
        }
        task.setInterstitialPage(page);
        task.setShowLocationType("sdk_inter");
        task.setEnterType("sdk_interstitial");
        handler.setTask(task);

        int layoutType = TaskUtils.getLayoutType(task);
        TaskInterstitial interstitial = new TaskInterstitial(activity, layoutType, task, handler,
                listener);
        // Same one-dialog rule as in showPopWindow: while another task dialog is showing, this
        // interstitial is built but neither shown nor kept.
        if(TaskConfig.getInstance().isShowing()){
            return;
        }else{
            TaskConfig.getInstance().setShowing(true);
        }
        currentDialog = interstitial;
        interstitial.showTask();
    }

    /*任务完成时调用*/
    public void completeTask(Task task){
        // Order matters: reportStatistics runs while the statistic-running flag is still unset, so
        // its running report can fire, and setting the flag first would suppress that report. The
        // task then gets its close time, joins TaskDataManager's completed list for settleRewards,
        // and is reported with its location type.
        if(task == null){
            return;
        }
        TaskShowMsg.getInstance().setShowRewardTask(task);
        task.setTaskState(TaskState.COMPLETED);
        TaskDataManager.getInstance().setExecuteTask(null);
        reportStatistics(task);
        task.setStatisticRunning(true);
        task.setCloseTaskTime(System.currentTimeMillis());
        TaskDataManager.getInstance().addCompleteTask(task);
        TaskDataManager.getInstance().updateTodayTaskItem(task);
        TaskDataPresenter.getInstance().setNeedRefresh(true);
        String locationType = task.getShowLocationType();
        if(Logger.isEnabled()){
            Logger.log(" complete task, taskId:" + task.getId() + " locationType:" + locationType);
        }
        TaskReportPresenter.getInstance().reportCompletedTask(task, locationType);
    }

    /**
     * The running event is reported only when statistics are enabled and allowed for the task, the
     * device API level is above M, and the task is not already marked running; the complete event
     * is reported in every case.
     */
    private void reportStatistics(Task task){
        if(TaskUtils.isStatisticEnabled(task)
                && Build.VERSION.SDK_INT > Build.VERSION_CODES.M
                && !task.isStatisticRunning()){

            if(TaskUtils.isStatisticAllowed(task)){
                if(Logger.isEnabled()){
                    Logger.log("statistics running");
                }
                //上报运行
                TaskEventReporter.getInstance().reportRunning(task);
            }
        }
        TaskEventReporter.getInstance().reportComplete(task);
    }

    /**
     * The pop window or interstitial that last passed the showing check; null before any is shown
     * and after dismissDialog. The show paths, onTaskClosed and dismissDialog all share it.
     */
    Dialog currentDialog;

    /**任务结算*/
    public synchronized void settleRewards(Activity activity){
            // Synchronized on the singleton, so concurrent calls run one after the other, each
            // reading the collected rewards and then clearing them. When TaskConfig has a reward
            // listener, it takes precedence and the active listener is skipped. Closing and
            // clearing also run when the reward map is null or empty.
            HashMap<String, Integer> rewardMap = TaskDataManager.getInstance()
                    .getCompleteTaskRewards();
            if(rewardMap != null && rewardMap.size() > 0){
                boolean defaultDispatch = false;
                if (TaskConfig.getInstance().getRewardListener() != null) {
                    defaultDispatch = true;
                    dispatchRewards(activity,rewardMap);
                }
                dispatchCustomRewards(activity, rewardMap, defaultDispatch);
            }
            //关闭已经完成的任务
            closeAllTasks();

            TaskDataManager.getInstance().clearCompleteTasks();
            TaskDataManager.getInstance().clearCompleteTaskRewards();
    }

    /**
     * Calls the reward listener once for each entry with a positive amount, passing the key and
     * the amount. Example: {"coin"=5, "gem"=0} gives a single call with "coin" and 5. HashMap
     * defines no iteration order.
     */
    private void dispatchRewards(Activity activity,HashMap<String, Integer> rewardMap){
        Iterator iter = rewardMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            int reward = (int) entry.getValue();
            if(reward <= 0){
                continue;
            }
            if(Logger.isEnabled()){
                Logger.log("Task_PeiQiPig rewards user:" + reward + " " + entry.getKey());
            }
            if (TaskConfig.getInstance().getRewardListener() != null) {
                TaskConfig.getInstance().getRewardListener()
                        .onReward(activity, (String) entry.getKey(), reward);
            }
        }
    }

    /**
     * Runs only when no reward listener took the rewards. The active listener gets one call per
     * positive entry, with the amount but not the key, so {"coin"=5, "gem"=3} gives two calls,
     * with 5 and 3, in map order.
     */
    private void dispatchCustomRewards(Activity activity,
                                       HashMap<String, Integer> rewardMap, boolean defaultDispatch){
        TaskActiveListener activeListener = TaskConfig.getInstance().getActiveListener();
        if(activeListener != null && !defaultDispatch){
            Iterator iter = rewardMap.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                int reward = (int) entry.getValue();
                if(reward <= 0){
                    continue;
                }
                if(Logger.isEnabled()){
                    Logger.log("Task_PeiQiPig rewards user:" + reward + " " + entry.getKey());
                }

                activeListener.onReward(activity, reward);
            }
        }
    }

    /**
     * Marks each completed task CLOSE, saves it to today's items and reports its rewards;
     * settleRewards empties the completed list right after this.
     */
    private void closeAllTasks(){
        ArrayList<Task> tasks = TaskDataManager.getInstance().getCompleteTasks();
        if(tasks == null || tasks.size() <= 0){
            return;
        }
        for (Task t : tasks){
            t.setTaskState(TaskState.CLOSE);
            TaskDataManager.getInstance().updateTodayTaskItem(t);
            TaskEventReporter.getInstance().reportRewards(t);
        }
    }

    /**
     * Checks in order: with no task or no current dialog, nothing happens; a "home" interstitial
     * page schedules a delayed dismiss and stops, even when notifyBanner is true; notifyBanner
     * keeps the dialog open; an empty location type also keeps it open; otherwise the dialog
     * closes only if the location matches TaskConfig's current location or is "sdk_inter".
     */
    public void onTaskClosed(Task task, boolean notifyBanner){
        if(task == null){
            return;
        }
        Dialog dialog = currentDialog;
        if(dialog == null){
            return;
        }

        if(shouldDelayDismiss(task)){ // 延时8s
            return;
        }

        if(notifyBanner){
            return;
        }

        // Example: a pop window shown with location "x" stores "x"; a closing task with "x"
        // dismisses it, one with "y" does not, and one with "sdk_inter" always does.
        String locationType = task.getShowLocationType();
        if(!TextUtils.isEmpty(locationType)){

            // 任务要求的位置与当前位置要对应
            if(!locationType.equals(TaskConfig.getInstance().getCurrentLocation())
                    && !"sdk_inter".equals(locationType)){
                return;
            }

            dismissDialog();
        }
    }

    /**
     * Returns true after posting a DelayDismissRunnable to run 8000 ms later when the task's
     * interstitial page is "home". With no UI handler it returns false, so onTaskClosed goes on to
     * its other checks.
     */
    private boolean shouldDelayDismiss(Task task){
        if(ActivityHolder.uiHandler == null){
            return false;
        }
        String interstitialPage = task.getInterstitialPage();
        if("home".equals(interstitialPage)){
            //for HOME, delay 8s to dismiss interstitial
            ActivityHolder.uiHandler.postDelayed(new DelayDismissRunnable(this), 8000);
            return true;
        }
        return false;
    }

    /**
     * Works on a local copy of the field. It dismisses the dialog only if it is still showing,
     * recycles pop windows and interstitials in either case, and clears the field so that repeat
     * calls do nothing.
     */
    public void dismissDialog(){
        Dialog dialog = currentDialog;
        if(dialog == null){
            return;
        }
        if(dialog.isShowing()){
            dialog.dismiss();
        }
        if(dialog instanceof TaskPopWindow){
            ((TaskPopWindow) dialog).recycle();
        }
        if(dialog instanceof TaskInterstitial){
            ((TaskInterstitial) dialog).recycle();
        }
        currentDialog = null;
    }

    /**
     * Builds an 18 dp square label placed at the bottom of a FrameLayout parent, with 10 sp text.
     * Layout type 1 uses the two-button background and any other value uses the default one; a
     * null context returns null.
     */
    public TextView createAdLabel(Context context, int layoutType){
        if(context == null){
            return  null;
        }
        int backgroundResId;
        if(layoutType == 1){ // two button
            backgroundResId = R.drawable.magic_task_two_adlabel_bg;
        }else{
            backgroundResId = R.drawable.magic_task_adlabel_bg;
        }
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setText(R.string.magic_task_adLabel);
        int wh = DisplayUtils.dpToPx(context, 18);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(wh, wh);
        layoutParams.gravity = Gravity.BOTTOM;
        textView.setLayoutParams(layoutParams);
        textView.setTextSize(10f);
        textView.setTextColor(context.getResources().getColor(R.color.magic_task_adlabel));
        textView.setBackgroundResource(backgroundResId);
        return textView;
    }

    /*锁定当前屏幕方向*/
    public void fixScreenOrientation(Activity context) {
        // Requests the orientation the activity has now, landscape or portrait, so it no longer
        // follows device rotation. Any other orientation value leaves the request unchanged, and
        // exceptions are printed and ignored.
        try {
            Configuration newConfig = context.getResources().getConfiguration();
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);// 强制为横屏
                if (Logger.isEnabled()) {
                    Logger.log("TaskManager set is-----SCREEN_ORIENTATION_PORTRAIT");
                }
            } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 强制为竖屏
                if (Logger.isEnabled()) {
                    Logger.log("TaskManager set is SCREEN_ORIENTATION_PORTRAIT");
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
