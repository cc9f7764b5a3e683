/*
 * Turns task actions into analytics events sent through DataAgent.trackTaskEvent. Each public
 * report method fixes an event code, a page code and a log label. Task-level methods pass through
 * reportTaskEvent, which pulls the enter type, id, ad publisher id, task type and a target JSON
 * from the Task. List and entry events call trackEvent directly, with values taken from TaskConfig
 * or TaskJsonBuilder. trackEvent normalizes the enter and task type, falls back to
 * PrivacyState.defaultAdPubId and forwards the event. The reporter keeps no state of its own, but
 * reportDetail writes the enter and show location type into the shared TaskConfig.
 */
package com.prirara.lib.task.control;

import android.text.TextUtils;

import com.prirara.lib.util.Logger;
import com.prirara.lib.data.DataAgent;
import com.prirara.lib.plugin.PrivacyState;
import com.prirara.lib.task.bean.Task;
import com.prirara.lib.task.bean.TaskBranch;
import com.prirara.lib.task.bean.TaskContent;
import com.prirara.lib.task.config.TaskConfig;
import com.prirara.lib.task.config.TaskJsonBuilder;
import com.prirara.lib.task.util.TaskUtils;

import java.util.ArrayList;

/**
 * 任务事件上报
 */

public class TaskEventReporter {
    /**
     * Eagerly created single instance; the private constructor keeps callers on getInstance.
     */
    private static final TaskEventReporter instance = new TaskEventReporter();

    private TaskEventReporter() {

    }

    public static TaskEventReporter getInstance() {
        return instance;
    }

    /**
     * Sends one event per task, with the task id as event id, then one "list_show" event. A null
     * list sends nothing. An empty list sends only "list_show", and trackEvent replaces its null
     * ad publisher id with the default.
     */
    public void reportTaskList(ArrayList<Task> tasks) {
        if (tasks == null) {
            return;
        }
        // The enter type is read from TaskConfig once for the whole batch, not from each task.
        String enterType = TaskConfig.getInstance().getEnterType();
        String adPubId = null;
        for (Task task : tasks) {
            String taskId = task.getId();
            // Overwritten on every pass, so the closing "list_show" event carries the ad publisher
            // id of the last task in the list.
            adPubId = task.getAdPubId();
            trackEvent(enterType, "1", "1", taskId, null, null, adPubId, "taskList", taskId);
        }
        trackEvent(enterType, "1", "1", "list_show", null, null, adPubId, "taskList", "list_show");
    }

    public void reportListClose() {
        String locationType = TaskConfig.getInstance().getLocationType();
        // The list's location type goes into the task type slot, so trackEvent formats it with
        // formatTaskType like any task type.
        trackEvent(TaskConfig.getInstance().getEnterType(), "14", "0", "list_close", null, locationType, null, "taskListClose", "list_close");
    }

    public void reportShow(Task task, String event) {
        // The label is only written to the log. trackEvent does not forward countNode to
        // DataAgent, so the prefix changes nothing in the sent event.
        String countNode = "show " + event;
        reportTaskEvent(task, "1", "4", countNode);
    }

    public void reportClose(Task task, String event) {
        String countNode = "close " + event;
        reportTaskEvent(task, "14", "0", countNode);
    }

    public void reportDetail(Task task) {
        // Nothing is reported when the task has no branch.
        TaskBranch taskBranch = TaskUtils.getTaskBranch(task);
        if(taskBranch == null) {
            return;
        }
        String page;
        String event;
        String countNode;
        // A non-empty detail copy text selects the copy page codes. It also stores this task's
        // enter and show location type in TaskConfig, where later calls such as reportTaskList
        // read the enter type back.
        if (!TextUtils.isEmpty(taskBranch.getDetailCopy())) {
            page = "3";
            countNode = " copy page";
            TaskConfig.getInstance().setEnterType(task.getEnterType());
            TaskConfig.getInstance().setShowLocationType(task.getShowLocationType());
            event = "11";
        } else {
            page = "2";
            countNode = " detail page";
            event = "2";
        }
        reportTaskEvent(task, event, page, countNode);
    }

