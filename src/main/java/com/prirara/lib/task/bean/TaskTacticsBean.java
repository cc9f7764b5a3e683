package com.prirara.lib.task.bean;

import java.io.Serializable;

/**
 * Traffic tactics of a task: the share of devices that get it and whether it comes back after
 * being closed.
 */
public class TaskTacticsBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private int ratio = 100;
    private boolean repeat;

    public int getRatio() {
        return ratio;
    }

    public void setRatio(int ratio) {
        this.ratio = ratio;
    }

    public boolean isRepeat() {
        return repeat;
    }

    public void setRepeat(boolean repeat) {
        this.repeat = repeat;
    }
}
