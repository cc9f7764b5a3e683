/*
 * Decides when tasks may appear, prepares their large images and picks how the task list is
 * refreshed. One eagerly built instance keeps two pieces of state: the time the wait began, and a
 * latch that makes every later canShow call return true once canShow has succeeded. canShow
 * compares the elapsed seconds with the delay from TaskDataManager's config, then compares the app
 * use time with the offer-show delay. The prepare methods act only on "photo" styles, and they
 * start a load through TaskConfigManager when the image URL is not cached.
 */
package com.prirara.lib.task.config;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.prirara.lib.util.Logger;
import com.prirara.lib.data.DataAgent;
import com.prirara.lib.task.control.TaskConfigManager;
import com.prirara.lib.task.control.TaskDataManager;
import com.prirara.lib.task.bean.Task;
import com.prirara.lib.task.bean.TaskContent;
import com.prirara.lib.task.bean.TaskConfigBean;
import com.prirara.lib.task.presenter.TaskDataPresenter;
import com.prirara.lib.task.util.TaskUtils;

import java.util.ArrayList;

/**
 * Task展示的控制
 */

public class TaskDisplayGate {

    /**
     * Start of the wait, in epoch milliseconds; zero or below means canShow has not started the
     * clock yet.
     */
    private long lastTime = 0L;
    /**
     * Latch set by canShow, or from outside through setTaskShown; while it is true, canShow skips
     * every timing check.
     */
    private boolean taskShown = false;
    private TaskDisplayGate() {
    }
    private static final TaskDisplayGate instance = new TaskDisplayGate();
    public static TaskDisplayGate getInstance() {
        return instance;
    }

    public long getLastTime() {
        return lastTime;
    }

    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }

    private boolean isTaskShown() {
        return taskShown;
    }

    public void setTaskShown(boolean taskShown) {
        this.taskShown = taskShown;
    }

    /**
     * Example: the first call at time T stores T and returns false. With a delay of 60, a call at
     * T+45 s gets an interval of 45 and returns false, and a call at T+90 s goes on to the app use
     * check. A missing config allows showing but does not set the latch.
     */
    public boolean canShow(){
        if(isTaskShown()){
            return true;
        }

        long currTime = System.currentTimeMillis();
        if(getLastTime() <= 0){
            setLastTime(currTime);
            return false;
        }
        TaskConfigBean control = TaskDataManager.getInstance().getTaskControl();
        if(control == null){
            return true;
        }
        long delayTime = control.getTaskDelayTime();
        // Whole seconds since the stored start; integer division drops the remainder, so 59.9 s
        // counts as 59.
        long intervalTime = (currTime - getLastTime()) / DateUtils.SECOND_IN_MILLIS;
        if(Logger.isEnabled()){
            Logger.log("delayTime:" + delayTime + " intervalTime:" + intervalTime);
        }
        // A negative interval means the clock is now behind the stored start, so the wait restarts
        // from now.
        if(intervalTime < 0){
            setLastTime(currTime);
            return false;
        }
        if(intervalTime < delayTime){
            return false;
        }

        boolean can = checkAppUseTime(control);
        if(can){
            setTaskShown(true);
        }
        return can;
    }

    /**
     * 是否允许任务显示
     * */
    private boolean checkAppUseTime(TaskConfigBean control){
        // Allows showing once the reported app use time has reached the offer-show delay; equal
        // values pass.
        long offerShowDelay = control.getTaskOfferShowDelay();
        long appUseTime = DataAgent.getAppUseTime();
        if(Logger.isEnabled()){
            Logger.log("task offerShowDelayTime:" + offerShowDelay + " appTime:" + appUseTime);
        }
        return (appUseTime - offerShowDelay) >= 0;
    }

    /*插屏大图需要预加载*/
    public void prepareInterstitialImage(Context context, Task task){
        // Only tasks whose interstitial style is "photo" are handled; a null task or null content
        // returns at once.
        if(task == null){
            return;
        }

        TaskContent content = task.getTaskContent();
        if(content == null){
            return;
        }
        String style = content.getSdkInterStyle();
        if(!"photo".equals(style)){
            return;
        }

        String imgUrl;
        // Chooses the portrait or the landscape URL to match the orientation of the given context.
        if(TaskUtils.isPortrait(context)){
            imgUrl = content.getSdkIntersPortraitImg();
        }else{
            imgUrl = content.getSdkIntersLandscapeImg();
        }

        if(TextUtils.isEmpty(imgUrl)){
            // An empty URL downgrades the interstitial style to "default".
            content.setSdkInterStyle("default");
        }

        boolean cached = TaskConfigManager.getInstance().getHttpLoader().isUrlCached(imgUrl);
        if(!cached){
            TaskConfigManager.getInstance().loadUrl(imgUrl);
        }
    }

    /*Native大图需要预加载*/
    public void prepareNativeImage(Task task){
        // Same steps as the interstitial preparation, but with the native style and its single
        // promote image, so there is no orientation choice.
        if(task == null){
            return;
        }
        TaskContent content = task.getTaskContent();
        if(content == null){
            return;
        }
        String style = content.getSdkNativeStyle();
        if("photo".equals(style)){
            String imgUrl = content.getSdkNativePromoteImg();
            if(TextUtils.isEmpty(imgUrl)){
                content.setSdkNativeStyle("default");
            }
            boolean cached = TaskConfigManager.getInstance().getHttpLoader().isUrlCached(imgUrl);
            if(!cached){
                TaskConfigManager.getInstance().loadUrl(imgUrl);
            }
        }
    }

    /*刷新任务列表*/
    public void refreshTasks(){
        // On the main thread, the refresh is wrapped in a TaskRefreshRunnable holding this gate
        // and handed to TaskDataPresenter.runAsync; on any other thread, TaskDataRefresher.refresh
        // is called directly on the caller's thread.
        if(TaskUtils.isMainThread()){
            TaskDataPresenter.runAsync(new TaskRefreshRunnable(this));
        }else{
            TaskDataRefresher.getInstance().refresh();
        }
    }

    /*判断任务是否允许在指定位置显现*/
    public boolean isLocationAllowed(Task task, String currLocType,boolean asNative){
        // Rules, in order: a null or empty list allows any location; "none" blocks everywhere; a
        // list holding only "list" blocks non-native use; native use passes anything else;
        // otherwise the current location must be in the list. Example: ["list","sdk_inter"] with
        // "sdk_inter" and asNative false gives true, while ["list"] alone gives false. task must
        // not be null.
        ArrayList<String> locationTypeList = task.getLocationTypeList();
        if(locationTypeList == null || locationTypeList.size() <= 0){
            return true;
        }
        if(locationTypeList.contains("none")){
            return false;
        }
        if(!asNative && locationTypeList.size() == 1
                && locationTypeList.contains("list")){
            return false;
        }
        if(asNative){
            return true;
        }
        return locationTypeList.contains(currLocType);
    }
}
