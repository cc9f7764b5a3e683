/*
 * Starts AppActivity under Robolectric against a local server that serves a sample config, an
 * empty events endpoint and an offer-wall template zip, then drives the game's static
 * ClientAndroid calls and checks their effects. The effects checked are requests the server
 * recorded, started intents, shown dialogs, views added to the content frame, analytics events and
 * scripts sent to the JavaScript bridge. The task module and ads keep static state, so start
 * resets them before the activity is built and stop clears the server property. Most checks run
 * after settle, which lets background tasks and main-looper callbacks finish.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.adjust.sdk.Adjust;
import com.gameanalytics.sdk.GameAnalytics;
import com.prirara.lib.R;
import com.prirara.lib.common.PluginStorage;
import com.prirara.lib.nads.AdsAgent;
import com.prirara.lib.nads.view.AdView;
import com.prirara.lib.plugin.ActivityHolder;
import com.prirara.lib.plugin.PrivacyState;
import com.prirara.lib.task.TaskTestBase;
import com.prirara.lib.task.config.TaskConfig;
import com.prirara.lib.task.control.TaskDataManager;
import com.prirara.lib.task.presenter.TaskDataPresenter;
import com.prirara.lib.task.view.TaskPopWindow;
import com.prirara.lib.task.view.WebActivity;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.LocalServer;

/** The game's calls through AppActivity as the host starts it, on the sample config of the start. */
@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    /**
     * Records every request in requests and answers with its config text; tests may change config
     * before the activity is rebuilt.
     */
    LocalServer server;
    /**
     * Replaced together with activity when a test rebuilds the activity, so tests read both fields
     * rather than caching them.
     */
    ActivityController<AppActivity> controller;
    AppActivity activity;

    @Before
    public void start() throws Exception {
        // Both resets run before the activity is built, so the startup below loads tasks and ads
        // afresh instead of finding those of an earlier test.
        TaskTestBase.resetTaskModule();
        AdsAgent.releaseAds(null);
        // The sample is read relative to the working directory as UTF-8; its cfg object and task
        // array are also stored below as the earlier session's data.
        JSONObject sample = new JSONObject(new String(Files.readAllBytes(new File("stubs/run/config.json").toPath()), "UTF-8"));
        server = new LocalServer();
        server.config = sample.toString();
        Context app = RuntimeEnvironment.getApplication();
        // The server gets the same APP_KEY that the app reads from its manifest meta-data.
        server.appKey = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA).metaData.getString("APP_KEY");
        server.putFile("events.example/e", new byte[0]);
        server.putZip("cdn.example/tpl/offerwall_v1.zip", "offerwall_v1", new File("stubs/standin/template"));
        // Must be set before buildActivity, since the startup reads the server address from it;
        // stop clears it again.
        System.setProperty("prirara.server", server.url());
        // The config of an earlier session is in the store.
        ActivityHolder.ExtrasStore = new PluginStorage(RuntimeEnvironment.getApplication());
        ActivityHolder.ExtrasStore.putString("last_app_cfg", sample.getJSONObject("cfg").toString());
        ActivityHolder.ExtrasStore.putString("last_app_task", sample.getJSONArray("task").toString());
        // setup() runs create, start, resume and makes the activity visible, so the startup work
        // is queued once this returns.
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        activity = controller.get();
        settle();
    }

    @After
    public void stop() {
        System.clearProperty("prirara.server");
        server.stop();
    }

    /**
     * Each of the ten rounds hands a marker task to TaskDataPresenter.execute and waits for it,
     * then runs the main looper's posted callbacks and sleeps 30 ms. Repeating lets a chain run to
     * its end, such as background work that posts to the main looper, which then queues more work.
     * The await result is ignored, so a round that waits the full 10 s does not fail.
     */
    void settle() throws Exception {
        for (int i = 0; i < 10; i++) {
            final CountDownLatch tasks = new CountDownLatch(1);
            TaskDataPresenter.execute(new Runnable() {
                @Override
                public void run() {
                    tasks.countDown();
                }
            });
            tasks.await(10, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(30);
        }
    }

    /**
     * A substring match over every recorded request; an empty list gives false.
     */
    boolean served(String part) {
        for (String request : server.requests) {
            if (request.contains(part)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void theStartAppliesTheConfigLoadsAdsAndTasksAndTakesTheLifecycle() throws Exception {
        assertEquals("https://events.example/e", PrivacyState.serversUrl);
        assertTrue(AdsAgent.isInterstitialReady("main"));
        assertEquals("1001", TaskDataManager.getInstance().getTodayTaskList().get(0).getId());
        assertTrue(served("/adconfig.example/config?"));
        assertNotNull(TaskConfig.getInstance().getActiveListener());

        // Cleared so that the next served check only sees requests made by the resume.
        server.requests.clear();
        // Stores the last update time in seconds exactly resumeInterval ago, so the resume below
        // counts as due and is expected to fetch the config again.
        ActivityHolder.ExtrasStore.putLong("update_data_time", System.currentTimeMillis() / 1000 - PrivacyState.resumeInterval);
        controller.pause().resume();
        settle();
        assertTrue(served("/adconfig.example/config?"));

        controller.pause().stop().destroy();
        // Destroying the activity clears the listener that the startup set.
        assertNull(TaskConfig.getInstance().getActiveListener());
    }

    @Test
    public void urlViewAndMailToStartTheirIntents() {
        ClientAndroid.urlView("https://example.com/help");
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/help", view.getDataString());

        ClientAndroid.mailTo("mailto:support@example.com");
        // The mail intent arrives wrapped in a chooser, so it is read from the chooser's
        // EXTRA_INTENT.
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("android.intent.action.SENDTO", mail.getAction());
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).endsWith(",1.0,)"));
        assertEquals("1.0", ClientAndroid.getAppVersionName(activity));
    }

    @Test
    public void theOfferWallThePopUpAndTheWindowEvents() throws Exception {
        ClientAndroid.showTaskList();
        Intent wall = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), wall.getComponent().getClassName());
        assertTrue(wall.getBooleanExtra("taskListKey", false));

        // The pop-up is shown asynchronously, so settle runs before ShadowDialog is asked for the
        // latest dialog.
        ClientAndroid.showTaskFollow();
        settle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof TaskPopWindow);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // Six codes are sent and six names expected, but the check is per name and not per code,
        // so it does not pin which code gives which name.
        for (int code = 1; code <= 6; code++) {
            ClientAndroid.statisticalWindowEvent(code);
        }
        settle();
        for (String name : new String[]{"Pre_ShowWindow", "Pre_ClickVideo", "Pre_ClickOffer", "Pre_ClickClose", "Pre_ShowWindow_NoTask", "unKnow"}) {
            // The trailing & keeps Pre_ShowWindow from matching a request for
            // Pre_ShowWindow_NoTask.
            assertTrue(name, served("event=" + name + "&"));
        }
    }

    @Test
    public void offersVideosTasksAndTheRateControlAnswerFromTheConfig() throws Exception {
        // Order matters: hasOffer answers false before hasVideoOrTask is called and true after it.
        assertFalse(ClientAndroid.hasOffer(0, true));
        assertEquals(3, ClientAndroid.hasVideoOrTask());
        assertTrue(ClientAndroid.hasOffer(0, true));
        assertTrue(ClientAndroid.getCheckCtrl());

        PrivacyState.isEu = 1;
        assertFalse(ClientAndroid.getCheckCtrl());
        // isEu is static, so it is put back to keep later tests from seeing the EU value.
        PrivacyState.isEu = 0;
    }

    @Test
    public void showGameAdsShowsAnInterstitialAndReportsItsEvents() throws Exception {
        assertTrue(GameAnalytics.events.contains("design:Ads:interstitial:filling_ready"));
        // filling_ready comes from the startup; clearing leaves only the events of this show.
        GameAnalytics.events.clear();
        ClientAndroid.showGameAds();
        settle();
        assertTrue(GameAnalytics.events.contains("design:Ads:interstitial:display"));
        assertTrue(GameAnalytics.events.contains("design:Ads:interstitial:click"));
    }

    /**
     * Polls up to 100 times, 20 ms apart (about 2 s), and removes the first script it finds, or
     * gives null if none arrived.
     */
    String waitForScript() throws InterruptedException {
        for (int i = 0; i < 100 && Cocos2dxJavascriptJavaBridge.scripts.isEmpty(); i++) {
            Thread.sleep(20);
        }
        return Cocos2dxJavascriptJavaBridge.scripts.isEmpty() ? null : Cocos2dxJavascriptJavaBridge.scripts.remove(0);
    }

    @Test
    public void onlyANotipsVideoRewardDispatchesAHint() throws Exception {
        Cocos2dxJavascriptJavaBridge.scripts.clear();
        assertTrue(ClientAndroid.isVideoReady());
        Locale.setDefault(Locale.forLanguageTag("ar"));
        CocosAdListener.setAdName("notips");
        ClientAndroid.showVedioAd();
        settle();
        assertEquals("cc.eventManager.dispatchCustomEvent('add_hint', {a:1})", waitForScript());

        // Lets the first reward's work finish before the second show, so a late script from it
        // cannot be taken for the second show's.
        settle();
        CocosAdListener.setAdName("other");
        ClientAndroid.showVedioAd();
        settle();
        assertNull(waitForScript());

        // With the ads released, a notips show is expected to dispatch no hint.
        AdsAgent.releaseAds(activity);
        CocosAdListener.setAdName("notips");
        ClientAndroid.showVedioAd();
        settle();
        assertNull(waitForScript());
    }

    /**
     * Depth-first; gives the first Button found in child order, or null when the tree has none.
     */
    static Button button(View view) {
        if (view instanceof Button) {
            return (Button) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Button found = button(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void aCompletedTaskPaysItsRewardAsHints() throws Exception {
        Cocos2dxJavascriptJavaBridge.scripts.clear();
        ClientAndroid.showTaskFollow();
        settle();
        button(((TaskPopWindow) ShadowDialog.getLatestDialog()).getWindow().getDecorView()).performClick();
        settle();
        assertNotNull(shadowOf(activity).getNextStartedActivity());

        // The finished task is paid when the activity resumes, hence the pause and resume before
        // reading the script.
        com.prirara.lib.task.TaskAgent.setTaskFinished("", true);
        controller.pause().resume();
        settle();
        assertEquals("cc.eventManager.dispatchCustomEvent('add_hint', {a:3})", waitForScript());
    }

    @Test
    public void bannerAndNativeAdsShowAndHide() throws Exception {
        ViewGroup content = activity.findViewById(android.R.id.content);
        ClientAndroid.showBanner();
        settle();
        // The banner is expected as the content frame's last child.
        assertTrue(content.getChildAt(content.getChildCount() - 1) instanceof AdView);
        ClientAndroid.hideBanner();
        settle();
        assertFalse(content.getChildAt(content.getChildCount() - 1) instanceof AdView);

        // The native ad adds exactly one child to the content frame, and hiding removes it again.
        int before = content.getChildCount();
        assertTrue(ClientAndroid.getNativeLoaded());
        ClientAndroid.showNativeAd(0, 0, 320, 250);
        settle();
        assertEquals(before + 1, content.getChildCount());
        ClientAndroid.hideNativeAd();
        settle();
        assertEquals(before, content.getChildCount());
        ClientAndroid.showNativeAd(0, 400, 320, 200);
        settle();
        // After the second show, the child at index before must hold exactly one view.
        assertEquals(1, ((ViewGroup) content.getChildAt(before)).getChildCount());
    }

    @Test
    public void aSecondStartShowsFreshAdsABannerThatRefreshesAndANativeAdThatTakesClicks() throws Exception {
        // A version 2 config with a banner refresh interval of 3 and two banner networks plus one
        // native entry.
        server.config = "{\"version\":\"2\",\"cfg\":{\"adtype_ctrl\":{\"refresh_interval\":{\"banner\":3},\"ad_weight\":["
                + "{\"name\":\"facebook\",\"type\":\"banner\",\"adid\":\"fb_1\",\"weight\":\"100:999\"},"
                + "{\"name\":\"admob\",\"type\":\"banner\",\"adid\":\"ca-b\",\"weight\":\"10:999\"},"
                + "{\"name\":\"adnative\",\"type\":\"native\",\"adid\":\"ca-n\",\"weight\":\"100:999\"}]}}}";
        // The activity is destroyed and rebuilt twice, so the last start runs after the new config
        // has been served at least once.
        for (int start = 0; start < 2; start++) {
            controller.pause().stop().destroy();
            controller = Robolectric.buildActivity(AppActivity.class).setup();
            activity = controller.get();
            settle();
        }
        ViewGroup content = activity.findViewById(android.R.id.content);
        ClientAndroid.showBanner();
        settle();
        AdView banner = (AdView) content.getChildAt(content.getChildCount() - 1);
        View shown = banner.getChildAt(0);
        assertNotNull(shown);
        // Six seconds on the main looper is twice the refresh interval of 3, so the banner's first
        // child is expected to be replaced.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        settle();
        assertNotSame(shown, banner.getChildAt(0));

        ClientAndroid.showNativeAd(0, 0, 320, 250);
        settle();
        GameAnalytics.events.clear();
        content.getChildAt(content.getChildCount() - 1).findViewById(R.id.magic_adLayout).performClick();
        settle();
        assertTrue(GameAnalytics.events.contains("design:Ads:"));
    }

    @Test
    public void theExitBoardKeepsTheGameOnCancelAndReleasesTheSdkOnConfirm() throws Exception {
        ClientAndroid.showExitGameBoard();
        settle();
        AlertDialog board = (AlertDialog) ShadowDialog.getLatestDialog();
        board.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        assertTrue(AdsAgent.isInterstitialReady("main"));
        assertNotNull(TaskConfig.getInstance().getActiveListener());

        ClientAndroid.showExitGameBoard();
        settle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AdsAgent.isInterstitialReady("main"));
        assertNull(TaskConfig.getInstance().getActiveListener());
    }

    @Test
    public void analyticsEventsReachAdjustAndGameAnalytics() {
        GameAnalytics.events.clear();
        ClientAndroid.adjustEvent("abc123");
        // A start event drops its third argument, while complete and fail keep it; pause yields no
        // event, as the expected list shows.
        ClientAndroid.GA_ProgressionEvent("start", "level1", "ignored");
        ClientAndroid.GA_ProgressionEvent("complete", "level1", "100");
        ClientAndroid.GA_ProgressionEvent("fail", "level2", "3");
        ClientAndroid.GA_ProgressionEvent("pause", "level2", "3");
        ClientAndroid.GA_DesignEvent("Level:1:done");
        ClientAndroid.showDebugInfo("hello");
        assertEquals("abc123", Adjust.trackedEvents.get(Adjust.trackedEvents.size() - 1));
        assertEquals("[progression:Start:level1, progression:Complete:level1:100, progression:Fail:level2:3, design:Level:1:done]",
                GameAnalytics.events.toString());
        // showDebugInfo logs under the STComm tag, with =====> before the text.
        assertEquals("=====>hello", ShadowLog.getLogsForTag("STComm").get(ShadowLog.getLogsForTag("STComm").size() - 1).msg);
    }
}
