/*
 * Groups the checks that keep a task off today's list. Expiry and display rules are passed on to
 * TaskListFilter, the traffic share is decided here from a hash, and install tasks are dropped
 * when their target package is already present. The constructor is protected so TodayTaskPresenter
 * can extend this class.
 */
package com.prirara.lib.task.presenter;

import com.prirara.lib.plugin.ActivityHolder;
import com.prirara.lib.plugin.PrivacyState;
import com.prirara.lib.task.bean.Task;
import com.prirara.lib.task.bean.TaskBranch;
import com.prirara.lib.task.bean.TaskDisplayRule;
import com.prirara.lib.task.bean.TaskTacticsBean;
import com.prirara.lib.task.config.TaskListFilter;
import com.prirara.lib.task.util.TaskState;
import com.prirara.lib.task.util.TaskUtils;

/**
 * The filters a task must pass to enter today's list.
 */
public class ContainerPresenter {
    private static final ContainerPresenter instance = new ContainerPresenter();

    protected ContainerPresenter() {
    }

    public static ContainerPresenter getInstance() {
        return instance;
    }

    public boolean isExpired(Task task) {
        return TaskListFilter.getInstance().isExpired(task);
    }

    public boolean isHiddenByRule(Task task, TaskDisplayRule rule) {
        return TaskListFilter.getInstance().checkPresenterRule(task, rule);
    }

    /**
     * Outside the task's traffic share; the same device always gets the same answer.
     */
    public boolean isFiltered(Task task) {
        TaskTacticsBean tactics = task.getTaskTacticsBean();
        // No tactics, or a ratio of 100 or more, shows the task to every device.
        if (tactics == null || tactics.getRatio() >= 100) {
            return false;
        }
        // String.hashCode may be negative, and % keeps its sign, so abs maps it into 0..99; with
        // ratio 30, buckets 30..99 are filtered and about 30 of every 100 devices see the task.
        return Math.abs((PrivacyState.deviceToken + task.getId()).hashCode() % 100) >= tactics.getRatio();
    }

    /**
     * An install task whose target is installed already.
     */
    public boolean isLimited(Task task) {
        TaskBranch branch = TaskUtils.getTaskBranch(task);
        // A running or completed task is never limited, so only install tasks that have not
        // started yet are dropped.
        return TaskUtils.isAppTask(task) && branch != null && branch.isVerificationByApp()
                && !TaskState.RUNNING.equals(task.getTaskState()) && !TaskUtils.isTaskComplete(task)
                && TaskUtils.isPackageInstalled(ActivityHolder.context, TaskUtils.getTargetPkg(task));
    }
}
