/*
 * Filters a task list so that follow tasks respect a per-target limit, and builds follow-task
 * eligibility and expiry checks. limitFollowTasks keeps non-follow tasks and keeps top or today
 * follow tasks while the limit allows. It counts the other follow tasks and replaces them with
 * random draws from a candidate list through pickFollowTasks. Both steps share one count map keyed
 * by the target feature that TaskUtils.getTargetFeature picks from facebook, youtube or
 * googleplus. Each feature is capped by the value that TaskUtils.getFollowMax returns from the
 * config's follow-max map.
 */
package com.prirara.lib.task.config;

import java.util.ArrayList;
import java.util.HashMap;

import com.prirara.lib.task.bean.Task;
import com.prirara.lib.task.bean.TaskBranch;
import com.prirara.lib.task.bean.TaskConfigBean;
import com.prirara.lib.task.bean.TaskDisplayRule;
import com.prirara.lib.task.control.TaskDataManager;
import com.prirara.lib.task.util.BranchIndex;
import com.prirara.lib.task.util.TaskState;
import com.prirara.lib.task.util.TaskUtils;
import com.prirara.lib.task.util.time.TimeType;

public class TaskListFilter {
    /**
     * Created eagerly when the class loads; the private constructor keeps this the only instance.
     */
    private static final TaskListFilter INSTANCE = new TaskListFilter();

    private TaskListFilter() {
    }

    /**
     * 获取单例
     *
     * @return TaskListFilter
     */
    public static TaskListFilter getInstance() {
        return INSTANCE;
    }

    /**
     * 过滤任务列表中的跟随任务, 超过指向者上限或未选中的跟随任务由补充列表中的任务补足.
     * @param mRandomTasks 用于补充的任务列表
     * @param followTasks  要处理的任务列表
     * @return 返回处理好的任务列表
     */
    public ArrayList<Task> limitFollowTasks(ArrayList<Task> mRandomTasks, ArrayList<Task> followTasks) {
        // A null or empty followTasks returns null. A non-empty list with no replacement
        // candidates is returned as the same reference, with no limit applied.
        if (followTasks != null && followTasks.size() > 0) {
            //补充列表为空时直接返回
            if (mRandomTasks == null || mRandomTasks.size() <= 0) {
                return followTasks;
            }
            //取出跟随任务各种类型的最大上限
            HashMap<String, Integer> followTaskMaxCount = null;
            // Holds how many follow tasks have been taken per target feature. Tasks kept in the
            // loop below fill it first, and pickFollowTasks keeps adding to it, so replacements
            // see the quota already used.
            HashMap<String, Integer> followCountMap = new HashMap<>(followTasks.size());
            TaskConfigBean currentConfig = TaskDataManager.getInstance().getTaskControl();
            if (currentConfig != null) {
                // Without a config, the max map stays null and is passed on as null to
                // TaskUtils.getFollowMax.
                followTaskMaxCount = currentConfig.getTaskFollowMaxMap();
            }
            ArrayList<Task> mFollowTasks = new ArrayList<>(followTasks.size());
            //需要补充的跟随任务数量
            int commonTaskCount = 0;
            for (Task task : followTasks) {
                if (task == null) continue;
                //添加非跟随任务
                if (!TaskUtils.isFollowTask(task)) {
                    mFollowTasks.add(task);
                    continue;
                }

                //置顶跟随任务未超过上限时加入
                if (task.isTopTask()) {
                    boolean overFollowMax = checkFollowLimit(followCountMap, followTaskMaxCount, task);
                    if (!overFollowMax) {
                        mFollowTasks.add(task);
                    }
                    continue;
                }

                if (TaskUtils.isTodayTask(task)) {
                    boolean overFollowMax = checkFollowLimit(followCountMap, followTaskMaxCount, task);
                    if (!overFollowMax) {
                        mFollowTasks.add(task);
                    }
                    continue;
                }

                // Follow tasks that are neither top nor today tasks leave the result and are only
                // counted here. That many replacements are then drawn. For example, two such tasks
                // give commonTaskCount 2 and at most two draws. Top or today follow tasks that the
                // limit rejects are not counted, so they get no replacement.
                commonTaskCount++;
            }

            ArrayList<Task> resultList = pickFollowTasks(followCountMap, followTaskMaxCount, mRandomTasks,
                        commonTaskCount);
            // Replacements go after every kept task, so the kept tasks stay in their input order.
            mFollowTasks.addAll(resultList);
            //压缩数组
            mFollowTasks.trimToSize();
            return mFollowTasks;
        }
        return null;
    }

    /**
     * 检查跟随任务个数是否达到上限, 未达到时计数加一
     * @param followCountMap 各指向者已选的任务数
     * @param followTaskMaxCount 各指向者的任务上限
     * @param task 目标任务
     * @return 返回是否超过上限
     */
    private boolean checkFollowLimit(HashMap<String, Integer> followCountMap, HashMap<String, Integer> followTaskMaxCount, Task task) {
        String[] specialTaskFeatures = new String[]{"facebook", "youtube", "googleplus"};
        String specialTaskWhichApp = TaskUtils.getTargetFeature(task, specialTaskFeatures);
        // With a max of 2 for a feature, the first task stores 1 and the second finds 1 < 2 and
        // stores 2. The third finds 2 >= 2 and is rejected, and its count stays at 2.
        int targetMax = TaskUtils.getFollowMax(followTaskMaxCount, specialTaskWhichApp);
        // The first task for a target is recorded as 1 and passes unless the max is 0.
        if (followCountMap.containsKey(specialTaskWhichApp)) {
            int specialTaskCountNum = followCountMap.get(specialTaskWhichApp);
            if (specialTaskCountNum >= targetMax) {
                return true;
            }
            followCountMap.put(specialTaskWhichApp, specialTaskCountNum + 1);
        } else if (targetMax <= 0) {
            // A feature not yet counted whose max is zero or less is rejected without being
            // recorded.
            return true;
        } else {
            followCountMap.put(specialTaskWhichApp, 1);
        }
        return false;
    }

