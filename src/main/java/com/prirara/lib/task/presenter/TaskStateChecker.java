/*
 * Decides whether a task counts as active for a state, trying checks in order until one succeeds.
 * ACTIVITY or RUNNING pass at once, and INACTIVITY passes after the task is switched to ACTIVITY.
 * Any other state is left to TaskRule's config rule and then its policy rule, and a failed result
 * is logged.
 */
package com.prirara.lib.task.presenter;

import com.prirara.lib.util.Logger;
import com.prirara.lib.task.bean.Task;
import com.prirara.lib.task.config.TaskRule;
import com.prirara.lib.task.util.TaskState;

public class TaskStateChecker {
    private static final TaskStateChecker instance = new TaskStateChecker();

    private TaskStateChecker() {
    }

    public static TaskStateChecker getInstance() {
        return instance;
    }

    public boolean updateTaskState(Task task, TaskState state) {
        // The || chain stops at the first true, so TaskRule is never consulted for the three named
        // states.
        boolean active = isActiveState(state) ||
                activateInactiveTask(task, state) ||
                checkConfigRule(task, state) ||
                checkPolicyRule(task, state);
        if (Logger.isEnabled()) {
            if (!active) {
                Logger.log("task unActivity task,taskId:" + task.getId());
            }
        }
        return active;
    }

    private boolean activateInactiveTask(Task task, TaskState state) {
        // A null state fails here rather than throwing, because the constant is the receiver of
        // equals.
        if (TaskState.INACTIVITY.equals(state)) {
            task.setTaskState(TaskState.ACTIVITY);
            return true;
        }
        return false;
    }

    private boolean checkConfigRule(Task task, TaskState state) {
        return TaskRule.getInstance().checkConfigRule(task, state);
    }

    private boolean checkPolicyRule(Task task, TaskState state) {
        return TaskRule.getInstance().checkPolicyRule(task, state);
    }

    private boolean isActiveState(TaskState state) {
        return TaskState.ACTIVITY.equals(state) || TaskState.RUNNING.equals(state);
    }
}
