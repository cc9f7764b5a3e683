/*
 * Merges requested, cached and top task lists, and builds today's visible task list by trying
 * several rebuild strategies in a fixed order. getTodayTaskList first tries an initial build when
 * the cache is empty, then a new-day rebuild, then a pending rebuild after an all-complete day,
 * and otherwise refreshes the cached list. The builders share one pattern. They fill a container
 * up to todayMaxCount and skip tasks rejected by the presenters, the display rule or the
 * per-feature follow limit. Follow candidates are then merged in through
 * TodayTaskPresenter.mergeFollowTasks. The updatePending flag carries state between calls.
 * serialize turns a task or task list into JSON with completed tasks placed last.
 */
package com.prirara.lib.task.config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.prirara.lib.util.Logger;
import com.prirara.lib.task.bean.Task;
import com.prirara.lib.task.bean.TaskConfigBean;
import com.prirara.lib.task.bean.TaskDisplayRule;
import com.prirara.lib.task.control.RemoteTaskParser;
import com.prirara.lib.task.control.TaskDataManager;
import com.prirara.lib.task.control.TaskSettings;
import com.prirara.lib.task.presenter.ContainerPresenter;
import com.prirara.lib.task.presenter.TaskStateChecker;
import com.prirara.lib.task.presenter.TodayTaskPresenter;
import com.prirara.lib.task.util.TaskState;
import com.prirara.lib.task.util.TaskUtils;
import com.prirara.lib.task.util.time.TimeType;

public class TaskLogic {
    private static final TaskLogic INSTANCE = new TaskLogic();

    /** 标记是否需要更新TaskList */
    private boolean updatePending = false;

    private TaskLogic() {
    }

    /**
     * updateInitTaskList sets the flag when a fresh build is all complete but short.
     * updateAllCompleteTaskList clears it once a rebuild holds an unfinished task. It is held only
     * in this in-memory instance.
     */
    public boolean isUpdatePending() {
        return updatePending;
    }

    private void setUpdatePending(boolean updatePending) {
        this.updatePending = updatePending;
    }

    public static TaskLogic getInstance() {
        return INSTANCE;
    }

    /**
     * 合并任务列表
     *
     * @param requestTaskList 请求后拿到的任务列表
     * @param cacheTaskList   缓存的任务列表
     * @param topTaskList     置顶任务列表
     * @param isNewUser       是否为新用户
     * @return 合并后的任务列表
     */
    public ArrayList<Task> mergeTaskList(ArrayList<Task> requestTaskList,
                                         ArrayList<Task> cacheTaskList,
                                         ArrayList<Task> topTaskList,
                                         boolean isNewUser) {
        // The cache list is the base here and topTaskList overrides its entries by id. Top tasks
        // whose ids are not in the cache are not added.
        ArrayList<Task> tasks = mergeCachedTasks(cacheTaskList, topTaskList);
        // Only new users get requested tasks merged in by version and save time. Everyone else
        // gets the cache-plus-top result directly.
        if (!isNewUser) {
            return tasks;
        }
        /* 按版本和保存时间合并请求到的任务 */
        return mergeNewVersionTasks(requestTaskList, tasks);
    }

    /**
     * 合并缓存任务列表
     * @param requestTaskList 原任务列表
     * @param cacheTaskList   用于覆盖的任务列表
     * @return 返回合并后的任务列表
     */
    private ArrayList<Task> mergeCachedTasks(ArrayList<Task> requestTaskList,
                                             ArrayList<Task> cacheTaskList) {
        // An empty or null override list returns the base list as the same reference.
        if (cacheTaskList == null || cacheTaskList.size() <= 0) {
            return requestTaskList;
        }
        if (requestTaskList != null && requestTaskList.size() > 0) {
            ArrayList<Task> copyTaskList = new ArrayList<>(requestTaskList.size());
            /* 取出缓存的任务,转成map,便于取出 */
            HashMap<String, Task> cacheTaskMap = TaskUtils.getTaskIdMap(cacheTaskList);
            for (Task requestTask : requestTaskList) {
                if (requestTask == null) {
                    continue;
                }
                String requestTaskId = requestTask.getId();
                /* 若缓存任务列表中包含该任务,保存缓存任务对象,否则保存请求的任务*/
                if (cacheTaskMap.keySet().contains(requestTaskId)) {
                    copyTaskList.add(cacheTaskMap.get(requestTaskId));
                } else {
                    copyTaskList.add(requestTask);
                }
            }
            copyTaskList.trimToSize();
            return copyTaskList;
        }
        // A null or empty base with a non-empty override list yields null.
        return null;
    }

