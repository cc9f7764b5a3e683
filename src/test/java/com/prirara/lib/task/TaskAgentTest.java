/*
 * Exercises the task agent end to end on fresh task singletons, with task JSON written by the
 * shared base and an optional local HTTP server. Each test stores a config, initialises the module
 * and then calls the agent's static entry points: data queries, execution with resume payouts,
 * statistics events, template download and host setters. Background work is awaited with drain()
 * or by polling with a deadline. The server and the "prirara.server" property are set per test and
 * cleared in tearDown, so they do not leak into later tests.
 */
package com.prirara.lib.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;

import com.prirara.lib.common.PluginStorage;
import com.prirara.lib.plugin.ActivityHolder;
import com.prirara.lib.plugin.PrivacyState;
import com.prirara.lib.TaskActiveListener;
import com.prirara.lib.task.bean.Task;
import com.prirara.lib.task.bean.TaskTemplate;
import com.prirara.lib.task.config.TaskConfig;
import com.prirara.lib.task.config.TaskDisplayGate;
import com.prirara.lib.task.control.TaskDataManager;
import com.prirara.lib.task.control.TaskSettings;
import com.prirara.lib.task.control.TemplateManager;
import com.prirara.lib.task.presenter.OfferModule;
import com.prirara.lib.task.util.TaskPaths;
import com.prirara.lib.task.util.TaskState;
import com.prirara.lib.util.HttpLoader;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import standin.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class TaskAgentTest extends TaskTestBase {

    /**
     * Daily max 5 with zero delays. The trailing comma lets it go straight in front of another
     * member or the "tasks" array that config() appends.
     */
    static final String CONTROL = "\"control\":{\"max_daily\":5,\"delay\":0,\"offer_delay\":0},";

    LocalServer server;

    @After
    public void tearDown() {
        // Cleared before the server stops, so a later test never resolves the address of a stopped
        // server.
        System.clearProperty("prirara.server");
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Only tests that call this get a server; every other test runs with the property unset.
     */
    void startServer() throws Exception {
        server = new LocalServer();
        System.setProperty("prirara.server", server.url());
    }

    /**
     * Registers the package and a launcher activity that answers a MAIN/LAUNCHER intent limited to
     * that package. For example, install("com.t1001") resolves to "com.t1001.Main", which matches
     * the target_id that task("1001") writes.
     */
    void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(activity.getPackageManager()).installPackage(info);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = pkg;
        launcher.activityInfo.name = pkg + ".Main";
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg);
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(main, launcher);
    }

    @Test
    public void initDataListsTheConfigTasksForToday() throws Exception {
        // With no extras store, hasData answers false. The store is put back before config(),
        // because config() writes through it.
        PluginStorage store = ActivityHolder.ExtrasStore;
        ActivityHolder.ExtrasStore = null;
        assertFalse(TaskAgent.hasData(0, false, "all"));
        ActivityHolder.ExtrasStore = store;
        // Both tasks fit under max_daily 5, so both are expected in today's list.
        config(CONTROL, task("1001", ""), task("1002", ",\"weight\":3"));
        TaskAgent.initData(activity);
        drain();

        assertEquals("[1001, 1002]", todayIds().toString());
        Task task = TaskDataManager.getInstance().getTaskById("1001");
        assertEquals(TaskState.ACTIVITY, task.getTaskState());
        assertEquals("T1001", task.getTaskContent().getTitle());
        // ad_pubid is set once on the group in config(), and each task is expected to carry it.
        assertEquals("pub_1", task.getAdPubId());
        assertEquals(5, TaskDataManager.getInstance().getTaskControl().getTaskMaxDaily());
    }

    @Test
    public void hasDataAnswersByTypeLocationAndIdAndIsSuppressedByShowingViews() throws Exception {
        config(CONTROL, task("1001", ""), task("1002", ",\"service_type\":3,\"location\":[\"list\"]"));
        // Runs the init directly on this thread instead of going through initData and drain().
        new InitTask().run();

        assertFalse(TaskAgent.hasData(0, false, "all"));
        assertTrue(TaskAgent.hasData(0, false, "all"));
        // Task 1002 has service_type 3 and the location "list".
        assertTrue(TaskAgent.hasData(3, false, "all"));
        // "sdk_banner" is not among 1002's locations, so type 3 finds nothing there.
        assertFalse(TaskAgent.hasData(3, false, "sdk_banner"));
        assertTrue(TaskAgent.hasData("1002"));
        assertFalse(TaskAgent.hasData("9999"));
        assertTrue(TaskAgent.hasNativeTaskData());
        assertTrue(TaskAgent.hasInterstitialTaskData());
        assertTrue(TaskAgent.hasBannerTaskData());
        // Banner data is expected to vanish while either the native view or the task list is
        // marked showing.
        TaskConfig.getInstance().setNativeShowing(true);
        assertFalse(TaskAgent.hasBannerTaskData());
        TaskConfig.getInstance().setNativeShowing(false);
        TaskConfig.getInstance().setTaskListShowing(true);
        assertFalse(TaskAgent.hasBannerTaskData());
    }

    @Test
    public void executeTaskLaunchesTheTargetAndRecordsItRunning() throws Exception {
        install("com.t1001");
        config(CONTROL, task("1001", ""));
        new InitTask().run();

        TaskAgent.executeTask(activity, "1001", "game");
        drain();

        // The launch intent resolves through the launcher entry that install() added for
        // com.t1001.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.t1001", started.getComponent().getPackageName());
        Task running = TaskDataManager.getInstance().getExecuteTask();
        assertEquals("1001", running.getId());
        assertEquals(TaskState.RUNNING, TaskDataManager.getInstance().getTodayTaskList().get(0).getTaskState());
        assertTrue(running.getStartTaskTime() > 0);
    }

    @Test
    public void onResumeRunningTasksCompleteAndTheirRewardsArePaidByName() throws Exception {
        install("com.t1001");
        // 1003 supplies its own branch with 30 rewards in place of the default 100.
        config(CONTROL, task("1001", ""), task("1002", ""), task("1003", ",\"branches\":[{\"index\":2,\"rewards_count\":30}]"));
        new InitTask().run();
        final HashMap<String, Integer> paid = new HashMap<>();
        TaskAgent.setRewardsListener(new RewardListener() {
            @Override
            public void onReward(Context context, String rewardType, int reward) {
                paid.put(rewardType, reward);
            }
        });
        // A one-element array, so the anonymous listener can add to it.
        final int[] active = new int[1];
        TaskAgent.setTaskActiveListener(new TaskActiveListener() {
            @Override
            public void onReward(Context context, int reward) {
                active[0] += reward;
            }
        });

        // Both tasks are started before the single resume, so it completes them together.
        TaskAgent.executeTask(activity, "1001", "game");
        TaskAgent.executeTask(activity, "1002", "game");
        TaskAgent.selfOnResume(activity);
        drain();

        // Each task pays 100 "gems". The listener stores with put, so 200 in one entry means the
        // two rewards were summed by name and delivered in one call.
        assertEquals(1, paid.size());
        assertEquals(Integer.valueOf(200), paid.get("gems"));
        // While a rewards listener is set, the active listener receives nothing.
        assertEquals(0, active[0]);
        assertEquals(TaskState.CLOSE, TaskDataManager.getInstance().getTaskById("1001").getTaskState());
        assertNull(TaskDataManager.getInstance().getCompleteTaskRewards());

        // With the rewards listener cleared, 1003's 30 goes to the active listener.
        TaskAgent.setRewardsListener(null);
        TaskAgent.executeTask(activity, "1003", "game");
        TaskAgent.selfOnResume(activity);
        drain();
        assertEquals(30, active[0]);
    }

    @Test
    public void taskEventsReachTheEventsEndpointUnlessSwitchedOff() throws Exception {
        startServer();
        // Both events are expected at the server URL set just before, and that URL is routed to
        // the local server.
        PrivacyState.serversUrl = "https://events.example/e";
        config(CONTROL, task("1001", ""));
        new InitTask().run();

        TaskAgent.statisticalEvent(TaskEvent.SHOW, "1001");
        TaskAgent.statisticalWindowEvent("Pre_ShowWindow");
        waitFor(2);
        // The two requests can arrive in either order, so the one carrying event_id=1001 is
        // picked.
        String show = server.requests.get(0).contains("event_id=1001") ? server.requests.get(0) : server.requests.get(1);
        // Expects the path to begin with the host and path of serversUrl, plus the event and page
        // parameters.
        assertTrue(show, show.startsWith("/events.example/e?") && show.contains("event=1&page=4"));
        assertTrue(show, show.contains("ad_pubid=pub_1"));

        // Switches are keyed by event number with a "default" entry. Only "14" is off here.
        PrivacyState.bizLogSwitch = new HashMap<>();
        PrivacyState.bizLogSwitch.put("default", 1);
        PrivacyState.bizLogSwitch.put("14", 0);
        TaskAgent.statisticalEvent(TaskEvent.CLOSE, "1001");
        TaskAgent.statisticalEvent(TaskEvent.SHOW, "1001");
        // Two more events were sent, but the total may reach only three, so one is dropped, and no
        // request may carry event=14.
        waitFor(3);
        for (String r : server.requests) {
            assertFalse(r, r.contains("event=14"));
        }
    }

    /**
     * Polls every 25 ms for at most 200 rounds (about 5 s), then asserts the exact count, so an
     * extra request fails the test just as a missing one does.
     */
    void waitFor(int requests) throws InterruptedException {
        for (int i = 0; i < 200 && server.requests.size() < requests; i++) {
            Thread.sleep(25);
        }
        assertEquals(requests, server.requests.size());
    }

    @Test
    public void theTemplateIsDownloadedUnzippedAndFoundAndImagesPreloaded() throws Exception {
        startServer();
        // An in-memory zip with three entries, each holding "<html/>": the list page, a detail
        // page with a ".p" suffix, and a name that climbs out of its folder.
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        ZipOutputStream out = new ZipOutputStream(zip);
        for (String name : new String[]{"tpl_v1/offerwall.html", "tpl_v1/taskdetail.p", "../evil.html"}) {
            out.putNextEntry(new ZipEntry(name));
            out.write("<html/>".getBytes("UTF-8"));
            out.closeEntry();
        }
        out.close();
        server.putFile("cdn.example/t/tpl_v1.zip", zip.toByteArray());
        server.putFile("cdn.example/img/n.jpg", new byte[]{1, 2});
        // Template version 1 is fetched from the path given in the config. The task asks for a
        // photo-style native image from the local server.
        config(CONTROL + "\"template\":{\"path\":\"/t/tpl_v1.zip\",\"version\":1},",
                task("1001", ",\"sdk_native_style\":\"photo\",\"sdk_native_img\":\"https://cdn.example/img/n.jpg\""));
        new InitTask().run();
        drain();

        // The template object stays in settings under "defaultTemplateKey". The loop waits, up to
        // about 5 s, for its update flag to fall.
        TaskTemplate template = (TaskTemplate) TaskSettings.getInstance().getSettingObject("defaultTemplateKey");
        for (int i = 0; i < 200 && template.isUpdateTemplate(); i++) {
            Thread.sleep(25);
        }
        String url = TemplateManager.getInstance().getTemplateUrl(null, false);
        assertEquals("file://" + TaskPaths.templateDir + "/tpl_v1/offerwall.html", url);
        assertTrue(new File(url.substring(7)).exists());
        // The ".p" entry is expected to be stored as taskdetail.htm, and not under its own name.
        assertTrue(new File(TaskPaths.templateDir, "tpl_v1/taskdetail.htm").exists());
        assertFalse(new File(TaskPaths.templateDir, "tpl_v1/taskdetail.p").exists());
        // The "../" entry must not have been written beside the root path's folder.
        assertFalse(new File(new File(TaskPaths.ROOT_PATH).getParentFile(), "evil.html").exists());
        // The zip holds no sdk_banner.html, so this URL is built from the key alone.
        assertTrue(TemplateManager.getInstance().getTemplateUrl("sdk_banner", false).endsWith("/tpl_v1/sdk_banner.html"));

        // A blank task goes first. The test only needs that call to return before the real task's
        // image is requested.
        TaskDisplayGate.getInstance().prepareNativeImage(new Task());
        TaskDisplayGate.getInstance().prepareNativeImage(TaskDataManager.getInstance().getTaskById("1001"));
        for (int i = 0; i < 200 && !HttpLoader.getInstance().isUrlCached("https://cdn.example/img/n.jpg"); i++) {
            Thread.sleep(25);
        }
        assertTrue(HttpLoader.getInstance().isUrlCached("https://cdn.example/img/n.jpg"));

        // Version 2 is served from a folder under the "tpl_v2" prefix. A higher version in a new
        // config is expected to replace the template without any further call.
        server.putZip("cdn.example/t/tpl_v2.zip", "tpl_v2", new File("stubs/standin/template"));
        config(CONTROL + "\"template\":{\"path\":\"/t/tpl_v2.zip\",\"version\":2},", task("1001", ""));
        new InitTask().run();
        for (int i = 0; i < 200 && !new File(TaskPaths.templateDir, "tpl_v2/offerwall.html").exists(); i++) {
            Thread.sleep(25);
        }
        assertTrue(new File(TaskPaths.templateDir, "tpl_v2/offerwall.html").exists());
    }

    @Test
    public void hostSettersGiveTheDefaultRewardTheListHeadAndFinishTheRunningTask() throws Exception {
        // These defaults supply the reward for task 7, whose branch gives no rewards_count and
        // which has no lang_str.
        TaskAgent.setCoinUnit("stars");
        TaskAgent.setRewardsCount(30);
        config(CONTROL, "{\"id\":\"7\",\"weight\":1,\"task_type\":\"web\",\"web_url\":\"https://w.example\","
                + "\"branches\":[{\"index\":2}]}");
        new InitTask().run();
        TaskAgent.setTaskListHead("bg.png", "Invite", null);
        TaskAgent.executeTask(activity, "7", "game");
        drain();

        // Finishing the running task records its reward under the host's unit but leaves the state
        // COMPLETED. The CLOSE seen after resume is never reached here.
        TaskAgent.setTaskFinished("", true);
        assertEquals(Integer.valueOf(30), TaskDataManager.getInstance().getCompleteTaskRewards().get("stars"));
        assertEquals(TaskState.COMPLETED, TaskDataManager.getInstance().getTaskById("7").getTaskState());
        JSONObject head = new JSONObject(OfferModule.getHeadAttribute(null, ""));
        // The bare image name is expected to come back under a resource URL prefix. "backgroudimg"
        // is the key as the module writes it.
        assertEquals("http://cdn.example/res/1/bg.png", head.getString("backgroudimg"));
        assertEquals("Invite", head.getString("invite"));
    }
}
