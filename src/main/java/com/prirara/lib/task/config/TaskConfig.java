/*
 * Provides a single shared instance that holds the listeners, pages and showing flags set by the
 * host, mostly as plain getters and setters. hasTask combines TaskDataManager, TaskDisplayGate and
 * TaskDataPresenter to decide whether a task can be offered at a location. setTaskFinished hands a
 * running task to TaskManager for completion. setTaskListHead turns its arguments into a map for
 * TaskDataManager.
 */
package com.prirara.lib.task.config;

import com.prirara.lib.TaskActiveListener;
import com.prirara.lib.task.RewardListener;
import com.prirara.lib.task.bean.Task;
import com.prirara.lib.task.control.TaskDataManager;
import com.prirara.lib.task.presenter.TaskDataPresenter;
import com.prirara.lib.task.util.TaskState;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * What the host set and what is on screen now: listeners, pages, locations and showing flags.
 */
public class TaskConfig {
    /**
     * The instance is created eagerly. Its fields are plain, not volatile or synchronized, so
     * every caller reads and writes the same unguarded state.
     */
    private static final TaskConfig instance = new TaskConfig();

    private RewardListener rewardListener;
    private TaskActiveListener activeListener;
    /**
     * This field starts as "list" and is what getLocationType returns, not showLocationType.
     */
    private String taskPage = "list";
    private String enterType;
    private String showLocationType;
    private String detailLocationType;
    private String popupPage;
    private String currentLocation;
    private boolean taskListMode;
    private boolean taskListShowing;
    private boolean showing;
    private boolean nativeShowing;
    private boolean interstitialExecuting;
    private boolean taskExecuting;
    private boolean restarting;
    private boolean offerNotShowCoins;
    private boolean remindDialogOpen;
    private boolean templateExists;
    private String productName;
    private String productIcon;
    private String price;
    private int comment;
    private float fiveStars;

    private TaskConfig() {
    }

    public static TaskConfig getInstance() {
        return instance;
    }

    public int getDefaultMaxDaily() {
        // The value is fixed at 5 and is not read from stored settings.
        return 5;
    }

    /** Store key of the show map. */
    public String getLocalKey() {
        // These strings serve as store keys, so values saved under one string would no longer be
        // found if it changed.
        return "showTaskKey";
    }

    public String getBannerPage() {
        return "bannerPageKey";
    }

    public String getNativePage() {
        return "nativePageKey";
    }

    public String getInterstitialPageKey() {
        return "interstitialPageKey";
    }

    /**
     * Whether a task can be offered at the location: the display delay has passed and today's list
     * holds a task that is neither done nor running, not expired, allowed there and of the service
     * type (0 for any).
     */
    public boolean hasTask(int serviceTaskType, boolean firstInit, String locationType) {
        ArrayList<Task> list = TaskDataManager.getInstance().getTodayTaskList();
        // Today's list is rebuilt only on a first init with a null or empty list. Otherwise the
        // current list is left as it is.
        if ((list == null || list.isEmpty()) && firstInit) {
            TaskDataManager.getInstance().updateTodayTask();
        }
        // The gate is checked first. When it is closed, short-circuit evaluation skips
        // getShowableTasks entirely.
        return TaskDisplayGate.getInstance().canShow() && !TaskDataPresenter.getInstance()
                .getShowableTasks(locationType, serviceTaskType, false).isEmpty();
    }

    /**
     * The host reports the running task done.
     */
    public void setTaskFinished(String trackUrl, boolean complete) {
        // A report with complete set to false does nothing.
        if (!complete) {
            return;
        }
        Task task = TaskDataManager.getInstance().getExecuteTask();
        // Calling equals on the constant means a task with a null state gives false instead of
        // throwing. Only a task in the RUNNING state is passed on for completion.
        if (task != null && TaskState.RUNNING.equals(task.getTaskState())) {
            TaskManager.getInstance().completeTask(task);
        }
    }

    /**
     * The head of the task list page: background image, invite text and loading animation.
     */
    public void setTaskListHead(String icon, String invite, String loadLottie) {
        // Null arguments leave their keys out of the map rather than mapping them to null. For
        // example, setTaskListHead("a.png", null, null) passes {backgroudimg=a.png}.
        HashMap<String, String> map = new HashMap<>();
        if (icon != null) map.put("backgroudimg", icon);
        if (invite != null) map.put("invite", invite);
        if (loadLottie != null) map.put("loadLottie", loadLottie);
        TaskDataManager.getInstance().setTaskListHead(map);
    }

    public void setRewards(String productName, String productIcon, String price, int comment, float fiveStars) {
        this.productName = productName;
        this.productIcon = productIcon;
        this.price = price;
        this.comment = comment;
        this.fiveStars = fiveStars;
    }

    public RewardListener getRewardListener() {
        return rewardListener;
    }

    public void setRewardsListener(RewardListener rewardListener) {
        this.rewardListener = rewardListener;
    }

    public TaskActiveListener getActiveListener() {
        return activeListener;
    }

    public void setTaskActiveListener(TaskActiveListener activeListener) {
        this.activeListener = activeListener;
    }

    /** The page the task list was opened for. */
    public String getLocationType() {
        // This returns taskPage, which is set by setTaskPage.
        return taskPage;
    }

    public void setTaskPage(String taskPage) {
        this.taskPage = taskPage;
    }

    public String getEnterType() {
        return enterType;
    }

    /** Copy events carry the enter type reportDetail set. */
    public String getCopyEnterType() {
        // This reads the same field as getEnterType, which setEnterType sets.
        return enterType;
    }

    public void setEnterType(String enterType) {
        this.enterType = enterType;
    }

    public void setShowLocationType(String showLocationType) {
        this.showLocationType = showLocationType;
    }

    public String getDetailLocationType() {
        return detailLocationType;
    }

    public void setDetailLocationType(String detailLocationType) {
        this.detailLocationType = detailLocationType;
    }

    public void setPopupPage(String popupPage) {
        this.popupPage = popupPage;
    }

    public String getCurrentLocation() {
        return currentLocation;
    }

    public void setCurrentLocation(String currentLocation) {
        this.currentLocation = currentLocation;
    }

    public boolean isTaskListMode() {
        return taskListMode;
    }

    public void setTaskListMode(boolean taskListMode) {
        this.taskListMode = taskListMode;
    }

    public boolean isTaskListShowing() {
        return taskListShowing;
    }

    public void setTaskListShowing(boolean taskListShowing) {
        this.taskListShowing = taskListShowing;
    }

    public boolean isShowing() {
        return showing;
    }

    public void setShowing(boolean showing) {
        this.showing = showing;
    }

    public boolean isNativeShowing() {
        return nativeShowing;
    }

    public void setNativeShowing(boolean nativeShowing) {
        this.nativeShowing = nativeShowing;
    }

    public boolean isInterstitialExecuting() {
        return interstitialExecuting;
    }

    public void setInterstitialExecuting(boolean interstitialExecuting) {
        this.interstitialExecuting = interstitialExecuting;
    }

    public void setTaskExecuting(boolean taskExecuting) {
        this.taskExecuting = taskExecuting;
    }

    public boolean isRestarting() {
        return restarting;
    }

    public void setRestarting(boolean restarting) {
        this.restarting = restarting;
    }

    public void setOfferNotShowCoins(boolean offerNotShowCoins) {
        this.offerNotShowCoins = offerNotShowCoins;
    }

    public void setRemindDialogOpen(boolean remindDialogOpen) {
        this.remindDialogOpen = remindDialogOpen;
    }

    public void setTemplateExists(boolean templateExists) {
        this.templateExists = templateExists;
    }
}
