package com.prirara.lib.task.config;

/**
 * The refresh of TaskDisplayGate.refreshTasks, run off the main thread.
 */
class TaskRefreshRunnable implements Runnable {

    final TaskDisplayGate gate;

    TaskRefreshRunnable(TaskDisplayGate gate) {
        this.gate = gate;
    }

    @Override
    public void run() {
        TaskDataRefresher.getInstance().refresh();
    }
}