    /**
     * 合并新版本任务
     * @param newTaskList       新的任务列表
     * @param localTaskList 本地任务列表
     * @return 合并后任务
     */
    private ArrayList<Task> mergeNewVersionTasks(ArrayList<Task> newTaskList, ArrayList<Task> localTaskList) {
        if (localTaskList == null || localTaskList.size() <= 0) {
            // With no local tasks, newTaskList is returned as is, and the weight filter below is
            // not applied.
            return newTaskList;
        }
        ArrayList<Task> copyTaskList = new ArrayList<>();
        /* 新任务列表转成map */
        HashMap<String, Task> cacheTaskMap = TaskUtils.getTaskIdMap(newTaskList);
        /* 本地任务列表转成map */
        HashMap<String, Task> localTaskMap = TaskUtils.getTaskIdMap(localTaskList);
        // The loop follows HashMap order, not the order of newTaskList. Local tasks whose ids are
        // missing from the new list are dropped from the result.
        for (Map.Entry<String, Task> cacheTaskEntry : cacheTaskMap.entrySet()) {
            String taskId = cacheTaskEntry.getKey();
            if (localTaskMap.containsKey(taskId)) {
                Task cacheTask = cacheTaskEntry.getValue();
                // Weight is checked only for ids found in both lists; a task present only in the
                // new list is added whatever its weight. For example, a new version 3 against a
                // local version 2 keeps the new task. With equal versions, the new task wins only
                // if its save time is strictly later, so a tie keeps the local task.
                Task localTask = localTaskMap.get(taskId);
                /* 任务权重小于等于0,过滤不显示  */
                if (cacheTask.getWeight() <= 0) {
                    continue;
                } else if (isNewerVersion(cacheTask, localTask)) {
                    /* 最新版本任务覆盖旧版本, 直接保存 */
                    copyTaskList.add(cacheTask);
                    if (Logger.isEnabled()) {
                        Logger.log("TaskDataManager add new version task:" + taskId
                                + " weight:" + cacheTask.getWeight()
                                + " state:" + cacheTask.getTaskState());
                    }
                } else {
                    /* 否则保存保存时间靠后的任务 */
                    if (isSavedLater(cacheTask, localTask)) {
                        copyTaskList.add(cacheTask);
                        if (Logger.isEnabled()) {
                            Logger.log("TaskDataManager add new task save time task:" + taskId
                                    + " weight:" + cacheTask.getWeight()
                                    + " state:" + cacheTask.getTaskState());
                        }
                    } else {
                        copyTaskList.add(localTask);
                        if (Logger.isEnabled()) {
                            Logger.log("TaskDataManager add cache task:" + taskId
                                    + " weight:" + localTask.getWeight()
                                    + " state:" + localTask.getTaskState());
                        }
                    }
                }
            } else {
                Task newTask = cacheTaskEntry.getValue();
                copyTaskList.add(newTask);
                if (Logger.isEnabled()) {
                    Logger.log("TaskDataManager add new task:" + taskId
                            + " weight:" + newTask.getWeight()
                            + " state:" + newTask.getTaskState());
                }
            }
        }
        return copyTaskList;
    }

    /**
     * 是否为较新版本任务
     * @param newTask     新拿到的任务
     * @param localTask 本地任务
     * @return 若新版本保存true, 否则false
     */
    private boolean isNewerVersion(Task newTask, Task localTask) {
        return newTask.getVersion() > localTask.getVersion();
    }

    /**
     * 是否为较晚保存的任务
     * @param newTask   新任务
     * @param localTask 本地任务
     * @return 若比较新保存true, 否则false
     */
    private boolean isSavedLater(Task newTask, Task localTask) {
        return newTask.getTaskSaveTime() > localTask.getTaskSaveTime();
    }

