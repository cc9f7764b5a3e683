/*
 * Serializable bean for one task: identity and ranking (id, weight, version, top flag), where and
 * how it is shown, its content and tactics beans, a TaskState, and start and close times. Setters
 * store values without checks, so callers keep the fields consistent. Equality and hashing use the
 * id alone, so sets and maps treat two Task objects with the same id as one entry, even when their
 * state or times differ.
 */
package com.prirara.lib.task.bean;

import android.text.TextUtils;

import com.prirara.lib.task.util.TaskState;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One task of the config's task groups, with the progress kept on the device. Tasks are equal when
 * their ids are, so a stored copy stands for the same task.
 */
public class Task implements Serializable {
    /**
     * Fixed id for serialization; changing it makes previously stored tasks fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    private int weight;
    private int version;
    private long taskSaveTime;
    private boolean topTask;
    private String expireTime;
    private int serviceType;
    private ArrayList<String> locationTypeList;
    private String adPubId;
    private TaskContent taskContent;
    private TaskTacticsBean taskTacticsBean;
    /**
     * A task built in code starts as INACTIVITY; a deserialized one takes the stored value.
     */
    private TaskState taskState = TaskState.INACTIVITY;
    private String enterType;
    private String showLocationType;
    private String interstitialPage;
    private boolean bannerPopWindow;
    private boolean statisticRunning;
    private long startTaskTime;
    private long closeTaskTime;
    private String openBrowserPkg;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public long getTaskSaveTime() {
        return taskSaveTime;
    }

    public void setTaskSaveTime(long taskSaveTime) {
        this.taskSaveTime = taskSaveTime;
    }

    public boolean isTopTask() {
        return topTask;
    }

    public void setTopTask(boolean topTask) {
        this.topTask = topTask;
    }

    public String getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(String expireTime) {
        this.expireTime = expireTime;
    }

    public int getServiceType() {
        return serviceType;
    }

    public void setServiceType(int serviceType) {
        this.serviceType = serviceType;
    }

    public ArrayList<String> getLocationTypeList() {
        return locationTypeList;
    }

    public void setLocationTypeList(ArrayList<String> locationTypeList) {
        this.locationTypeList = locationTypeList;
    }

    public String getAdPubId() {
        return adPubId;
    }

    public void setAdPubId(String adPubId) {
        this.adPubId = adPubId;
    }

    public TaskContent getTaskContent() {
        return taskContent;
    }

    public void setTaskContentBean(TaskContent taskContent) {
        this.taskContent = taskContent;
    }

    public TaskTacticsBean getTaskTacticsBean() {
        return taskTacticsBean;
    }

    public void setTaskTacticsBean(TaskTacticsBean taskTacticsBean) {
        this.taskTacticsBean = taskTacticsBean;
    }

    public TaskState getTaskState() {
        return taskState;
    }

    public void setTaskState(TaskState taskState) {
        this.taskState = taskState;
    }

    public String getEnterType() {
        return enterType;
    }

    public void setEnterType(String enterType) {
        this.enterType = enterType;
    }

    public String getShowLocationType() {
        return showLocationType;
    }

    public void setShowLocationType(String showLocationType) {
        this.showLocationType = showLocationType;
    }

    public String getInterstitialPage() {
        return interstitialPage;
    }

    public void setInterstitialPage(String interstitialPage) {
        this.interstitialPage = interstitialPage;
    }

    public boolean isBannerPopWindow() {
        return bannerPopWindow;
    }

    public void setBannerPopWindow(boolean bannerPopWindow) {
        this.bannerPopWindow = bannerPopWindow;
    }

    public boolean isStatisticRunning() {
        return statisticRunning;
    }

    public void setStatisticRunning(boolean statisticRunning) {
        this.statisticRunning = statisticRunning;
    }

    public long getStartTaskTime() {
        return startTaskTime;
    }

    public void setStartTaskTime(long startTaskTime) {
        this.startTaskTime = startTaskTime;
    }

    public long getCloseTaskTime() {
        return closeTaskTime;
    }

    public void setCloseTaskTime(long closeTaskTime) {
        this.closeTaskTime = closeTaskTime;
    }

    public String getOpenBrowserPkg() {
        return openBrowserPkg;
    }

    public void setOpenBrowserPkg(String openBrowserPkg) {
        this.openBrowserPkg = openBrowserPkg;
    }

    @Override
    public boolean equals(Object o) {
        // TextUtils.equals treats two null ids as equal, so two tasks without an id are equal;
        // null or any non-Task object is never equal.
        return o instanceof Task && TextUtils.equals(id, ((Task) o).id);
    }

    @Override
    public int hashCode() {
        // Matches equals: a null id hashes to 0, the same for every task without an id.
        return id == null ? 0 : id.hashCode();
    }
}