    /**
     * 从候选任务中取出可展示的任务
     *
     * @param followTasksCount  跟随任务个数Map
     * @param followTasksMax    跟随任务最大个数配置
     * @param followTasks       候选任务列表
     * @param mUnFollowTasksNum 需要取出的任务数量
     */
    private ArrayList<Task> pickFollowTasks(HashMap<String, Integer> followTasksCount, HashMap<String, Integer> followTasksMax,
                                            ArrayList<Task> followTasks, int mUnFollowTasksNum) {
        ArrayList<Task> followTaskList = new ArrayList<>();
        // Drawing works on this new list, so removing drawn tasks leaves the caller's mRandomTasks
        // untouched.
        followTaskList.addAll(followTasks);
        // The pool size bounds the number of iterations. A mUnFollowTasksNum of 0 skips the loop
        // and returns an empty list.
        int mSpecialTaskCount = followTasks.size();
        ArrayList<Task> specialTaskList = new ArrayList<>(mUnFollowTasksNum);
        String[] specialTaskFeatures = new String[]{"facebook", "youtube", "googleplus"};
        int containSpecialTaskCount;
        int targetMax;
        // Each draw, kept or skipped, leaves the pool and uses one of size iterations, so the
        // result holds fewer than mUnFollowTasksNum tasks only when the pool runs out.
        for (int i = 0; i < mSpecialTaskCount && specialTaskList.size() < mUnFollowTasksNum; i++) {
            Task specialTask = TaskUtils.pickTask(followTaskList);
            String specialTaskWhichApp = TaskUtils.getTargetFeature(specialTask, specialTaskFeatures);
            targetMax = TaskUtils.getFollowMax(followTasksMax, specialTaskWhichApp);
            // Uses the same per-feature rules as checkFollowLimit. The new count is written to the
            // map only after the task passes.
            if (followTasksCount.containsKey(specialTaskWhichApp)) {
                int specialTaskCountNum = followTasksCount.get(specialTaskWhichApp);
                // A skipped task is removed too, so it is not drawn again.
                if (specialTaskCountNum >= targetMax) {
                    /* 超过指向者最多任务数, 过滤 */
                    followTaskList.remove(specialTask);
                    continue;
                }
                containSpecialTaskCount = specialTaskCountNum + 1;
            } else if (targetMax <= 0) {
                followTaskList.remove(specialTask);
                continue;
            } else {
                containSpecialTaskCount = 1;
            }
            followTasksCount.put(specialTaskWhichApp, containSpecialTaskCount);
            followTaskList.remove(specialTask);
            if (specialTask != null) {
                specialTaskList.add(specialTask);
            }
        }
        return specialTaskList;
    }

    /*
     * 跟随任务判断条件:
     * 1: app类型任务
     * 2: 不是正在进行的
     * 3: 为索引1的分支
     * 4: 有有效的目标
     */
    public boolean isAppFollowTask(Task task) {
        Boolean result;
        // getTaskContent() must not return null, or this throws NullPointerException. The checks
        // run in order and the first failing one returns false, so a running app task never
        // reaches the completion, branch or target checks.
        String taskAction = task.getTaskContent().getTaskType();
        //判断是否是app任务
        result = "app".equals(taskAction);
        if (!result) return false;
        //是否正在进行中
        result = TaskState.RUNNING.equals(task.getTaskState());
        if (result) return false;
        result = TaskUtils.isTaskComplete(task);
        if (result) return false;
        //是否为索引1的任务
        result = isIndexOne(task);
        if (!result) return false;
        //判断是否有目标任务
        result = hasValidTarget(task);
        return result;
    }

    /**
     * 检查是否为索引1
     * @param task 目标任务
     * @return 若为索引1, 返回true, 否则为false
     */
    private boolean isIndexOne(Task task) {
        TaskBranch taskBranch = TaskUtils.getTaskBranch(task);
        if (taskBranch != null) {
            // A task with no branch is never treated as index one.
            return BranchIndex.INDEX_ONE.equals(taskBranch.getBranchIndex());
        }
        return false;
    }

    /**
     * 判断是否有指向目标
     * @param task 目标任务
     * @return 若有返回true, 否则为false
     */
    private boolean hasValidTarget(Task task) {
        //判断是否有目标任务
        String targetId = task.getTaskContent().getTargetId();
        return TaskUtils.isValidString(targetId);
    }

    /**
     * 按显示规则检查任务
     * @param task 要检查的任务
     * @param taskDisplayRule 最新的任务规则
     * @return 返回检查结果
     */
    public boolean checkPresenterRule(Task task, TaskDisplayRule taskDisplayRule) {
       return DisplayRuleManager.getInstance().checkRule(task, taskDisplayRule);
    }

    /**
     * 检查任务是否过期了
     * @param task 拉取的任务
     * @return 若任务过期, 返回true
     */
    public boolean isExpired(Task task) {
        long expiredTime = TaskUtils.parseTime(task.getExpireTime());
        // A parsed time of 0 means no expiry, so such a task never counts as expired here.
        if (expiredTime == 0) return false;
        long currentTimestamp = TaskUtils.currentTime(TimeType.MINUTES);
        // The task is expired from the moment the current minute-based time reaches the parsed
        // time, equality included.
        return currentTimestamp >= expiredTime;
    }
}