    /**
     * 获取今日任务
     *
     * @param requestTaskList 拉取的任务列表
     * @param cacheTaskList   缓存的任务列表
     * @param todayMaxCount   今日最多展示的任务数
     * @return 返回今日任务
     */
    public ArrayList<Task> getTodayTaskList(ArrayList<Task> requestTaskList,
                                            ArrayList<Task> cacheTaskList,
                                            int todayMaxCount) {
        ArrayList<Task> todayTaskList;
        /* 今日缓存的初始化任务 */
        if (requestTaskList != null) {
            // Tried first. It is non-null only when requestTaskList is non-empty and the cache is
            // null or empty; otherwise control falls through.
            todayTaskList = updateInitTaskList(requestTaskList, cacheTaskList, todayMaxCount);
            if (todayTaskList != null)return todayTaskList;
        }
        if (requestTaskList != null && cacheTaskList != null) {
            /* 第二天初始化今日任务列表 */
            todayTaskList = updateNextDayTaskList(requestTaskList, cacheTaskList, todayMaxCount);
            // This returns null unless TaskUtils.isNewDay() is true. The pending step next returns
            // null unless updatePending is set, so on a new day a pending rebuild waits for a
            // later call.
            if (todayTaskList != null)return todayTaskList;

            /* 更新全部完成后的任务 */
            todayTaskList = updateAllCompleteTaskList(requestTaskList, cacheTaskList, todayMaxCount);
            if (todayTaskList != null)return todayTaskList;
        }
        // Used when no rebuild applies; a null cache makes the whole method return null.
        if (cacheTaskList != null) {
            /* 以上判断都不通过,走普通任务列表的部分 */
            return updateCommonTaskList(cacheTaskList);
        }
        return null;
    }

    /**
     * 更新今日初始化任务
     * @param requestTaskList 请求到的任务列表
     * @param cacheTaskList   本地任务列表
     * @param todayMaxCount   今日展示任务数量
     * @return 处理后的任务列表
     */
    private ArrayList<Task> updateInitTaskList(ArrayList<Task> requestTaskList, ArrayList<Task> cacheTaskList, int todayMaxCount) {
        // buildTodayTaskInit receives the copy from TaskUtils.copyTaskList, not requestTaskList
        // itself.
        if (requestTaskList != null && requestTaskList.size() > 0) {
            /* 复制任务列表 */
            ArrayList<Task> requestTaskListCopy = TaskUtils.copyTaskList(requestTaskList);
            if (cacheTaskList == null || cacheTaskList.size() <= 0) {
                /* 本地缓存任务列表为空, 更新今日任务为初始任务 */
                ArrayList<Task> todayTaskList = buildTodayTaskInit(requestTaskListCopy, todayMaxCount);
                /* 若任务初始化后全部完成且数量少于今日最大数, 标记需要再次更新 */
                if (isAllComplete(todayTaskList) && todayTaskList != null) {
                    int completeTaskSize = todayTaskList.size();
                    // With todayMaxCount 5, three tasks that are all complete set the flag. Five
                    // complete tasks or an empty list leave it unset.
                    if (completeTaskSize > 0 && completeTaskSize < todayMaxCount) {
                        setUpdatePending(true);
                    }
                }
                if (Logger.isEnabled()) {
                    Logger.log("task updateInit");
                }
                return todayTaskList;
            }
        }
        return null;
    }

    /**
     * 更新次日初始任务
     * @param requestTaskList 请求到的任务列表
     * @param cacheTaskList   本地的任务列表
     * @param todayMaxCount   今日展示任务数量
     * @return 返回处理后的任务列表
     */
    private ArrayList<Task> updateNextDayTaskList(ArrayList<Task> requestTaskList, ArrayList<Task> cacheTaskList, int todayMaxCount) {
        /* 日期变化后重新初始化今日任务 */
        if (TaskUtils.isNewDay()) {
            long nowDate = TaskUtils.currentTime(TimeType.DATE);
            /* 记录当前日期 */
            TaskSettings.getInstance().putLong("markNowDateKey", nowDate);
            if (Logger.isEnabled()) {
                Logger.log("task updateNextDay");
            }
            return updateTodayTaskDateChange(requestTaskList,cacheTaskList,todayMaxCount);
        }
        return null;
    }

