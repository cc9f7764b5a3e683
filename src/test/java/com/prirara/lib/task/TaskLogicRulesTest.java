/*
 * Checks the rules that build today's task list from the stored config: which tasks are dropped,
 * the daily cap, the cap per follow target, and the refill on a new day. Each test writes a config
 * through the base class, runs InitTask directly and reads the resulting list. The day-change test
 * fakes a past day by moving the stored date marker back, then calls updateTodayTask itself.
 */
package com.prirara.lib.task;

import static org.junit.Assert.assertEquals;

import com.prirara.lib.task.bean.Task;
import com.prirara.lib.task.control.TaskDataManager;
import com.prirara.lib.task.control.TaskSettings;
import com.prirara.lib.task.util.TaskState;
import com.prirara.lib.task.util.TaskUtils;
import com.prirara.lib.task.util.time.TimeType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** The rules today's list is built by. */
@RunWith(RobolectricTestRunner.class)
public class TaskLogicRulesTest extends TaskTestBase {

    @Test
    public void expiredHiddenAndWeightlessTasksAreNotListed() {
        // Task 3 is hidden by id and 4 by type. Task 2 has already expired, and 5 and 6 have zero
        // or negative weight. Task 7 expires far ahead, written as a date without a time. Only 1
        // and 7 remain.
        config("\"display_rule\":{\"hide_ids\":[\"3\"],\"hide_types\":[\"share\"]},",
                task("1", ""), task("2", ",\"expire_time\":\"2000-01-01 00:00\""), task("3", ""),
                task("4", ",\"task_type\":\"share\""), task("5", ",\"weight\":0"), task("6", ",\"weight\":-2"),
                task("7", ",\"expire_time\":\"2999-01-01\""));
        new InitTask().run();
        assertEquals("[1, 7]", todayIds().toString());
    }

    @Test
    public void todaysListHoldsAtMostTheDailyMax() {
        // Seven candidates against max_daily 3.
        config("\"control\":{\"max_daily\":3},", task("1", ""), task("2", ""), task("3", ""), task("4", ""),
                task("5", ""), task("6", ""), task("7", ""));
        new InitTask().run();
        assertEquals(3, todayIds().size());
    }

    @Test
    public void followTasksAreCappedPerTarget() {
        // Branch index 1 with a target feature makes a follow task, unlike the default branch 2
        // from task().
        String follow = ",\"target_feature\":\"facebook\",\"branches\":[{\"index\":1}]";
        // follow_max allows one follow task for this feature. Of the three, one stays, and the
        // plain task 4 makes two in all.
        config("\"control\":{\"follow_max\":{\"facebook\":1}},", task("1", follow), task("2", follow),
                task("3", follow), task("4", ""));
        new InitTask().run();
        int facebook = 0;
        for (Task t : TaskDataManager.getInstance().getTodayTaskList()) {
            facebook += "facebook".equals(t.getTaskContent().getTargetFeature()) ? 1 : 0;
        }
        assertEquals(1, facebook);
        assertEquals(2, todayIds().size());
    }

    @Test
    public void onANewDayRewardedTasksLeaveAndOthersFillTheList() {
        // With max_daily 1, either task may be picked, whatever their weights (10 and 1), so the
        // test works out the expected id from the one chosen.
        config("\"control\":{\"max_daily\":1},", task("1", ""), task("2", ",\"weight\":1"));
        new InitTask().run();
        ArrayList<Task> today = TaskDataManager.getInstance().getTodayTaskList();
        assertEquals(1, today.size());
        Task done = today.get(0);
        // The picked task is made rewarded and closed one day (86,400,000 ms) ago.
        done.setTaskState(TaskState.CLOSE);
        done.setCloseTaskTime(System.currentTimeMillis() - 86400000L);
        // Setting the stored date one below today makes updateTodayTask treat this as a new day.
        TaskSettings.getInstance().putLong("markNowDateKey", TaskUtils.currentTime(TimeType.DATE) - 1);

        TaskDataManager.getInstance().updateTodayTask();
        assertEquals(1, todayIds().size());
        // The closed task leaves, and the other one fills the single slot.
        assertEquals(done.getId().equals("1") ? "[2]" : "[1]", todayIds().toString());
        // The date marker is moved up to today, so a second call in the same day would not refill
        // again.
        assertEquals(TaskUtils.currentTime(TimeType.DATE), TaskSettings.getInstance().getLong("markNowDateKey"));
    }
}
