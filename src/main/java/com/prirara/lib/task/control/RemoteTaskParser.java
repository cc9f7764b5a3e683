/*
 * Rebuilds the task list last delivered for updated apps from JSON text cached in the shared
 * ActivityHolder store. getLastAppTasks reads the cached string, maps the specially rewarded tasks
 * by id, and passes both to parseRemoteTasks. That method walks an array of groups, each holding a
 * tasks array and an ad publisher id. For each task object it calls the parsers inherited from
 * TaskJsonAdapter for the base task, its content, its traffic tactics and its branches. A task is
 * dropped when a required piece is missing or its weight is not positive.
 */
package com.prirara.lib.task.control;

import android.text.TextUtils;

import com.prirara.lib.util.Logger;
import com.prirara.lib.plugin.ActivityHolder;
import com.prirara.lib.task.bean.Task;
import com.prirara.lib.task.bean.TaskBranch;
import com.prirara.lib.task.bean.TaskContent;
import com.prirara.lib.task.bean.TaskTacticsBean;
import com.prirara.lib.task.config.CoinManager;
import com.prirara.lib.task.config.TaskLanguageManager;
import com.prirara.lib.task.util.TaskUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemoteTaskParser extends TaskJsonAdapter {

    /**
     * 获取缓存的最近一次更新应用的任务列表
     *
     * @return 任务列表
     */
    @SuppressWarnings("unchecked")
    public ArrayList<Task> getLastAppTasks() {
        // A missing store or an empty cached string both return null, so callers must treat null
        // as meaning there are no tasks.
        if (ActivityHolder.ExtrasStore == null) return null;
        String jsonArr = ActivityHolder.ExtrasStore.getString("last_app_task");
        if (TextUtils.isEmpty(jsonArr)) return null;
        CoinManager.getInstance().getCoins();
        // The specially rewarded tasks, keyed by id, go to branch parsing together with each
        // task's id so that matching entries can be looked up there.
        HashMap<String, Task> specifyMap = TaskUtils.getTaskIdMap(
                TaskDataManager.getInstance().getSpecifyRewardsTasks());
        return parseRemoteTasks(specifyMap, jsonArr);
    }

    /**
     * 解析最近更新应用的任务列表Json
     *
     * @param specifyMap 指定的任务列表
     * @param jsonArr    任务列表文本
     * @return 任务列表
     */
    private ArrayList<Task> parseRemoteTasks(HashMap<String, Task> specifyMap, String jsonArr) {
        // The list stays null until the first task survives, so input with no usable task gives
        // null rather than an empty list.
        ArrayList<Task> list = null;
        JSONArray taskViewArr = null;
        try {
            taskViewArr = new JSONArray(jsonArr);
        } catch (JSONException e) {
            Logger.logException(e);
        }
        // Malformed JSON is logged and then handled like an empty array: the method returns null.
        if (taskViewArr == null) return null;
        int arrLen = taskViewArr.length();
        if (arrLen <= 0) return null;
        String currentLanguage = TaskUtils.getCurrentLanguage();
        for (int i = 0; i < arrLen; i++) {
            JSONObject object = taskViewArr.optJSONObject(i);
            if (object == null) continue;
            JSONArray taskArray = object.optJSONArray("tasks");
            // Every task in this group gets the group's ad publisher id set on it below.
            String adPubId = object.optString("ad_pubid");
            if (taskArray == null) continue;
            int taskLen = taskArray.length();
            if (taskLen <= 0) continue;
            for (int j = 0; j < taskLen; j++) {
                JSONObject taskObj = taskArray.optJSONObject(j);
                if (taskObj == null) continue;
                String languageStr = taskObj.optString("lang_str");
                //语言列表
                HashMap<String, String> languageMap = TaskLanguageManager.getInstance().getLanguageMap(languageStr);
                Task taskItem = parseTask(taskObj);
                // A task that fails base parsing or has a weight of zero or less is skipped before
                // any of its content is parsed.
                if (taskItem == null || taskItem.getWeight() <= 0) continue;
                taskItem.setAdPubId(adPubId);
                //(1)解析任务内容
                TaskContent contentBean = parseTaskContent(taskObj, languageMap, currentLanguage);
                // Content and branches are required and a task lacking either is dropped; tactics
                // are stored as returned, with no check.
                if (contentBean == null) continue;
                //(2)解析流量策略
                TaskTacticsBean tacticsBean = parseTacticsBean(taskObj);
                //(3)解析任务流程
                ArrayList<TaskBranch> branches = parseTaskBranches(
                        specifyMap, taskObj, languageMap, currentLanguage, taskItem.getId());
                if (branches == null) continue;

                //处理分享任务
                applyShareExperience(contentBean, branches);
                // applyShareExperience changes the branch objects in place, so the same list
                // handed to the content bean already carries the share times.
                contentBean.setTaskBranch(branches);

                taskItem.setTaskContentBean(contentBean);
                taskItem.setTaskTacticsBean(tacticsBean);
                // Capacity is fixed on first creation from the group count times the current
                // group's task count; for example, 3 groups with 4 tasks in the first reserve 12
                // slots.
                if (list == null) list = new ArrayList<>(arrLen * taskLen);
                list.add(taskItem);
                if (Logger.isDebugEnabled()) {
                    Logger.debug("remoteTask,taskId:" + taskItem.getId()
                            + " weight:" + taskItem.getWeight()
                            + " taskType:" + contentBean.getTaskType());
                }
            }
            // Trimming runs after each group that has added tasks, dropping capacity the estimate
            // reserved beyond what is used so far.
            if (list != null && list.size() > 0) list.trimToSize();
        }
        return list;
    }

    /**
     * Only content whose type equals "share" is changed, and then every branch gets experience
     * time 10; null content, a null branch list or an empty branch list leave everything as it
     * was.
     */
    private void applyShareExperience(TaskContent mTaskContentBean, ArrayList<TaskBranch> branches) {
        if (mTaskContentBean == null) return;
        if ("share".equals(mTaskContentBean.getTaskType())
                && branches != null && branches.size() > 0) {
            for (TaskBranch branch : branches) {
                //分享体验时间设置为10秒
                branch.setExperienceTime(10L);
            }
        }
    }

}