    /**
     * 更新今日任务全部完成的任务
     * @param requestTaskList 请求到任务列表
     * @param cacheTaskList   本地缓存任务列表
     * @param todayMaxCount   今日展示任务最大
     * @return 返回更新后的任务
     */
    private ArrayList<Task> updateAllCompleteTaskList(ArrayList<Task> requestTaskList, ArrayList<Task> cacheTaskList, int todayMaxCount) {
        /* 标记需要更新时,重新构建今日任务, 若任务未全部完成, 清除标记 */
        if (isUpdatePending()) {
            // Rebuilds from requestTaskList itself, not from a copy as updateInitTaskList does.
            ArrayList<Task> todayTaskList = buildTodayTaskInit(requestTaskList, todayMaxCount);
            // isAllComplete is true for an empty list too, so the flag stays set while the rebuild
            // is empty or fully complete. The rebuild then repeats on each later call that reaches
            // this step.
            if (!isAllComplete(todayTaskList)) {
                setUpdatePending(false);
            }
            if (Logger.isEnabled()) {
                Logger.log("task updateAllCompleteTask");
            }
            return todayTaskList;
        }
        return null;
    }

    /**
     * 判断列表是否都已经完成
     * @param todayTaskList 列表
     * @return 若所有任务都完成或列表为空,true, 否则false
     */
    private boolean isAllComplete(ArrayList<Task> todayTaskList) {
        boolean isAllComplete = true;
        if (todayTaskList == null || todayTaskList.size() <= 0) {
            return true;
        }
        /* 判断任务列表里任务是否都已经完成,若有未完成的,跳出循环 */
        for (Task task : todayTaskList) {
            isAllComplete = TaskUtils.isTaskComplete(task);
            if (!isAllComplete) {
                break;
            }
        }
        return isAllComplete;
    }

