/*
 * Background job that clears the manager's shown-task map and then asks the presenter to load task
 * data.
 */
package com.prirara.lib.task;

import com.prirara.lib.task.control.TaskDataManager;
import com.prirara.lib.task.presenter.TaskDataPresenter;

final class InitTask implements Runnable {

    @Override
    public void run() {
        TaskDataManager.getInstance().setShowTaskMap(null);
        TaskDataPresenter.getInstance().loadTaskData();
    }
}
