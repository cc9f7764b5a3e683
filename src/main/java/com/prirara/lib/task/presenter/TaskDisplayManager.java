package com.prirara.lib.task.presenter;

import android.text.format.DateUtils;

import com.prirara.lib.plugin.ActivityHolder;
import com.prirara.lib.task.actuator.TaskActuator;
import com.prirara.lib.task.actuator.TaskPresenterFactory;
import com.prirara.lib.task.bean.Task;
import com.prirara.lib.task.config.TaskDataRefresher;
import com.prirara.lib.task.config.TaskManager;
import com.prirara.lib.task.util.TaskState;
import com.prirara.lib.task.util.TaskUtils;

import java.util.ArrayList;

/**
 * Follows the started tasks and completes them when the user comes back.
 */
public class TaskDisplayManager {
    private static final TaskDisplayManager instance = new TaskDisplayManager();

    private final ArrayList<Task> startedTasks = new ArrayList<>();

    private TaskDisplayManager() {
    }

    public static TaskDisplayManager getInstance() {
        return instance;
    }

    public synchronized void addTask(Task task) {
        startedTasks.remove(task);
        startedTasks.add(task);
    }

    /**
     * A started task is done when its actuator finds it done, or when the target was used for the
     * branch's experience time (at once when it has none). With refreshNow today's list is built
     * again after a completion.
     */
    public synchronized void refreshDisplay(boolean refreshNow) {
        boolean completed = false;
        for (Task task : new ArrayList<>(startedTasks)) {
            if (!TaskState.RUNNING.equals(task.getTaskState())) {
                startedTasks.remove(task);
                continue;
            }
            TaskActuator actuator = TaskPresenterFactory.createActuator(task);
            if (actuator != null) {
                actuator.setTask(task);
                actuator.checkTask(ActivityHolder.context);
            }
            if (TaskState.RUNNING.equals(task.getTaskState()) && isExperienced(task)) {
                TaskManager.getInstance().completeTask(task);
            }
            if (TaskUtils.isTaskComplete(task)) {
                startedTasks.remove(task);
                completed = true;
            }
        }
        if (completed && refreshNow) {
            TaskDataRefresher.getInstance().refresh();
        }
    }

    private boolean isExperienced(Task task) {
        if (!TaskUtils.isDelayedTask(task)) {
            return true;
        }
        long experience = TaskUtils.getTaskBranch(task).getExperienceTime() * DateUtils.SECOND_IN_MILLIS;
        return System.currentTimeMillis() - task.getStartTaskTime() >= experience;
    }

    public void resumeDisplay() {
        TaskDataPresenter.getInstance().refreshData(false);
    }
}
