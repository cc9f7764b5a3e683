package com.prirara.lib.task.config;

import com.prirara.lib.task.control.TaskDataManager;
import com.prirara.lib.task.presenter.TaskDataPresenter;

/**
 * Builds today's list again and has the pages load it anew.
 */
public class TaskDataRefresher {
    private static final TaskDataRefresher instance = new TaskDataRefresher();

    private TaskDataRefresher() {
    }

    public static TaskDataRefresher getInstance() {
        return instance;
    }

    public void refresh() {
        TaskDataManager.getInstance().updateTodayTask();
        TaskDataPresenter.getInstance().setNeedRefresh(true);
    }
}
