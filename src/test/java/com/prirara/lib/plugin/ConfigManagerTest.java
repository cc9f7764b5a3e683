/*
 * Tests ConfigManager against a LocalServer whose address is passed in through the prirara.server
 * system property. It covers fetching, storing in PluginStorage and applying the remote config to
 * PrivacyState; rejecting a repeated version or a wrong key; doing nothing offline; building a
 * user profile from installed apps; parsing the log switch list; and AdConfigChecker's conditions.
 * Fetching happens off the test thread. Tests wait on a CountDownLatch released by
 * ActivityHolder.initCallback once the config is applied, or poll the store with short sleeps.
 */
package com.prirara.lib.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import com.prirara.lib.common.PluginStorage;
import com.prirara.lib.util.AdConfigChecker;
import com.prirara.lib.util.HttpLoader;
import com.prirara.lib.util.Logger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class ConfigManagerTest {

    /**
     * A full config that sets every field the asserts check.
     */
    static final String CFG = "{\"debug\":1,\"category\":\"puzzle\",\"servers_url\":\"https://events.example/e\","
            + "\"icon\":\"res/icon.png\",\"pubid\":\"pub-9\",\"appid\":\"app-7\","
            + "\"ctrl\":[{\"condition\":\"type=rate\",\"priority\":2}],"
            + "\"aliyun_log_service\":{\"endpoint\":\"log.example\",\"project_name\":\"p\"},"
            + "\"update\":{\"start\":60,\"onresume\":0},"
            + "\"adtype_ctrl\":{\"ad_weight\":[{\"name\":\"admob\",\"type\":\"interstitial\",\"adid\":\"u1\",\"weight\":\"10:5\"}],"
            + "\"ad_delay\":30,\"biz_log_ctrl\":\"task_show:0,x\",\"task_type\":2},"
            + "\"appinfo\":[{\"name\":\"foo\",\"pkgname\":\"com.foo\",\"uri\":\"foo://\",\"weburl\":\"https://foo.example\"}]}";

    LocalServer server;
    /**
     * Released by the initCallback set in setUp once a fetched config has been applied.
     */
    final CountDownLatch applied = new CountDownLatch(1);

    @Before
    public void setUp() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityHolder.activity = activity;
        ActivityHolder.context = activity.getApplicationContext();
        ActivityHolder.ExtrasStore = new PluginStorage(ActivityHolder.context);
        ActivityHolder.initCallback = new ActivityHolder.InitCallback() {
            @Override
            public void onCall() {
                applied.countDown();
            }
        };
        // Debug logging starts off, so turning it on can only come from the config's "debug":1.
        Logger.setDebug(false);
        // The client and the server start with the same app key, and one test later changes the
        // server's key.
        PrivacyState.appKey = "demo-key";
        PrivacyState.ctrlList.clear();
        server = new LocalServer();
        server.appKey = "demo-key";
        // Points the requests at the local server. tearDown clears it again.
        System.setProperty("prirara.server", server.url());
        ConfigManager.getInstance().initGlobalState();
    }

    @After
    public void tearDown() {
        System.clearProperty("prirara.server");
        ActivityHolder.initCallback = null;
        server.stop();
    }

    /**
     * Wraps a cfg in the response envelope, together with its version, campaign and task list.
     */
    static String response(String version, String cfg) {
        return "{\"version\":\"" + version + "\",\"cfg\":" + cfg + ",\"campaign\":\"c\",\"task\":[{\"ad_pubid\":\"p\"}]}";
    }

    String stored(String key) {
        return ActivityHolder.ExtrasStore.getString(key);
    }

    @Test
    public void fetchesStoresAndAppliesTheRemoteConfig() throws Exception {
        server.config = response("3", CFG);
        server.appInfo = "{\"infos\":[{\"pkgname\":\"com.foo\",\"category\":\"game\",\"tags\":\"t\",\"ages\":\"18\",\"sex\":\"m\"}]}";
        // Serves the file that the relative icon path "res/icon.png" resolves to.
        server.putFile("adconfig.example/res/icon.png", new byte[]{1, 2, 3});
        // Marks com.foo as installed, so its app info feeds the profile.
        PrivacyState.installedPkgs.add("com.foo");

        ConfigManager.getInstance().updateAdConfigs();
        assertTrue(applied.await(10, TimeUnit.SECONDS));

        // Both sides go through JSONObject.toString, so key order and spacing cannot cause a
        // mismatch.
        assertEquals(new org.json.JSONObject(CFG).toString(), new org.json.JSONObject(stored("last_app_cfg")).toString());
        assertEquals("[{\"ad_pubid\":\"p\"}]", stored("last_app_task"));
        // update_data_time is stored in seconds and must be within a minute of now.
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - ActivityHolder.ExtrasStore.getLong("update_data_time")) < 60);
        assertTrue(Logger.isDebug());
        assertEquals("puzzle", PrivacyState.category);
        assertEquals("https://events.example/e", PrivacyState.serversUrl);
        assertEquals("pub-9", PrivacyState.pubId);
        assertEquals("app-7", PrivacyState.appId);
        assertEquals("log.example", PrivacyState.aliyunLogConfig.endpoint);
        assertEquals(60, PrivacyState.startInterval);
        // The config's onresume of 0 still ends up as 7200.
        assertEquals(7200, PrivacyState.resumeInterval);
        assertEquals(30, PrivacyState.adDelay);
        // The config's task_type of 2 is applied as 1.
        assertEquals(1, PrivacyState.taskType);
        assertEquals("type=rate", PrivacyState.ctrlList.get(0).expression);
        assertEquals(2, PrivacyState.ctrlList.get(0).priority);
        assertEquals("com.foo", PrivacyState.appInfos.get("foo").pkgname);
        assertTrue(server.requests.get(0).contains("appkey=demo-key"));

        // The icon downloads in the background, so this polls for at most 100 × 50 ms = 5 s.
        for (int i = 0; i < 100 && !HttpLoader.getInstance().isUrlCached(PrivacyState.icon); i++) {
            Thread.sleep(50);
        }
        // The relative icon path was turned into a full https address on the host the file was put
        // under.
        assertEquals("https://adconfig.example/res/icon.png", PrivacyState.icon);
        assertTrue(HttpLoader.getInstance().isUrlCached(PrivacyState.icon));
        // The app info also arrives later, and the test polls until last_app_info is stored.
        for (int i = 0; i < 100 && stored("last_app_info") == null; i++) {
            Thread.sleep(50);
        }
        // Only com.foo is installed, and its category gives ",game".
        assertEquals(",game", PrivacyState.categories);
    }

    @Test
    public void aSwitchedOffWeightIsNotSavedAndRetriesInAnHour() throws Exception {
        // The only ad_weight entry has weight 0:0.
        server.config = response("4", "{\"adtype_ctrl\":{\"ad_weight\":[{\"weight\":\"0:0\"}]}}");
        ConfigManager.getInstance().updateAdConfigs();
        // Polls for up to 200 × 50 ms = 10 s until the update time is written.
        for (int i = 0; i < 200 && ActivityHolder.ExtrasStore.getLong("update_data_time") == 0; i++) {
            Thread.sleep(50);
        }
        assertNull(stored("last_app_cfg"));
        // The stamp is set to now - resumeInterval + 3600 s, so it counts as an hour into a new
        // interval.
        long expected = System.currentTimeMillis() / 1000 - PrivacyState.resumeInterval + 3600;
        assertTrue(Math.abs(expected - ActivityHolder.ExtrasStore.getLong("update_data_time")) < 60);
    }

    /** Fetches the config and waits until it is applied. */
    void fetch() throws Exception {
        // A separate latch per call lets one test fetch several times, and it replaces the one set
        // in setUp.
        final CountDownLatch done = new CountDownLatch(1);
        ActivityHolder.initCallback = new ActivityHolder.InitCallback() {
            @Override
            public void onCall() {
                done.countDown();
            }
        };
        ConfigManager.getInstance().updateAdConfigs();
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    @Test
    public void theLastVersionOrAWrongKeyKeepsTheSavedConfig() throws Exception {
        server.config = response("5", CFG);
        fetch();
        assertEquals("5", stored("last_app_version"));
        String saved = stored("last_app_cfg");
        // Same version 5 with a different body: the saved config must not change.
        server.config = response("5", "{\"adtype_ctrl\":{\"ad_weight\":[]},\"category\":\"new\"}");
        fetch();
        assertEquals(saved, stored("last_app_cfg"));

        server.config = response("6", "{\"adtype_ctrl\":{\"ad_weight\":[]},\"category\":\"new\"}");
        // A newer version signed for another key is rejected as well, so category stays "puzzle".
        server.appKey = "other-key";
        fetch();
        assertEquals(saved, stored("last_app_cfg"));
        assertEquals("puzzle", PrivacyState.category);
    }

    @Test
    public void offlineNothingIsRequested() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) ActivityHolder.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network means the fetch must not reach the server.
        Shadows.shadowOf(cm).setActiveNetworkInfo(null);
        server.config = response("6", CFG);
        ConfigManager.getInstance().updateAdConfigs();
        // 300 ms gives any stray request time to arrive before the check.
        Thread.sleep(300);
        assertTrue(server.requests.isEmpty());
    }

    @Test
    public void theProfileTakesInstalledAppsAndAStrictMajoritySex() {
        // a, b and c are installed; "gone" is not, so its category w is left out.
        PrivacyState.installedPkgs.add("a");
        PrivacyState.installedPkgs.add("b");
        PrivacyState.installedPkgs.add("c");
        String info = "{\"infos\":[{\"pkgname\":\"a\",\"category\":\"x\",\"tags\":\"t1\",\"sex\":\"f\"},"
                + "{\"pkgname\":\"b\",\"category\":\"y\",\"tags\":\"t2\",\"sex\":\"f\"},"
                + "{\"pkgname\":\"c\",\"category\":\"z\",\"sex\":\"m\"},{\"pkgname\":\"gone\",\"category\":\"w\",\"sex\":\"m\"}]}";
        ConfigManager.getInstance().applyUserProfile(info);
        // Categories are joined with a leading comma: ",x,y,z".
        assertEquals(",x,y,z", PrivacyState.categories);
        // Each installed app adds its category and then its tags; c has no tags, so the list ends
        // ",z,".
        assertEquals(",x,t1,y,t2,z,", PrivacyState.categoryTags);
        // f appears twice and m once, a strict majority for f.
        assertEquals("f", PrivacyState.sex);

        ConfigManager.getInstance().applyUserProfile("{\"infos\":[{\"pkgname\":\"a\",\"sex\":\"f\"},{\"pkgname\":\"c\",\"sex\":\"m\"}]}");
        // One f and one m is a tie with no strict majority, so sex becomes null.
        assertNull(PrivacyState.sex);
    }

    @Test
    public void theLogSwitchListIsParsedOverADefault() {
        ActivityHolder.ExtrasStore.putString("last_app_cfg", CFG);
        ConfigManager.getInstance().loadAppConfig();
        // "task_show:0,x" gives task_show 0 and keeps default at 1, while "x" has no colon and
        // adds no entry, leaving 2 entries.
        assertEquals(Integer.valueOf(1), PrivacyState.bizLogSwitch.get("default"));
        assertEquals(Integer.valueOf(0), PrivacyState.bizLogSwitch.get("task_show"));
        assertEquals(2, PrivacyState.bizLogSwitch.size());
    }

    @Test
    public void conditionsDecideBlocksAndRules() {
        // isEu is set to 1 so that eu>=1 holds in the second condition.
        PrivacyState.isEu = 1;
        // An empty condition passes.
        assertTrue(AdConfigChecker.isValid("", "", "", ""));
        // A comma lists alternatives for one key and & joins clauses: the type is video, the page
        // switchin is not main, and eu is 1.
        assertTrue(AdConfigChecker.isValid("type=interstitial,video&page!=main&eu>=1", "video", "switchin", null));
        // The page!=main clause fails for page main, so the whole condition fails.
        assertFalse(AdConfigChecker.isValid("type=interstitial&page!=main", "interstitial", "main", null));
        // Under the test's SDK level, sdk<10 is false; an unknown key and a bare "0" both fail as
        // well.
        assertFalse(AdConfigChecker.isValid("sdk<10", "", "", ""));
        assertFalse(AdConfigChecker.isValid("nokey=1", "", "", ""));
        assertFalse(AdConfigChecker.isValid("0", "", "", ""));
        PrivacyState.isEu = 0;

        CtrlRule rule = new CtrlRule();
        rule.expression = "type=interstitial&page=switchin";
        PrivacyState.ctrlList.add(rule);
        // The rule blocks an interstitial on switchin but not on main.
        assertTrue(AdConfigChecker.isBlocked("interstitial", "switchin", null));
        assertFalse(AdConfigChecker.isBlocked("interstitial", "main", null));
    }
}
