package com.prirara.lib.task.actuator;

import com.prirara.lib.task.bean.Task;
import com.prirara.lib.task.util.TaskUtils;

public final class TaskPresenterFactory {

    private TaskPresenterFactory() {
    }

    /**
     * An actuator for a valid app, share or web task (AppTaskActuator runs them all), else null.
     */
    public static TaskActuator createActuator(Task task) {
        if (TaskUtils.isTaskInvalid(task)) {
            return null;
        }
        String type = task.getTaskContent().getTaskType();
        if ("app".equals(type) || "share".equals(type) || "web".equals(type)) {
            return new AppTaskActuator();
        }
        return null;
    }
}
