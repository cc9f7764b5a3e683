/*
 * Provides a singleton that fetches the display rule from TaskDataManager and tests whether a
 * given task is hidden by it.
 */
package com.prirara.lib.task.config;

import com.prirara.lib.task.bean.Task;
import com.prirara.lib.task.bean.TaskDisplayRule;
import com.prirara.lib.task.control.TaskDataManager;

public class DisplayRuleManager {
    private static final DisplayRuleManager instance = new DisplayRuleManager();

    private DisplayRuleManager() {
    }

    public static DisplayRuleManager getInstance() {
        return instance;
    }

    public TaskDisplayRule getDisplayRule() {
        return TaskDataManager.getInstance().getTaskPersona();
    }

    /**
     * true when the rule hides the task, by its type or its id.
     */
    public boolean checkRule(Task task, TaskDisplayRule rule) {
        // A missing rule or task hides nothing.
        if (rule == null || task == null) {
            return false;
        }
        if (rule.getHideTaskIds().contains(task.getId())) {
            return true;
        }
        // The type check needs task content. A task with null content can be hidden only by its
        // id.
        return task.getTaskContent() != null && rule.getHideTaskTypes().contains(task.getTaskContent().getTaskType());
    }
}