    public void reportCopy(Task task) {
        String event = "4";
        String page = "3";
        String countNode = "copy data";
        reportTaskEvent(task, event, page, countNode);
    }

    public void reportStart(Task task) {
        String event = "3";
        String page = "0";
        String countNode = "start";
        reportTaskEvent(task, event, page, countNode);
    }

    public void reportInstall(Task task) {
        String event = "5";
        String page = "0";
        String countNode = "install";
        reportTaskEvent(task, event, page, countNode);
    }

    public void reportRunning(Task task) {
        String event = "6";
        String page = "0";
        String countNode = "running";
        reportTaskEvent(task, event, page, countNode);
    }

    public void reportComplete(Task task) {
        String event = "9";
        String page = "0";
        String countNode = "complete";
        reportTaskEvent(task, event, page, countNode);
    }

    public void reportRewards(Task task) {
        String event = "10";
        String page = "0";
        String countNode = "rewards";
        reportTaskEvent(task, event, page, countNode);
    }

    public void reportOpenTarget(Task task) {
        String event = "8";
        String page = "0";
        String countNode = "openTarget";
        reportTaskEvent(task, event, page, countNode);
    }

    public void reportOpenWeb(Task task) {
        String event = "7";
        String page = "0";
        String countNode = "openWeb";
        reportTaskEvent(task, event, page, countNode);
    }

    public void reportOpenBrowser(Task task) {
        String event = "12";
        String page = "0";
        String countNode = "openBrowser";
        reportTaskEvent(task, event, page, countNode);
    }

    public void reportOpenSystemBrowser(Task task) {
        String event = "13";
        String page = "0";
        String countNode = "openSystemBrowser";
        reportTaskEvent(task, event, page, countNode);
    }

    public void reportEnterShow(String enterType) {
        // The event code is derived from enterType, yet the enter type itself is sent as null and
        // left to formatEnterType.
        String event = TaskJsonBuilder.getInstance().getEventType(enterType);
        String page = "0";
        String countNode = "enter_show";
        trackEvent(null, event, page, countNode, null, null, null, "gameWindowEvent", "enter_show");
    }

    private void reportTaskEvent(Task task, String event, String page, String countNode) {
        String enterType = null;
        String taskId = null;
        String adPubId = null;
        String targetId = null;
        String taskType = null;

        // A null task still produces an event, with every task field null and the default ad
        // publisher id.
        if (task != null) {
            enterType = task.getEnterType();
            taskId = task.getId();
            adPubId = task.getAdPubId();
            TaskContent taskContent = task.getTaskContent();
            // Task type and target JSON are filled only when the task has content; otherwise both
            // stay null.
            if (taskContent != null) {
                taskType = taskContent.getTaskType();
                targetId = TaskJsonBuilder.getInstance().buildTaskJson(task, taskContent, taskType);
            }
        }
        // The task id is used as the event id sent to DataAgent and again as the id shown in the
        // log.
        trackEvent(enterType, event, page, taskId, targetId, taskType, adPubId, countNode, taskId);
    }

    private void trackEvent(String enterType, String event, String page, String eventId, String targetId, String taskType, String adPubId, String countNode, String taskId) {
        // Formatting happens before logging, so the log line shows the same values DataAgent
        // receives. countNode and taskId appear only in the log.
        taskType = TaskJsonBuilder.getInstance().formatTaskType(taskType);
        enterType = TaskJsonBuilder.getInstance().formatEnterType(enterType);
        // Both null and empty ad publisher ids are replaced, so every event carries one.
        if (TextUtils.isEmpty(adPubId)) {
            adPubId = PrivacyState.defaultAdPubId;
        }
        if (Logger.isEnabled()) {
            Logger.log("Task_PeiQiPig countNode:" + countNode +
                    "  enterType:" + enterType +
                    "  eventType:" + event +
                    "  page:" + page +
                    "  targetId:" + targetId +
                    "  taskType:" + taskType +
                    "  taskId:" + taskId +
                    " adPubId:" + adPubId);
        }
        DataAgent.trackTaskEvent(enterType, event, page, eventId, targetId, taskType, adPubId);
    }
}
