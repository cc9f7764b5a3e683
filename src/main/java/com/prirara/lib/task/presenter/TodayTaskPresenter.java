/*
 * Adds to ContainerPresenter's filters a step that caps the follow tasks merged into today's
 * container; TaskListFilter applies the cap itself.
 */
package com.prirara.lib.task.presenter;

import com.prirara.lib.task.bean.Task;
import com.prirara.lib.task.config.TaskListFilter;

import java.util.ArrayList;

/**
 * The filters of today's list, and the follow-task caps applied to it.
 */
public class TodayTaskPresenter extends ContainerPresenter {
    private static final TodayTaskPresenter instance = new TodayTaskPresenter();

    private TodayTaskPresenter() {
    }

    public static TodayTaskPresenter getInstance() {
        return instance;
    }

    public ArrayList<Task> mergeFollowTasks(ArrayList<Task> followTasks, ArrayList<Task> container) {
        ArrayList<Task> result = TaskListFilter.getInstance().limitFollowTasks(followTasks, container);
        // A null result from the filter leaves the container unchanged.
        return result == null ? container : result;
    }
}
