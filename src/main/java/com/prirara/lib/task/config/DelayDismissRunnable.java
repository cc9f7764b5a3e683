package com.prirara.lib.task.config;

/**
 * Dismisses the task dialog when the delay for a "home" interstitial has passed.
 */
final class DelayDismissRunnable implements Runnable {

    final TaskManager manager;

    DelayDismissRunnable(TaskManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        manager.dismissDialog();
    }
}