    /**
     * 构建今日初始任务
     * @param requestTaskList 服务器获取到的任务列表
     * @param todayMaxCount   今日任务最多展示的个数
     * @return 返回构建好的任务列表
     */
    private ArrayList<Task> buildTodayTaskInit(ArrayList<Task> requestTaskList,
                                                             int todayMaxCount) {
        // Runs two passes. Completed today tasks go in first with no capacity check. Available
        // tasks then fill the remaining slots in list order. Follow quotas in specialTaskCountMap
        // are counted across both passes.
        ArrayList<Task> allContainTasks = new ArrayList<>(todayMaxCount);
        TodayTaskPresenter containerPresenter = TodayTaskPresenter.getInstance();
        TaskDisplayRule taskDisplayRule = DisplayRuleManager.getInstance().getDisplayRule();
        String[] targetFeatures = new String[]{"facebook", "youtube", "googleplus"};
        HashMap<String, Integer> specialTaskCountMap = new HashMap<>(todayMaxCount);
        /* 各指向者可容纳的跟随任务最大数量 */
        HashMap<String, Integer> specialTaskMaxMap = TaskDataManager.getInstance().getTaskFollowMaxMap();
        /* 先加入已完成的任务 */
        for (Task task : requestTaskList) {
            if (task == null) continue;
            if (TaskUtils.isTaskComplete(task) && TaskUtils.isTodayTask(task)) {
                // Completed follow tasks use up their feature's quota, which leaves fewer follow
                // slots for the second pass.
                if (TaskUtils.isFollowTask(task)) {
                    /* 判断该任务指向者是否大于等于最大限制,若等于不加入容器,否则加入 */
                    if (!isBeyondFollowMax(specialTaskCountMap, specialTaskMaxMap, targetFeatures, task)) {
                        allContainTasks.add(task);
                    }
                } else {
                    allContainTasks.add(task);
                }
            }
        }
        /* 取出可用的任务 */
        ArrayList<Task> currentTaskList = getAvailableTasks(requestTaskList);

        if (currentTaskList != null && currentTaskList.size() > 0) {
            if (Logger.isEnabled()) {
                Logger.log("task updateTodayTaskInit: currentTaskList size:" + currentTaskList.size());
            }
            // Once the container is full, the loop keeps running with continue only to log each
            // skipped task.
            for (Task task : currentTaskList) {
                if (task == null) {
                    continue;
                }
                /* 容器达到容量时，不加入新的任务 */
                if (allContainTasks.size() >= todayMaxCount) {
                    if (Logger.isEnabled()) {
                        Logger.log("task updateTodayTaskInit container.size() >= todayShowMax,taskId:" + task.getId() + " weight:" + task.getWeight());
                    }
                    continue;
                }

                // Stops tasks placed by the completed-task pass from being added twice.
                if (TaskUtils.containsTask(allContainTasks, task)) {
                    if (Logger.isEnabled()) {
                        Logger.log("task updateTodayTaskInit containTask,taskId:" + task.getId() + " weight:" + task.getWeight());
                    }
                    continue;
                }

                if (TaskUtils.isTaskComplete(task)) {
                    if (Logger.isEnabled()) {
                        Logger.log("task updateTodayTaskInit isCompleteTask,taskId:" + task.getId() + " weight:" + task.getWeight());
                    }
                    continue;
                }
                // isBeyondFollowMax comes last in this || chain because it increments the
                // feature's count when it accepts. Placed earlier, a task rejected by a later
                // filter would still use up quota.
                if (containerPresenter.isFiltered(task) || containerPresenter.isLimited(task) || containerPresenter.isExpired(task) ||
                        containerPresenter.isHiddenByRule(task, taskDisplayRule) ||
                        TaskUtils.isExcludedTask(task) ||
                        /* 跟随任务的指向者达到上限时, 不加入容器中*/
                        TaskUtils.isFollowTask(task) && isBeyondFollowMax(specialTaskCountMap, specialTaskMaxMap, targetFeatures, task)) {
                    continue;
                }
                allContainTasks.add(task);
            }

            if (Logger.isEnabled()) {
                Logger.log("task updateTodayTaskInit: container init size:" + allContainTasks.size() + " todayMax:" + todayMaxCount);
            }
            // Follow candidates come from the whole available list, including tasks already
            // placed. The merged result from TodayTaskPresenter.mergeFollowTasks is returned as
            // is.
            ArrayList<Task> followTaskList = collectFollowTasks(currentTaskList, containerPresenter, taskDisplayRule);
            ArrayList<Task> allTasks = containerPresenter.mergeFollowTasks(followTaskList, allContainTasks);
            if (Logger.isEnabled() && allTasks != null && allTasks.size() > 0) {
                Logger.log("Task_PeiQiPig updateTodayTaskInit cache today task size:" + allTasks.size());
            }
            return allTasks;
        }
        // With no available tasks, only the completed ones are returned and no follow merge runs.
        return allContainTasks;
    }

    /**
     * 是否超过最多指向者, 若超过不再选择
     * @param specialTaskCountMap 各指向者已选的任务数
     * @param specialTaskMaxMap   各指向者的任务上限
     * @param targetFeatures      选择的目标
     * @param task                任务
     * @return 若超过最大,返回true, 否则false
     */
    private boolean isBeyondFollowMax(HashMap<String, Integer> specialTaskCountMap, HashMap<String, Integer> specialTaskMaxMap,
                                      String[] targetFeatures, Task task) {
        /* 找出任务对应的指向者及其最大值,
         *  如facebook满了,不能再选择指向为facebook的任务,但是其他的可以继续指向
         */
        String specialFeature = TaskUtils.getTargetFeature(task, targetFeatures);
        // Unlike checkFollowLimit in TaskListFilter, a feature seen for the first time is always
        // accepted and stored as 1, even when its max is 0 or less. With max 2, counts go 1 then
        // 2, and a third task finds 2 >= 2 and is rejected, leaving the count at 2.
        int specialTaskCountMax = TaskUtils.getFollowMax(specialTaskMaxMap, specialFeature);
        /* 指向者是否出现过 */
        boolean containTaskFeature = specialTaskCountMap.containsKey(specialFeature);
        int specialTaskCount = 1;
        if (containTaskFeature) {
            specialTaskCount = specialTaskCountMap.get(specialFeature);
            if (specialTaskCount >= specialTaskCountMax) {
                if (Logger.isEnabled()) {
                    Logger.log("task beyondFollowMax,taskId:" + task.getId() + " targetFeature:" + specialFeature + " showCount:" + specialTaskCount);
                }
                return true;
            }
            specialTaskCount += 1;
        }
        specialTaskCountMap.put(specialFeature, specialTaskCount);
        return false;
    }

