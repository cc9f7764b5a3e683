/*
 * Serializable bean holding the task config's control values: a daily cap, task type numbers for
 * banner, native and interstitial, a map of follow caps by key, and two delays. Setters store
 * values unchecked, and nothing here enforces the caps; that is left to the code reading them.
 */
package com.prirara.lib.task.bean;

import java.io.Serializable;
import java.util.HashMap;

/**
 * The "control" group of the task config.
 */
public class TaskConfigBean implements Serializable {
    /**
     * Fixed id for serialization; changing it makes previously stored configs fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Stays 0 until set, like the other number fields.
     */
    private int taskMaxDaily;
    private int bannerTaskType;
    private int nativeTaskType;
    private int interstitialTaskType;
    /**
     * Null until set, so readers must allow for a missing map; the setter keeps the caller's map
     * by reference.
     */
    private HashMap<String, Integer> taskFollowMaxMap;
    /** seconds */
    private long taskDelayTime;
    /** seconds of app use */
    private long taskOfferShowDelay;

    public int getTaskMaxDaily() {
        return taskMaxDaily;
    }

    public void setTaskMaxDaily(int taskMaxDaily) {
        this.taskMaxDaily = taskMaxDaily;
    }

    public int getBannerTaskType() {
        return bannerTaskType;
    }

    public void setBannerTaskType(int bannerTaskType) {
        this.bannerTaskType = bannerTaskType;
    }

    public int getNativeTaskType() {
        return nativeTaskType;
    }

    public void setNativeTaskType(int nativeTaskType) {
        this.nativeTaskType = nativeTaskType;
    }

    public int getInterstitialTaskType() {
        return interstitialTaskType;
    }

    public void setInterstitialTaskType(int interstitialTaskType) {
        this.interstitialTaskType = interstitialTaskType;
    }

    public HashMap<String, Integer> getTaskFollowMaxMap() {
        return taskFollowMaxMap;
    }

    public void setTaskFollowMaxMap(HashMap<String, Integer> taskFollowMaxMap) {
        this.taskFollowMaxMap = taskFollowMaxMap;
    }

    public long getTaskDelayTime() {
        return taskDelayTime;
    }

    public void setTaskDelayTime(long taskDelayTime) {
        this.taskDelayTime = taskDelayTime;
    }

    public long getTaskOfferShowDelay() {
        return taskOfferShowDelay;
    }

    public void setTaskOfferShowDelay(long taskOfferShowDelay) {
        this.taskOfferShowDelay = taskOfferShowDelay;
    }
}
