package com.prirara.lib.task.config;

import com.prirara.lib.task.bean.Task;
import com.prirara.lib.task.bean.TaskTacticsBean;
import com.prirara.lib.task.util.TaskState;
import com.prirara.lib.task.util.TaskUtils;

/**
 * Which tasks that are neither listed nor running stay in the lists.
 */
public class TaskRule {
    private static final TaskRule instance = new TaskRule();

    private TaskRule() {
    }

    public static TaskRule getInstance() {
        return instance;
    }

    /**
     * A task completed today stays listed until its reward is settled.
     */
    public boolean checkConfigRule(Task task, TaskState state) {
        return TaskState.COMPLETED.equals(state) && TaskUtils.isTodayTask(task);
    }

    /**
     * A closed task whose tactics repeat it is listed again from the next day.
     */
    public boolean checkPolicyRule(Task task, TaskState state) {
        TaskTacticsBean tactics = task.getTaskTacticsBean();
        if (!TaskState.CLOSE.equals(state) || tactics == null || !tactics.isRepeat() || TaskUtils.isTodayTask(task)) {
            return false;
        }
        task.setTaskState(TaskState.ACTIVITY);
        task.setStartTaskTime(0);
        task.setCloseTaskTime(0);
        return true;
    }
}