    /**
     * 收集跟随任务列表
     * @param currentTaskList 当前任务列表
     * @param containerPresenter 容器过滤类
     * @param taskDisplayRule 过滤规则
     * @return 返回跟随任务列表
     */
    private ArrayList<Task> collectFollowTasks(ArrayList<Task> currentTaskList,
                                               TodayTaskPresenter containerPresenter,
                                               TaskDisplayRule taskDisplayRule
    ) {
        // Unlike the container passes, this does not check isLimited or the per-feature follow
        // max.
        ArrayList<Task> followTaskList = new ArrayList<>(currentTaskList.size());
        for (Task task : currentTaskList) {
            if (task == null) {
                continue;
            }
            if (task.isTopTask()) {
                /* 置顶任务不加入 */
                if (Logger.isEnabled()) {
                    Logger.log("task is top task, not add to follow container," + task.getId());
                }
                continue;
            }
            if (!TaskUtils.isFollowTask(task)) {
                /* 不为跟随任务的任务不加入 */
                if (Logger.isEnabled()) {
                    Logger.log("task is not follow task, not add to follow container," + task.getId());
                }
                continue;
            }
            if (TaskUtils.isTaskComplete(task) ||
                    containerPresenter.isFiltered(task) || containerPresenter.isExpired(task) ||
                    TaskUtils.isExcludedTask(task) ||
                    containerPresenter.isHiddenByRule(task, taskDisplayRule)) {
                continue;
            }
            followTaskList.add(task);
        }
        if (followTaskList.size() > 0) {
            followTaskList.trimToSize();
        }
        return followTaskList;
    }

    /**
     * 日期改变,初始化任务列表
     * @param requestTaskList 拉取到的任务
     * @param cacheTaskList   当前本地任务
     * @param todayMaxCount   今日显示最多个数
     * @return 返回构建好的今日任务列表
     */
    private ArrayList<Task> updateTodayTaskDateChange(ArrayList<Task> requestTaskList, ArrayList<Task> cacheTaskList, int todayMaxCount) {
        // Cached tasks are kept in cache order with no capacity check. If more than todayMaxCount
        // pass, all of them are returned and no filling happens.
        ArrayList<Task> allContainTasks = new ArrayList<>();
        TaskStateChecker stateManager = TaskStateChecker.getInstance();
        ContainerPresenter containerPresenter = ContainerPresenter.getInstance();
        TaskDisplayRule taskDisplayRule = DisplayRuleManager.getInstance().getDisplayRule();
        /* 找出本地任务中满足要求的任务加到容器中,不足时从拉取到的任务中补充 */
        String[] targetFeatures = new String[]{"facebook", "youtube", "googleplus"};
        HashMap<String, Integer> specialTaskCountMap = new HashMap<>(todayMaxCount);
        /* 各指向者可容纳的跟随任务最大数量 */
        HashMap<String, Integer> specialTaskMaxMap = TaskDataManager.getInstance().getTaskFollowMaxMap();
        for (Task task : cacheTaskList) {
            if (task == null) continue;
            // updateTaskState refreshes each task's state first, and only tasks for which it
            // returns true go on. The follow-max test is the last conjunct, so only tasks passing
            // every other check add to the count.
            if (stateManager.updateTaskState(task, task.getTaskState()) &&
                    !containerPresenter.isExpired(task) && !containerPresenter.isHiddenByRule(task, taskDisplayRule) &&
                    !containerPresenter.isLimited(task) &&
                    !(TaskUtils.isFollowTask(task) && isBeyondFollowMax(specialTaskCountMap, specialTaskMaxMap, targetFeatures, task))) {
                allContainTasks.add(task);
            }
        }
        if (Logger.isEnabled()) {
            Logger.log("checkContainerSize updateTodayTaskDateChange，container:" + allContainTasks.size());
        }
        /* 查找未分配的任务填到容器中 */
        if (allContainTasks.size() <  todayMaxCount) {
            // fillContainerTasks starts its own count map, so follow tasks kept above are not
            // counted against the per-feature max there.
            return fillContainerTasks(requestTaskList, allContainTasks, todayMaxCount, containerPresenter,
                    stateManager, taskDisplayRule);
        }
        return allContainTasks;
    }

