package com.prirara.lib.task.presenter;

import android.app.Activity;

import com.prirara.lib.plugin.ActivityHolder;
import com.prirara.lib.task.actuator.TaskActuator;
import com.prirara.lib.task.bean.Task;
import com.prirara.lib.task.config.TaskConfig;
import com.prirara.lib.task.config.TaskDataRefresher;
import com.prirara.lib.task.config.TaskDisplayGate;
import com.prirara.lib.task.control.RemoteTaskParser;
import com.prirara.lib.task.control.TaskConfigManager;
import com.prirara.lib.task.control.TaskDataManager;
import com.prirara.lib.task.util.TaskState;
import com.prirara.lib.task.util.TaskUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Loads the task data for the pages and views; the loading work runs on one background thread.
 */
public class TaskDataPresenter {
    private static final TaskDataPresenter instance = new TaskDataPresenter();
    private static final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "prirara-task");
            thread.setDaemon(true);
            return thread;
        }
    });

    private boolean needRefresh;
    private boolean detailLoading;

    private TaskDataPresenter() {
    }

    public static TaskDataPresenter getInstance() {
        return instance;
    }

    public static void execute(Runnable runnable) {
        executor.execute(runnable);
    }

    public static void runAsync(Runnable runnable) {
        execute(runnable);
    }

    /**
     * Parses the tasks and settings of the stored config, merges them into the total list, builds
     * today's list and the show map, then checks the template.
     */
    public void loadTaskData() {
        RemoteTaskParser parser = new RemoteTaskParser();
        ArrayList<Task> tasks = parser.getLastAppTasks();
        parser.parseSettings(ActivityHolder.ExtrasStore.getString("last_app_task"));
        TaskDataManager manager = TaskDataManager.getInstance();
        manager.refreshTotalTaskList(tasks, true);
        manager.updateTodayTask();
        putShowValue("list", getShowableTasks(TaskConfig.getInstance().getLocationType(), 0, true));
        TaskConfigManager.getInstance().loadConfig();
    }

    /**
     * Today's tasks for the task list, kept in the show map under cacheKey until a refresh is due.
     */
    public Object loadTaskData(boolean isList, String locationType, String cacheKey) {
        Object data = getCachedData(isList, TaskConfig.getInstance().getLocalKey(), cacheKey);
        if (needRefresh || data == null) {
            TaskDataManager.getInstance().updateTodayTask();
            data = getShowableTasks(locationType, 0, true);
            putShowValue(cacheKey, data);
            needRefresh = false;
        }
        return data;
    }

    public String loadTaskData(boolean isList, Task task) {
        return TaskDataManager.getInstance().fetchTaskData(isList, task);
    }

    public Object getCachedData(boolean isList, String storeKey, String field) {
        Object map = ActivityHolder.ExtrasStore == null ? null : ActivityHolder.ExtrasStore.get(storeKey);
        Object value = map instanceof HashMap ? ((HashMap<?, ?>) map).get(field) : null;
        return isList && !(value instanceof ArrayList) ? null : value;
    }

    /**
     * A task for a view at the location; the one picked for pageKey is kept while it can still be
     * shown. With isList, all tasks that can be shown there.
     */
    public Object loadTask(boolean isList, String pageKey, String locationType) {
        int taskType = TaskDataManager.getInstance().getTaskTypeByLocation(locationType);
        ArrayList<Task> tasks = getShowableTasks(locationType, taskType, false);
        if (isList) {
            return tasks;
        }
        Object cached = getCachedData(false, TaskConfig.getInstance().getLocalKey(), pageKey);
        Task task = tasks.contains(cached) ? (Task) cached : TaskUtils.pickTask(tasks);
        putShowValue(pageKey, task);
        return task;
    }

    /**
     * Today's tasks allowed at the location ("all" for anywhere) and of the type (0 for any); unless
     * isList (where only "none" keeps a task out), only those neither done, running nor expired.
     */
    public ArrayList<Task> getShowableTasks(String locationType, int taskType, boolean isList) {
        ArrayList<Task> result = new ArrayList<>();
        ArrayList<Task> today = TaskDataManager.getInstance().getTodayTaskList();
        if (today == null) {
            return result;
        }
        for (Task task : today) {
            if (task == null || !isList && (TaskUtils.isTaskComplete(task)
                    || TaskState.RUNNING.equals(task.getTaskState()) || ContainerPresenter.getInstance().isExpired(task))) {
                continue;
            }
            if (!"all".equals(locationType) && !TaskDisplayGate.getInstance().isLocationAllowed(task,
                    locationType, isList || "sdk_native".equals(locationType))) {
                continue;
            }
            if (taskType == 0 || task.getServiceType() == taskType) {
                result.add(task);
            }
        }
        return result;
    }

    private void putShowValue(String key, Object value) {
        Object map = ActivityHolder.ExtrasStore == null ? null : ActivityHolder.ExtrasStore.get(TaskConfig.getInstance().getLocalKey());
        @SuppressWarnings("unchecked")
        HashMap<String, Object> showMap = map instanceof HashMap ? (HashMap<String, Object>) map : new HashMap<String, Object>();
        showMap.put(key, value);
        TaskDataManager.getInstance().setShowTaskMap(showMap);
    }

    public String buildTaskListJson(boolean isList, ArrayList<Task> list) {
        return TaskDataManager.getInstance().fetchTaskData(isList, list);
    }

    public String buildTaskDetailJson(boolean isList, Task task) {
        return TaskDataManager.getInstance().fetchTaskData(isList, task);
    }

    public void runTaskActuator(Activity activity, TaskActuator actuator, boolean isBranch) {
        if (actuator == null || actuator.getTask() == null) {
            return;
        }
        actuator.executeTask(activity, isBranch);
    }

    /**
     * The pages load again; today's list is built again now or in the background.
     */
    public void refreshData(boolean now) {
        setNeedRefresh(true);
        if (now) {
            TaskDataRefresher.getInstance().refresh();
        } else {
            TaskDisplayGate.getInstance().refreshTasks();
        }
    }

    public void setNeedRefresh(boolean needRefresh) {
        this.needRefresh = needRefresh;
    }

    public void setDetailLoading(boolean detailLoading) {
        this.detailLoading = detailLoading;
    }
}
