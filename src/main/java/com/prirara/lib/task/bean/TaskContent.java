/*
 * Serializable bean for what a task presents and where it leads: type, title, description and
 * icon; the target's id, package and feature; the uri, store, store uri, browser and web url to
 * open; style and image fields for banner, native and interstitial, with separate portrait and
 * landscape interstitial images; and the list of TaskBranch steps. TaskPresenterFactory reads the
 * type to decide whether an actuator is made. Every field starts null and setters store values
 * unchecked.
 */
package com.prirara.lib.task.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * What a task shows and opens; the texts are already in the current language.
 */
public class TaskContent implements Serializable {
    /**
     * Fixed id for serialization; changing it makes previously stored content fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    /**
     * TaskPresenterFactory compares this with equals against "app", "share" and "web", so case
     * matters and null matches none.
     */
    private String taskType;
    private String title;
    private String desc;
    private String icon;
    private String targetId;
    private String targetPkgName;
    private String targetFeature;
    private String uri;
    private String appStore;
    private String appStoreUri;
    private String browser;
    private String webUrl;
    private String sdkBannerStyle;
    private String sdkBannerImg;
    private String sdkNativeStyle;
    private String sdkNativePromoteImg;
    private String sdkInterStyle;
    private String sdkIntersPortraitImg;
    private String sdkIntersLandscapeImg;
    /**
     * Null until set; the setter and getter pass the same list reference, so changes made through
     * either are seen by both.
     */
    private ArrayList<TaskBranch> taskBranch;

    public String getTaskType() {
        return taskType;
    }

    public void setTaskType(String taskType) {
        this.taskType = taskType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public String getTargetPkgName() {
        return targetPkgName;
    }

    public void setTargetPkgName(String targetPkgName) {
        this.targetPkgName = targetPkgName;
    }

    public String getTargetFeature() {
        return targetFeature;
    }

    public void setTargetFeature(String targetFeature) {
        this.targetFeature = targetFeature;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getAppStore() {
        return appStore;
    }

    public void setAppStore(String appStore) {
        this.appStore = appStore;
    }

    public String getAppStoreUri() {
        return appStoreUri;
    }

    public void setAppStoreUri(String appStoreUri) {
        this.appStoreUri = appStoreUri;
    }

    public String getBrowser() {
        return browser;
    }

    public void setBrowser(String browser) {
        this.browser = browser;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }

    public String getSdkBannerStyle() {
        return sdkBannerStyle;
    }

    public void setSdkBannerStyle(String sdkBannerStyle) {
        this.sdkBannerStyle = sdkBannerStyle;
    }

    public String getSdkBannerImg() {
        return sdkBannerImg;
    }

    public void setSdkBannerImg(String sdkBannerImg) {
        this.sdkBannerImg = sdkBannerImg;
    }

    public String getSdkNativeStyle() {
        return sdkNativeStyle;
    }

    public void setSdkNativeStyle(String sdkNativeStyle) {
        this.sdkNativeStyle = sdkNativeStyle;
    }

    public String getSdkNativePromoteImg() {
        return sdkNativePromoteImg;
    }

    public void setSdkNativePromoteImg(String sdkNativePromoteImg) {
        this.sdkNativePromoteImg = sdkNativePromoteImg;
    }

    public String getSdkInterStyle() {
        return sdkInterStyle;
    }

    public void setSdkInterStyle(String sdkInterStyle) {
        this.sdkInterStyle = sdkInterStyle;
    }

    public String getSdkIntersPortraitImg() {
        return sdkIntersPortraitImg;
    }

    public void setSdkIntersPortraitImg(String sdkIntersPortraitImg) {
        this.sdkIntersPortraitImg = sdkIntersPortraitImg;
    }

    public String getSdkIntersLandscapeImg() {
        return sdkIntersLandscapeImg;
    }

    public void setSdkIntersLandscapeImg(String sdkIntersLandscapeImg) {
        this.sdkIntersLandscapeImg = sdkIntersLandscapeImg;
    }

    public ArrayList<TaskBranch> getTaskBranch() {
        return taskBranch;
    }

    public void setTaskBranch(ArrayList<TaskBranch> taskBranch) {
        this.taskBranch = taskBranch;
    }
}