    /**
     * 更新普通任务
     * @param cacheTaskList 最新的任务列表
     * @return 返回常规的任务列表
     */
    private ArrayList<Task> updateCommonTaskList(ArrayList<Task> cacheTaskList) {
        ArrayList<Task> newCacheTaskList = new ArrayList<>(cacheTaskList.size());
        TaskStateChecker stateManager = TaskStateChecker.getInstance();
        ContainerPresenter containerPresenter = ContainerPresenter.getInstance();
        TaskDisplayRule taskDisplayRule = DisplayRuleManager.getInstance().getDisplayRule();
        //更新当前任务
        for (Task task : cacheTaskList) {
            if (task == null) continue;
            //获取最新的任务状态
            TaskState taskState = task.getTaskState();
            // The boolean from updateTaskState is ignored here, unlike the date-change path. Only
            // expiry and the display rule remove a task.
            stateManager.updateTaskState(task, taskState);
            if (containerPresenter.isExpired(task) || containerPresenter.isHiddenByRule(task, taskDisplayRule))  {
                continue;
            }
            newCacheTaskList.add(task);
        }

        if (Logger.isEnabled()) {
            Logger.log("task updateCommon, container size:" + newCacheTaskList.size() + " todayTaskList:" + cacheTaskList.size());
        }

        // The filtered list is both handed to refreshTotalTaskList with false and returned.
        TaskDataManager.getInstance().refreshTotalTaskList(newCacheTaskList, false);
        return newCacheTaskList;
    }

    /**
     * 填充容器中空缺的任务
     * @param requestTaskList 后台拉取到的任务列表
     * @param allContainTasks 当前容器中的任务
     * @param todayMaxCount 容器最大容量
     * @param containerPresenter 任务过滤类
     * @param stateManager 任务状态更新类
     * @param taskDisplayRule 隐藏和显示规则列表
     * @return 返回填充好的任务列表
     */
    private ArrayList<Task> fillContainerTasks(ArrayList<Task> requestTaskList,
                                               ArrayList<Task> allContainTasks,
                                               int todayMaxCount,
                                               ContainerPresenter containerPresenter,
                                               TaskStateChecker stateManager,
                                               TaskDisplayRule taskDisplayRule) {
        //容器中已有的任务,用于查找重复
        HashMap<String, Task> containerMap = TaskUtils.getTaskIdMap(allContainTasks);
        // containerMap is built from the container as it was on entry. It catches only tasks
        // already placed there; tasks added in this loop are not put into it.
        String[] targetFeatures = new String[]{"facebook", "youtube", "googleplus"};
        HashMap<String, Integer> specialTaskCountMap = new HashMap<>(todayMaxCount);
        /* 各指向者可容纳的跟随任务最大数量 */
        HashMap<String, Integer> specialTaskMaxMap = TaskDataManager.getInstance().getTaskFollowMaxMap();
        /* 取出可用的任务 */
        ArrayList<Task> updateTaskList = getAvailableTasks(requestTaskList);
        if (updateTaskList != null && updateTaskList.size() > 0) {
            for (Task task : updateTaskList) {
                if (task == null) {
                    continue;
                }
                // break ends filling as soon as the container is full, but the follow merge below
                // still runs.
                if (allContainTasks.size() >= todayMaxCount) {
                    break;
                }

                if (containerMap.containsKey(task.getId()))  continue;

                //获取最新的任务状态
                if (!stateManager.updateTaskState(task, task.getTaskState())) continue;
                // The follow-max test comes last so that only tasks passing every other filter use
                // up quota.
                if (containerPresenter.isExpired(task) || containerPresenter.isHiddenByRule(task, taskDisplayRule)
                        || containerPresenter.isLimited(task)
                        //跟随任务的指向者达到上限时不加入
                        || (TaskUtils.isFollowTask(task) && isBeyondFollowMax(specialTaskCountMap, specialTaskMaxMap, targetFeatures, task)))  {
                    continue;
                }
                allContainTasks.add(task);
            }

            /* 合并跟随任务和容器任务 */
            TodayTaskPresenter todayTaskPresenter = TodayTaskPresenter.getInstance();
            // Filtering above used ContainerPresenter, while follow candidates and the merge use
            // TodayTaskPresenter.
            ArrayList<Task> followTaskList = collectFollowTasks(updateTaskList, todayTaskPresenter, taskDisplayRule);
            return todayTaskPresenter.mergeFollowTasks(followTaskList, allContainTasks);
        }
        return allContainTasks;
    }

