/*
 * Holds task lists and related state, partly in fields and partly in ActivityHolder.ExtrasStore
 * under fixed string keys. The total task list is cached both in a field and in the store, while
 * today's list lives only in a field. Completed tasks, reward totals, the control config, the
 * display map and the execute and install tasks are kept as store entries. updateTodayTask is the
 * main flow: it may merge today's list into the total list, filters the total list by task state,
 * and asks TaskLogic for a new today list capped by a daily maximum. Actuators registered per ad
 * location supply tasks for placements.
 */
package com.prirara.lib.task.control;

import android.text.TextUtils;

import com.prirara.lib.util.Logger;
import com.prirara.lib.common.PluginStorage;
import com.prirara.lib.plugin.ActivityHolder;
import com.prirara.lib.task.actuator.TaskActuator;
import com.prirara.lib.task.bean.Task;
import com.prirara.lib.task.bean.TaskBranch;
import com.prirara.lib.task.bean.TaskConfigBean;
import com.prirara.lib.task.bean.TaskDisplayRule;
import com.prirara.lib.task.config.TaskConfig;
import com.prirara.lib.task.config.TaskLogic;
import com.prirara.lib.task.config.TaskManager;
import com.prirara.lib.task.presenter.TaskDataPresenter;
import com.prirara.lib.task.presenter.TaskStateChecker;
import com.prirara.lib.task.util.TaskUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class TaskDataManager {

    /**
     * Eagerly created singleton, so every caller shares the same fields below.
     */
    private static final TaskDataManager instance = new TaskDataManager();

    //今日可执行任务列表
    private ArrayList<Task> todayTaskList;
    //总任务列表(包括今日任务列表)
    private ArrayList<Task> cacheTaskList;
    /**
     * Maps an ad location key to the actuator serving it; created with capacity 6 on first
     * registration.
     */
    private HashMap<String, TaskActuator> taskLoaders;

    /**
     * In-memory copy of the display rule, filled from the store on first read by getTaskPersona.
     */
    private TaskDisplayRule persona;


    private TaskDataManager() {
    }

    public static TaskDataManager getInstance() {
        return instance;
    }

    /**
     * With no store, nothing is saved, not even the field, so cacheTaskList keeps its old value; a
     * null list is written to both places.
     */
    private void saveTotalTaskList(ArrayList<Task> itemList) {
        if (ActivityHolder.ExtrasStore == null) return;
        if (Logger.isDebugEnabled() && itemList != null) {
            Logger.debug("save total taskList:" + itemList.size());
        }
        //内存缓存
        cacheTaskList = itemList;
        //磁盘缓存
        ActivityHolder.ExtrasStore.put("totalCacheTaskKey", itemList);
    }

    /**
     * 刷新总任务列表
     *
     * @param dataList   任务列表
     * @param isLanguage 是否语言切换时调用的
     */
    public void refreshTotalTaskList(ArrayList<Task> dataList, boolean isLanguage) {
        //今日可执行的任务列表
        ArrayList<Task> lastTaskList = getTodayTaskList();
        //已缓存的总任务列表
        ArrayList<Task> oldList = getTotalTaskList();
        // TaskLogic combines the new data with the cached total list and today's list; its result
        // replaces the total list in memory and in the store.
        ArrayList<Task> mergeTaskList = TaskLogic.getInstance().mergeTaskList(dataList, oldList, lastTaskList, isLanguage);
        saveTotalTaskList(mergeTaskList);
    }


    /**
     * The field is used only when non-empty, so an empty list falls through to the store copy,
     * which is returned without being put back in the field; anything other than an ArrayList
     * gives null.
     */
    private ArrayList<Task> getTotalTaskList() {
        //总任务列表可能为空
        if (cacheTaskList != null && cacheTaskList.size() > 0)
            return cacheTaskList;
        if (ActivityHolder.ExtrasStore == null) return null;
        Object objList = ActivityHolder.ExtrasStore.get("totalCacheTaskKey");
        if (objList != null && objList instanceof ArrayList) {
            try {
                return (ArrayList<Task>) objList;
            } catch (ClassCastException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Today's list is kept only in the field, but the call is ignored entirely when the store is
     * unavailable.
     */
    private void setTodayTaskList(ArrayList<Task> list) {
        if (ActivityHolder.ExtrasStore == null) return;
        todayTaskList = list;
        if (Logger.isDebugEnabled() && list != null) {
            Logger.debug("task mTodayTaskList:" + list.size());
        }
    }

    /**
     * 更新今日任务列表
     */
    public void updateTodayTask() {
        if (Logger.isDebugEnabled()) {
            Logger.debug("task updateTodayTask()");
        }
        //最新的今日任务
        ArrayList<Task> lastTaskList = getTodayTaskList();
        // When a refresh is due, the current today list is merged into the total list first, so
        // the total list read below already includes it.
        boolean isTaskRefresh = TaskUtils.isTaskRefreshNeeded();
        if (isTaskRefresh) {
            refreshTotalTaskList(lastTaskList, false);
        }
        //需要生成任务列表
        ArrayList<Task> allTaskList = null;
        // A new candidate pool is built when today's list is null or empty, a refresh is due
        // (checked again here), or TaskLogic reports a pending update; otherwise TaskLogic gets a
        // null pool together with the existing list.
        boolean result = (lastTaskList == null || lastTaskList.size() <= 0 || TaskUtils.isTaskRefreshNeeded()
                || TaskLogic.getInstance().isUpdatePending());
        if (result) {
            ArrayList<Task> tasks = getTotalTaskList();
            allTaskList = filterTasks(tasks);
        }
        //根据所有的任务列表生成当天的任务列表
        int dailyTaskMaxCount = TaskConfig.getInstance().getDefaultMaxDaily();//默认的最大任务次数

        // The daily cap starts at the TaskConfig default and is replaced by the control bean's
        // value whenever a bean is stored; for example, a default of 5 with a stored bean saying 3
        // yields 3.
        TaskConfigBean controlBean = getTaskControl();
        if (controlBean != null) {
            dailyTaskMaxCount = controlBean.getTaskMaxDaily();
        }
        ArrayList<Task> newTaskList = TaskLogic.getInstance().getTodayTaskList(allTaskList,
                lastTaskList, dailyTaskMaxCount);
        setTodayTaskList(newTaskList);
    }

    /**
     * 更新今日任务列表
     *
     * @param task 单个任务
     */
    public void updateTodayTaskItem(Task task) {
        // Replaces one task in today's list by id and then pushes the change into the total list.
        if (Logger.isDebugEnabled()) {
            Logger.debug("task updateTodayTask(TaskBean task)");
        }
        if (task == null) return;
        //1.刷新今日的任务列表
        //最新的今日任务
        ArrayList<Task> updateList = getTodayTaskList();
        // Returns early when no id map can be built from today's list.
        HashMap<String, Task> taskMap = TaskUtils.getTaskIdMap(updateList);
        if (taskMap == null) return;
        String id = task.getId();
        // Only a task whose id is already in today's list is replaced, and the new object goes to
        // the end; an unknown id changes nothing.
        if (taskMap.containsKey(id)) {
            Task updateTask = taskMap.get(id);
            updateList.remove(updateTask);
            updateList.add(task);
            setTodayTaskList(updateList);
            // The total list is patched in place as well, then refreshTotalTaskList merges the
            // updated today list and saves the merged result.
            ArrayList<Task> tasks = getTotalTaskList();
            if (tasks != null) {
                tasks.remove(updateTask);
                tasks.add(task);
            }
            //刷新总任务列表
            refreshTotalTaskList(updateList, false);
        }
    }


    /**
     * Swaps the task with the same id for the given one, moving it to the end; null input or no id
     * map gives null, and an id not found returns the list unchanged.
     */
    private ArrayList<Task> replaceTaskInList(ArrayList<Task> list, Task task) {
        if (list == null || task == null) return null;
        HashMap<String, Task> taskMap = TaskUtils.getTaskIdMap(list);
        if (taskMap == null) return null;
        String id = task.getId();
        if (taskMap.containsKey(id)) {
            Task updateTask = taskMap.get(id);
            list.remove(updateTask);
            list.add(task);
        }
        return list;
    }

    /**
     * 获取今日可领取的任务列表
     *
     * @return List
     */
    public ArrayList<Task> getTodayTaskList() {
        return todayTaskList;
    }

    public void setShowTaskMap(HashMap<String, Object> objMap) {
        if (ActivityHolder.ExtrasStore == null) return;
        // The whole display map is written under one key, so every update must write back the full
        // map.
        ActivityHolder.ExtrasStore.put("showTaskKey", objMap);
    }

    public Object getShowTaskValue(String key) {
        // Null is returned for an empty key, a missing store, a stored value that is not a
        // HashMap, or a key not present in the map.
        if (TextUtils.isEmpty(key)) return null;
        HashMap<String, Object> objMap = null;
        if (ActivityHolder.ExtrasStore != null) {
            Object objList = ActivityHolder.ExtrasStore.get("showTaskKey");
            try {
                if (objList instanceof HashMap)
                    objMap = (HashMap<String, Object>) objList;
            } catch (ClassCastException e) {
                e.printStackTrace();
            }
        }
        if (objMap != null && objMap.containsKey(key)) {
            return objMap.get(key);
        }
        return null;
    }

    /**
     * 更新任务列表
     */
    public void updateShowTaskList(Task task) {
        // Acts only when the stored value is a non-empty map containing a "list" entry that is an
        // ArrayList; that list gets the task swapped by id and the map is stored again.
        if (ActivityHolder.ExtrasStore == null) return;
        Object objList = ActivityHolder.ExtrasStore.get("showTaskKey");
        if (objList == null || !(objList instanceof HashMap)) return;
        HashMap<String, Object> objMap;
        try {
            objMap = (HashMap<String, Object>) objList;
        } catch (ClassCastException e) {
            e.printStackTrace();
            return;
        }
        if (objMap.size() > 0 && objMap.containsKey("list")) {
            ArrayList<Task> list = null;
            Object obj = getShowTaskValue("list");
            if (obj != null && obj instanceof ArrayList) {
                try {
                    list = (ArrayList<Task>) obj;
                } catch (ClassCastException e) {
                    e.printStackTrace();
                }
            }
            if (list != null) {
                objMap.put("list", replaceTaskInList(list, task));
                setShowTaskMap(objMap);
            }
        }
    }

    /**
     * 添加任务数据控制类
     *
     * @param locationType 广告位置
     * @param loader       任务加载类
     */
    public void addTaskLoader(String locationType, TaskActuator loader) {
        // Registering again for the same location replaces the earlier actuator.
        if (taskLoaders == null) taskLoaders = new HashMap<>(6);
        taskLoaders.put(locationType, loader);
    }

    /**
     * 获取任务数据控制类
     *
     * @param locationType 广告位置
     * @return TaskLoader
     */
    public TaskActuator getTaskLoader(String locationType) {
        if (taskLoaders != null && taskLoaders.size() > 0) {
            return taskLoaders.get(locationType);
        }
        return null;
    }


    public void setTaskControl(TaskConfigBean controlBean) {
        if (ActivityHolder.ExtrasStore == null) return;
        ActivityHolder.ExtrasStore.put("controlKey", controlBean);
    }

    /**
     * Any failure, including a missing store or a stored value of another type, is caught and
     * yields null.
     */
    public TaskConfigBean getTaskControl() {
        try {
            return (TaskConfigBean) ActivityHolder.ExtrasStore.get("controlKey");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 保留状态有效或可保留的任务
     *
     * @param list 任务列表
     * @return ListArray
     */
    private ArrayList<Task> filterTasks(ArrayList<Task> list) {
        // Null or empty input gives null; otherwise a new list keeps each non-null task for which
        // updateTaskState returns true or, failing that, isRetainableTask does, so updateTaskState
        // is called for every task.
        if (list == null || list.size() == 0) return null;
        int size = list.size();
        ArrayList<Task> newList = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            Task bean = list.get(i);
            if (bean == null) continue;
            com.prirara.lib.task.util.TaskState taskState = bean.getTaskState();
            if (TaskStateChecker.getInstance().updateTaskState(bean, taskState) || TaskUtils.isRetainableTask(bean))
                newList.add(bean);
        }
        return newList;
    }

    public String fetchTaskData(boolean isTaskList, Object cacheObject) {
        // A new parser is created for each call, and serialization itself is done by TaskLogic.
        RemoteTaskParser parser = new RemoteTaskParser();
        return TaskLogic.getInstance().serialize(parser, isTaskList, cacheObject);
    }

    public Task getTaskById(String taskId) {
        // Reads the "list" entry from the presenter's cache under the local key; when it is not an
        // ArrayList, the lookup runs on a null list.
        Object obj = TaskDataPresenter.getInstance().getCachedData(true,
                TaskConfig.getInstance().getLocalKey(), "list");
        ArrayList<Task> list = null;
        if (obj != null && obj instanceof ArrayList) {
            try {
                list = (ArrayList<Task>) obj;
            } catch (ClassCastException e) {
                e.printStackTrace();
                return null;
            }
        }
        return findTaskById(list, taskId);
    }

    public Task findTaskById(ArrayList<Task> list, String taskId) {
        HashMap<String, Task> map = TaskUtils.getTaskIdMap(list);
        // Null comes back when no id map can be built or the id is absent.
        if (map == null) return null;
        if (map.containsKey(taskId)) {
            return map.get(taskId);
        }
        return null;
    }


    public void setTaskListHead(HashMap<String, String> map) {
        if (ActivityHolder.ExtrasStore == null) return;
        ActivityHolder.ExtrasStore.put("taskListHeadKey", map);
    }

    /**
     * Any failure, such as a missing store or a wrong stored type, is caught and gives null.
     */
    @SuppressWarnings("unchecked")
    public HashMap<String, String> getTaskListHead() {
        try {
            return (HashMap<String, String>) ActivityHolder.ExtrasStore.get("taskListHeadKey");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public String loadTaskByLocation(String locationType) {
        TaskActuator actuator = TaskDataManager.getInstance().getTaskLoader(locationType);
        // Null is returned when no actuator is registered for the location.
        if (actuator == null) return null;
        Task taskItem = actuator.getTask();
        // The task is tagged with its location before loading, and for the interstitial location
        // it is reported closed to TaskManager first; the result is the presenter's loadTaskData
        // string.
        taskItem.setShowLocationType(locationType);
        //插屏广告位置
        if ("sdk_inter".equals(locationType)) {
            TaskManager.getInstance().onTaskClosed(taskItem, true);
        }
        if (Logger.isDebugEnabled())
            Logger.debug("TaskDataImpl load task data，taskId:" + taskItem.getId() + " locationType:" + locationType);
        return TaskDataPresenter.getInstance().loadTaskData(false, taskItem);
    }


    public void addCompleteTask(Task task) {
        if (ActivityHolder.ExtrasStore == null) return;
        // The task is appended without a duplicate check, so adding the same task twice stores it
        // twice and counts its reward twice.
        ArrayList<Task> cacheList = getCompleteTasks();
        if (cacheList == null)
            cacheList = new ArrayList<>(5);
        cacheList.add(task);
        //保存完成任务
        saveCompleteTaskReward(task);
        ActivityHolder.ExtrasStore.put("completeTaskKey", cacheList);
    }

    private void saveCompleteTaskReward(Task task) {
        // Rewards are summed per reward name: with "A" already at 20 and a new count of 5, the
        // entry becomes 25.
        PluginStorage libCache = ActivityHolder.ExtrasStore;
        if (libCache == null) return;
        HashMap<String, Integer> rewardMap = null;
        Object obj = libCache.get("completeTaskRewardsMsg");
        if (obj != null && obj instanceof HashMap) {
            try {
                rewardMap = (HashMap<String, Integer>) obj;
            } catch (ClassCastException e) {
                e.printStackTrace();
            }
        }
        // A missing or non-map entry starts a new map with capacity 5.
        if (rewardMap == null)
            rewardMap = new HashMap<>(5);
        //保存任务完成后需要加的金币数量
        TaskBranch bean = TaskUtils.getTaskBranch(task);
        // A task with no branch records no reward and leaves the stored map untouched.
        if (bean == null) return;
        String rewardsName = bean.getRewardsName();
        TaskConfigBean configBean = TaskDataManager.getInstance().getTaskControl();
        int rewardCount = TaskUtils.calculateRewardCount(task, bean, configBean);
        //如果以及存在,需要做累加
        if (rewardMap.size() > 0 && rewardMap.containsKey(rewardsName)) {
            int definedCount = rewardMap.get(rewardsName);
            rewardMap.put(rewardsName, definedCount + rewardCount);
        } else {
            rewardMap.put(rewardsName, rewardCount);
        }
        libCache.put("completeTaskRewardsMsg", rewardMap);
        if (Logger.isDebugEnabled()) {
            Logger.debug("task saveCompleteTaskRewardsMsg count:" + rewardCount);
        }
    }

    public HashMap<String, Integer> getCompleteTaskRewards() {
        PluginStorage libCache = ActivityHolder.ExtrasStore;
        // Null is returned when there is no store or the stored value is not a HashMap.
        if (libCache == null) return null;
        HashMap<String, Integer> rewardMap = null;
        Object obj = libCache.get("completeTaskRewardsMsg");
        if (obj != null && obj instanceof HashMap) {
            try {
                rewardMap = (HashMap<String, Integer>) obj;
            } catch (ClassCastException e) {
                e.printStackTrace();
            }
        }
        return rewardMap;
    }

    public void clearCompleteTaskRewards() {
        clearKey("completeTaskRewardsMsg");
    }

    public ArrayList<Task> getCompleteTasks() {
        PluginStorage libCache = ActivityHolder.ExtrasStore;
        if (libCache == null) return null;
        Object obj = libCache.get("completeTaskKey");
        if (obj != null && obj instanceof ArrayList) {
            try {
                return (ArrayList<Task>) obj;
            } catch (ClassCastException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public void clearCompleteTasks() {
        clearKey("completeTaskKey");
    }

    /**
     * Stores null under the key, which every getter here treats as absent.
     */
    private void clearKey(String key) {
        if (ActivityHolder.ExtrasStore == null) return;
        ActivityHolder.ExtrasStore.put(key, null);
    }

    public void setTaskPersona(TaskDisplayRule rule) {
        if (ActivityHolder.ExtrasStore == null) return;
        // Field and store change together, and only when the store is available.
        persona = rule;
        ActivityHolder.ExtrasStore.put("taskPersonaKey", rule);
    }

    public TaskDisplayRule getTaskPersona() {
        // The store is read only while the field is null, so once set, the field is used from then
        // on.
        if (persona == null && ActivityHolder.ExtrasStore != null) {
            Object obj = ActivityHolder.ExtrasStore.get("taskPersonaKey");
            if (obj != null && obj instanceof TaskDisplayRule) {
                persona = (TaskDisplayRule) obj;
            }
        }
        return persona;
    }

    /**
     * 获取广告位置需要显示的任务类型
     *
     * @param locationType 任务广告位置
     * @return taskType
     */
    public int getTaskTypeByLocation(String locationType) {
        TaskConfigBean controlBean = getTaskControl();
        // A missing control bean, an empty location or an unknown location gives 0, and negative
        // configured types are also raised to 0.
        if (controlBean == null || TextUtils.isEmpty(locationType)) return 0;
        int taskType = 0;
        switch (locationType) {
            case "sdk_inter":
                taskType = controlBean.getInterstitialTaskType();
                break;
            case "sdk_native":
                taskType = controlBean.getNativeTaskType();
                break;
            case "sdk_banner":
                taskType = controlBean.getBannerTaskType();
                break;
        }
        if (taskType < 0) taskType = 0;
        return taskType;
    }


    public void setSpecifyRewardsTasks(ArrayList<Task> taskList) {
        if (ActivityHolder.ExtrasStore == null) return;
        // This list is read back by RemoteTaskParser to key specially rewarded tasks by id.
        ActivityHolder.ExtrasStore.put("specifyRewardsTaskKey", taskList);
    }

    public ArrayList<Task> getSpecifyRewardsTasks() {
        if (ActivityHolder.ExtrasStore == null) return null;
        Object obj = ActivityHolder.ExtrasStore.get("specifyRewardsTaskKey");
        if (obj != null && obj instanceof ArrayList) {
            try {
                return (ArrayList<Task>) obj;
            } catch (ClassCastException e) {
                e.printStackTrace();
            }
        }
        return null;
    }


    public void setExecuteTask(Task task) {
        if (ActivityHolder.ExtrasStore == null) return;
        // A null task is replaced by a new empty Task, so getExecuteTask then returns that empty
        // task rather than null.
        if (task == null) {
            task = new Task();
        }
        ActivityHolder.ExtrasStore.put("executeTask", task);
    }

    public void setInstallTask(Task task) {
        if (ActivityHolder.ExtrasStore == null) return;
        ActivityHolder.ExtrasStore.put("installTask", task);
    }

    public Task getInstallTask() {
        if (ActivityHolder.ExtrasStore == null) return null;
        Object obj = ActivityHolder.ExtrasStore.get("installTask");
        // Null unless the stored value is a Task.
        return (obj != null && obj instanceof Task) ? ((Task) obj) : null;
    }

    public Task getExecuteTask() {
        if (ActivityHolder.ExtrasStore == null) return null;
        Object obj = ActivityHolder.ExtrasStore.get("executeTask");
        return (obj != null && obj instanceof Task) ? ((Task) obj) : null;
    }

    public HashMap<String, Integer> getTaskFollowMaxMap() {
        // Null when no control bean is stored.
        TaskConfigBean controlBean = getInstance().getTaskControl();
        if (controlBean != null) {
            return controlBean.getTaskFollowMaxMap();
        }
        return null;
    }
}
