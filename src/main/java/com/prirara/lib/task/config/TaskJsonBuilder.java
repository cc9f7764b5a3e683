package com.prirara.lib.task.config;


import com.prirara.lib.task.bean.Task;
import com.prirara.lib.task.bean.TaskContent;
import com.prirara.lib.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Names and values of the task events.
 */
public class TaskJsonBuilder {
    private static final TaskJsonBuilder instance = new TaskJsonBuilder();

    private TaskJsonBuilder() {
    }

    public static TaskJsonBuilder getInstance() {
        return instance;
    }

    /** The page of a pool of the host. */
    public String getShowLocation(int poolId) {
        return "pool" + poolId;
    }

    /** A window event is sent under the window's name. */
    public String getEventType(String enterType) {
        return formatEnterType(enterType);
    }

    /** The target of a task event. */
    public String buildTaskJson(Task task, TaskContent content, String taskType) {
        JSONObject json = new JSONObject();
        try {
            json.put("target_id", content.getTargetId());
            json.put("target_pkg", content.getTargetPkgName());
            json.put("target_feature", content.getTargetFeature());
            json.put("task_type", taskType);
        } catch (JSONException e) {
            Logger.logException(e);
        }
        return json.toString();
    }

    public String formatTaskType(String taskType) {
        return taskType == null ? "" : taskType.trim();
    }

    public String formatEnterType(String enterType) {
        return enterType == null ? "" : enterType.trim();
    }
}
