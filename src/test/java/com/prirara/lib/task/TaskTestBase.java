/*
 * Gives the task tests a shared start: the task singletons are reset, a Robolectric activity
 * becomes the plugin's host, and privacy state is cleared. Helpers write task config JSON into the
 * extras store under "last_app_task", where initialisation reads it. They also read today's task
 * ids and wait for the presenter's executor. startUp must run before config(), because config()
 * writes through the store that startUp creates.
 */
package com.prirara.lib.task;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.prirara.lib.common.PluginStorage;
import com.prirara.lib.plugin.ActivityHolder;
import com.prirara.lib.plugin.PrivacyState;
import com.prirara.lib.task.bean.Task;
import com.prirara.lib.task.config.CoinManager;
import com.prirara.lib.task.config.TaskConfig;
import com.prirara.lib.task.config.TaskDisplayGate;
import com.prirara.lib.task.config.TaskLogic;
import com.prirara.lib.task.config.TaskManager;
import com.prirara.lib.task.config.TaskRunManager;
import com.prirara.lib.task.control.TaskDataManager;
import com.prirara.lib.task.control.TemplateManager;
import com.prirara.lib.task.presenter.TaskDataPresenter;
import com.prirara.lib.task.presenter.TaskDisplayManager;

import org.junit.Before;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.TreeSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The start as SDKAgent does it, on fresh task singletons, and the task JSON of the config. */
public abstract class TaskTestBase {

    Activity activity;

    @Before
    public void startUp() throws Exception {
        // The reset comes first, so no state from an earlier test's singletons or agent flags
        // reaches this activity.
        resetTaskModule();
        activity = org.robolectric.Robolectric.buildActivity(Activity.class).setup().get();
        ActivityHolder.activity = activity;
        ActivityHolder.context = activity.getApplicationContext();
        ActivityHolder.ExtrasStore = new PluginStorage(ActivityHolder.context);
        // The switch map and server URL are cleared so that values set by one test never reach the
        // next.
        PrivacyState.taskType = 1;
        PrivacyState.bizLogSwitch = null;
        PrivacyState.serversUrl = null;
    }

    /** Fresh task singletons and TaskAgent flags, as in a new process. */
    public static void resetTaskModule() throws Exception {
        drain();
        for (Object o : new Object[]{TaskDataManager.getInstance(), TaskLogic.getInstance(), TaskConfig.getInstance(),
                TaskDisplayGate.getInstance(), TemplateManager.getInstance(), TaskRunManager.getInstance(),
                TaskDisplayManager.getInstance(), TaskDataPresenter.getInstance(), CoinManager.getInstance(),
                TaskManager.getInstance()}) {
            reset(o);
        }
        // Relies on every declared field of TaskAgent being a static boolean, since each one is
        // set to false with a null target.
        for (Field f : TaskAgent.class.getDeclaredFields()) {
            f.setAccessible(true);
            f.set(null, false);
        }
    }

    /**
     * Copies each instance field of a freshly built object onto the existing singleton. Code that
     * already holds the getInstance() reference then sees fresh state without the instance being
     * replaced. Static fields keep their values.
     */
    private static void reset(Object singleton) throws Exception {
        Constructor<?> c = singleton.getClass().getDeclaredConstructor();
        c.setAccessible(true);
        Object fresh = c.newInstance();
        for (Field f : singleton.getClass().getDeclaredFields()) {
            if (!Modifier.isStatic(f.getModifiers())) {
                f.setAccessible(true);
                f.set(singleton, f.get(fresh));
            }
        }
    }

    /** Waits for the task module's background work. */
    static void drain() throws InterruptedException {
        // The latch opens only when the marker runnable runs on the presenter's executor. The
        // assertion fails if that takes more than 10 seconds.
        final CountDownLatch done = new CountDownLatch(1);
        TaskDataPresenter.execute(new Runnable() {
            @Override
            public void run() {
                done.countDown();
            }
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    /** An app task (branch 2, so not a follow task) with "more" JSON members appended. */
    static String task(String id, String more) {
        // lang_str is a JSON string that itself holds escaped JSON, with the title "T"+id and the
        // reward name "gems". "more" goes after the branches and must begin with a comma. Tests
        // that pass their own "branches" repeat the key and expect theirs to count.
        return "{\"id\":\"" + id + "\",\"weight\":10,\"version\":1,\"save_time\":1,\"task_type\":\"app\","
                + "\"lang_str\":\"{\\\"en\\\":{\\\"title\\\":\\\"T" + id + "\\\",\\\"rewards_name\\\":\\\"gems\\\"}}\","
                + "\"target_id\":\"com.t" + id + "\",\"branches\":[{\"index\":2,\"rewards_count\":100}]" + more + "}";
    }

    /** Stores the config's task JSON: one group with the given control members and tasks. */
    static void config(String group, String... tasks) {
        // Tasks are joined with commas. The group text must end in a comma unless it is empty,
        // since "tasks" follows it directly. For example, config(CONTROL, task("1")) stores
        // [{"ad_pubid":"pub_1","control":{...},"tasks":[{...}]}].
        StringBuilder list = new StringBuilder();
        for (String t : tasks) {
            list.append(list.length() > 0 ? "," : "").append(t);
        }
        ActivityHolder.ExtrasStore.putString("last_app_task",
                "[{\"ad_pubid\":\"pub_1\"," + group + "\"tasks\":[" + list + "]}]");
    }

    static TreeSet<String> todayIds() {
        // A TreeSet sorts the ids as strings and merges duplicates, so toString() gives a fixed
        // form such as "[1001, 1002]" in any list order.
        TreeSet<String> ids = new TreeSet<>();
        ArrayList<Task> today = TaskDataManager.getInstance().getTodayTaskList();
        for (Task t : today) {
            ids.add(t.getId());
        }
        return ids;
    }
}
