/*
 * Passes calls straight to TaskDataManager: actuators are looked up and stored per location type
 * there. A reported task updates the show list and marks TaskDataPresenter for refresh.
 */
package com.prirara.lib.task.presenter;

import com.prirara.lib.task.actuator.TaskActuator;
import com.prirara.lib.task.bean.Task;
import com.prirara.lib.task.control.TaskDataManager;

/**
 * Hands changed tasks on to the show map and the pages; actuators are kept in the one registry of
 * TaskDataManager.
 */
public class TaskReportPresenter {
    private static final TaskReportPresenter instance = new TaskReportPresenter();

    private TaskReportPresenter() {
    }

    public static TaskReportPresenter getInstance() {
        return instance;
    }

    public TaskActuator getActuator(String locationType) {
        return TaskDataManager.getInstance().getTaskLoader(locationType);
    }

    public void putActuator(String locationType, TaskActuator actuator) {
        TaskDataManager.getInstance().addTaskLoader(locationType, actuator);
    }

    public void reportLocation(Task task, String locationType) {
        TaskDataManager.getInstance().updateShowTaskList(task);
        // With the flag set, the next cached loadTaskData call skips the show map and builds
        // today's list again.
        TaskDataPresenter.getInstance().setNeedRefresh(true);
    }

    public void reportCompletedTask(Task task, String locationType) {
        // A completed task is reported in the same way as a shown one.
        reportLocation(task, locationType);
    }
}
