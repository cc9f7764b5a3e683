/*
 * Serializable bean for one step of a task, held in TaskContent's branch list. It carries data
 * only: an index, a reward name and count, the required use time, detail text with a flag to show
 * it, and a verification flag. Setters store values unchecked, and unset numbers stay 0.
 */
package com.prirara.lib.task.bean;

import java.io.Serializable;

/**
 * One step of a task: its reward, how long the target must be used, and how it is verified.
 */
public class TaskBranch implements Serializable {
    /**
     * Fixed id for serialization; changing it makes previously stored branches fail to
     * deserialize.
     */
    private static final long serialVersionUID = 1L;

    private int branchIndex;
    private String rewardsName;
    private int rewardsCount;
    /** seconds */
    private long experienceTime;
    private String detailCopy;
    private boolean showDetail;
    private boolean verificationByApp;

    public int getBranchIndex() {
        return branchIndex;
    }

    public void setBranchIndex(int branchIndex) {
        this.branchIndex = branchIndex;
    }

    public String getRewardsName() {
        return rewardsName;
    }

    public void setRewardsName(String rewardsName) {
        this.rewardsName = rewardsName;
    }

    public int getRewardsCount() {
        return rewardsCount;
    }

    public void setRewardsCount(int rewardsCount) {
        this.rewardsCount = rewardsCount;
    }

    public long getExperienceTime() {
        return experienceTime;
    }

    public void setExperienceTime(long experienceTime) {
        this.experienceTime = experienceTime;
    }

    public String getDetailCopy() {
        return detailCopy;
    }

    public void setDetailCopy(String detailCopy) {
        this.detailCopy = detailCopy;
    }

    public boolean isShowDetail() {
        return showDetail;
    }

    public void setShowDetail(boolean showDetail) {
        this.showDetail = showDetail;
    }

    public boolean isVerificationByApp() {
        return verificationByApp;
    }

    public void setVerificationByApp(boolean verificationByApp) {
        this.verificationByApp = verificationByApp;
    }
}
