package com.prirara.lib.task;

/**
 * Tells the host when a task view is shown and when the task interstitial closes.
 */
public interface TaskViewListener {

    void onShow();

    void onClose();
}