    /**
     * 筛选可用的任务
     * @param requestTaskList 拉取到的任务列表
     * @return 返回可用的任务列表
     */
    private ArrayList<Task> getAvailableTasks(ArrayList<Task> requestTaskList) {
        // requestTaskList must be non-null because its size is read first. Order is kept, and only
        // tasks accepted by TaskUtils.isAvailableTask are copied.
        ArrayList<Task> result = new ArrayList<>(requestTaskList.size());
        for (Task task : requestTaskList) {
            if (TaskUtils.isAvailableTask(task)) {
                result.add(task);
            }
        }
        return result;
    }

    /**
     * 将任务转成json字符串, 如果是任务列表,使用json数组
     * @param taskParser 任务解析器
     * @param isTaskList 是否是任务列表
     * @param cacheObject 要转换的对象
     * @return 返回json字符串
     */
    public String serialize(RemoteTaskParser taskParser, boolean isTaskList, Object cacheObject) {
        if (isTaskList) {
            return serializeList(taskParser, cacheObject);
        } else {
            return serializeSingle(taskParser, cacheObject);
        }
    }

    /**
     * 序列化对象
     * @param remoteTaskParser 任务解析器
     * @param cacheObject 要序列化的对象
     * @return 返回字符串
     */
    private String serializeSingle(RemoteTaskParser remoteTaskParser, Object cacheObject) {
        TaskConfigBean taskConfig = TaskDataManager.getInstance().getTaskControl();
        // cacheObject must be a Task, or a ClassCastException is thrown.
        return remoteTaskParser.toJson((Task) cacheObject, taskConfig).toString();
    }

    /**
     * 序列化列表
     * @param taskParser 任务解析器
     * @param cacheObject 要保存的任务列表
     * @return 返回json形式的对象
     */
    @SuppressWarnings("unchecked")
    private String serializeList(RemoteTaskParser taskParser, Object cacheObject) {
        ArrayList<Task> taskList = null;
        try {
             // Generics are erased, so this cast checks only that cacheObject is an ArrayList. Any
             // other type throws ClassCastException, which is caught and leaves taskList null.
             taskList = (ArrayList<Task>) cacheObject;
        } catch (Exception e) {
            e.printStackTrace();
        }
        ArrayList<Task> saveList = TaskUtils.copyTaskList(taskList);
        // An empty copy returns null rather than an empty JSON list.
        if (saveList == null || saveList.size() <= 0) {
            return null;
        }
        JSONArray inUserArray = new JSONArray();
        //单独保存一遍,完成任务的
        ArrayList<Task> mCompleteTaskConfigs = new ArrayList<>(saveList.size());
        TaskConfigBean taskConfig = TaskDataManager.getInstance().getTaskControl();
        // Incomplete tasks are written first in list order, and completed ones follow in their own
        // list order.
        for (Task task : saveList) {
            //取出完成的任务
            if (TaskUtils.isTaskComplete(task)) {
                mCompleteTaskConfigs.add(task);
                continue;
            }
            inUserArray.put(taskParser.toJson(task, taskConfig));
        }
        //将完成的任务放到未完成的任务后面
        if (mCompleteTaskConfigs.size() > 0) {
            for (Task task : mCompleteTaskConfigs) {
                inUserArray.put(taskParser.toJson(task, taskConfig));
            }
        }

        try {
            // The output is an object whose single key "list" holds the array. A JSONException
            // from put returns null.
            return new JSONObject().put("list", inUserArray).toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
