/*
 * Opens each task view and page the way a host would, then plays the page's JavaScript bridge
 * calls by hand through JsBridge.handleJsPrompt. Before each test OfferModule is registered, one
 * task is configured with detail copy text and fallback URIs, and a template is stored with its
 * update flag off, so pages resolve to "/tpl/…" files without a download. Started activities are
 * read from the shadow activity, and web pages from the shadowed WebView's last loaded URL. Dialog
 * timing is driven by idling the main looper, and the last test uses removed packages to step the
 * launch through its fallbacks.
 */
package com.prirara.lib.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import com.prirara.lib.base.bridge.JsBridge;
import com.prirara.lib.task.bean.TaskTemplate;
import com.prirara.lib.task.config.TaskConfig;
import com.prirara.lib.task.config.TaskRunManager;
import com.prirara.lib.task.control.TaskSettings;
import com.prirara.lib.task.presenter.OfferModule;
import com.prirara.lib.task.view.TaskBanner;
import com.prirara.lib.task.view.TaskInterstitial;
import com.prirara.lib.task.view.TaskNative;
import com.prirara.lib.task.view.TaskPopWindow;
import com.prirara.lib.task.view.WebActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The task views and pages as the host opens them, with the page's bridge calls played by hand. */
@RunWith(RobolectricTestRunner.class)
public class TaskViewsTest extends TaskTestBase {

    @Before
    public void startUi() throws Exception {
        // js() addresses the module "offer", and the tests expect OfferModule to answer it.
        JsBridge.register(new OfferModule());
        // The empty group gives no control block. show_detail and detail_copy feed the detail
        // page. target_pkg/uri, app_store/app_store_uri and browser/web_url are the launch
        // fallbacks used when the target app is missing.
        config("", task("1001", ",\"branches\":[{\"index\":2,\"rewards_count\":100,\"show_detail\":1,"
                + "\"detail_copy\":\"CODE1\"}],\"target_pkg\":\"com.opener\",\"uri\":\"foo://open\","
                + "\"app_store\":\"com.store\",\"app_store_uri\":\"market://details?id=com.t1001\","
                + "\"browser\":\"com.browser\",\"web_url\":\"https://w.example/1001\""));
        new InitTask().run();
        drain();
        // Version 1 of "/t/tpl.zip" with its update flag false, so page URLs end in "/tpl/…", the
        // zip name without its extension.
        TaskSettings.getInstance().putSetting("defaultTemplateKey", new TaskTemplate("/t/tpl.zip", 1, false));
    }

    /** What the page's prompt(JSON.stringify({module, method, params})) gets back. */
    static String js(Activity host, String method, String params) {
        // Params are inserted raw, so a string must arrive already quoted, as in "\"1001\"". With
        // null the "params" member is left out, so js(list, "exit", null) sends
        // {"module":"offer","method":"exit"}.
        return JsBridge.handleJsPrompt(host, null, "{\"module\":\"offer\",\"method\":\"" + method + "\""
                + (params == null ? "" : ",\"params\":" + params) + "}");
    }

    /**
     * A depth-first search that checks the view before its children and returns the first match,
     * or null when none is found.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static String page(View root) {
        // Reads the first WebView under root and fails with an exception if there is none.
        return shadowOf(find(root, WebView.class)).getLastLoadedUrl();
    }

    Intent next() {
        // Each call removes one started intent from the shadow's queue and returns null once it is
        // empty.
        return shadowOf(activity).getNextStartedActivity();
    }

    WebActivity open(Intent intent) {
        assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
        // The intent must target WebActivity. The activity is then built with that intent and
        // taken through setup.
        return Robolectric.buildActivity(WebActivity.class, intent).setup().get();
    }

    @Test
    public void showTaskListOpensTheOfferWallWhosePageCallsAreAnswered() throws Exception {
        TaskAgent.showTaskList(activity, 0, "offer");
        Intent intent = next();
        // Only the list page's intent carries "taskListKey", which sets the detail intent below
        // apart from it.
        assertTrue(intent.getBooleanExtra("taskListKey", false));
        WebActivity list = open(intent);
        assertTrue(page(list.getWindow().getDecorView()).endsWith("/tpl/offerwall.html"));
        assertTrue(TaskConfig.getInstance().isTaskListShowing());

        assertTrue(new JSONObject(js(list, "getHeadAttribute", null)).has("headTitle"));
        assertEquals("1001", new JSONObject(js(list, "getOfferDatas", null)).getJSONArray("list")
                .getJSONObject(0).getString("id"));
        // The expected values are Robolectric's default screen: not a pad, portrait, 320 by 470.
        assertEquals("false|true|320|470", js(list, "isPad", null) + "|" + js(list, "isPortrait", null)
                + "|" + js(list, "getScreenWidth", null) + "|" + js(list, "getScreenHeight", null));
        js(list, "showRuleDetailCallBack", null);
        assertTrue(list.showRule);
        // Exiting both finishes the page and clears the list's showing flag.
        js(list, "exit", null);
        assertTrue(list.isFinishing());
        assertFalse(TaskConfig.getInstance().isTaskListShowing());
    }

    @Test
    public void aListTaskRunsItsBranchOnTheDetailPage() throws Exception {
        TaskAgent.showTaskList(activity, 0, "offer");
        WebActivity list = open(next());
        // gotoTaskDetial, spelled as the module names it, with the id as a quoted JSON string.
        js(list, "gotoTaskDetial", "\"1001\"");
        Intent intent = next();
        assertFalse(intent.hasExtra("taskListKey"));
        WebActivity detail = open(intent);
        assertTrue(page(detail.getWindow().getDecorView()).endsWith("/tpl/taskdetail.html"));
        assertTrue(TaskRunManager.getInstance().isDetailShowing());

        assertEquals("1001", new JSONObject(js(detail, "getTaskDetailData", null)).getString("id"));
        // The text copied is the task's detail_copy, and a toast confirms the copy.
        js(detail, "copyToClipboard", null);
        ClipboardManager clip = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("CODE1", clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertNotNull(ShadowToast.getTextOfLatestToast());
        // com.t1001 is never installed, so the first fallback, the task's uri, is opened.
        js(detail, "startAction", "\"1001\"");
        assertEquals("foo://open", next().getDataString());
        js(detail, "gotoOffer", null);
        assertTrue(detail.isFinishing());
        assertFalse(TaskRunManager.getInstance().isDetailShowing());
    }

    @Test
    public void showTaskByDialogShowsThePopWindowWhoseButtonRunsTheTask() {
        TaskAgent.showTaskByDialog(activity, 0, "oneTask", "popwindow");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof TaskPopWindow);
        assertTrue(dialog.isShowing());
        // A second request while the pop window is showing. The clicks below act on the first
        // dialog.
        TaskAgent.showTaskByDialog(activity, 0, "oneTask", "popwindow");

        find(dialog.getWindow().getDecorView(), Button.class).performClick();
        assertNotNull(next());
        // The dismissal is posted, so the main looper must run before the dialog is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(TaskConfig.getInstance().isShowing());
    }

    @Test
    public void theBannerViewShowsItsTaskAndItsPageRunsIt() throws Exception {
        // Type 1 with no listener. The page is the template's sdk_banner file.
        View banner = TaskAgent.getTaskBannerView(1, null);
        assertTrue(banner instanceof TaskBanner);
        assertTrue(page(banner).endsWith("/tpl/sdk_banner.html"));
        // Banner data is fetched through the host activity, not the banner itself.
        assertEquals("1001", new JSONObject(js(activity, "getShowBannerTaskData", null)).getString("id"));
        js(activity, "startExcuteTask", "{\"enterType\":\"sdk_banner\"}");
        assertNotNull(next());
    }

    @Test
    public void theNativeViewMarksItselfShowingAndItsPageRunsIt() throws Exception {
        View view = TaskAgent.getTaskNativeView(null);
        assertTrue(view instanceof TaskNative);
        // The native view marks itself showing only once it is attached and the looper has run.
        activity.setContentView(view);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(TaskConfig.getInstance().isNativeShowing());
        assertTrue(page(view).endsWith("/tpl/sdk_native.html"));
        assertEquals("1001", new JSONObject(js(activity, "getShowNativeTaskData", null)).getString("id"));
        js(activity, "startExcuteTask", "{\"enterType\":\"sdk_native\"}");
        assertNotNull(next());
    }

    @Test
    public void theHomeInterstitialRunsItsTaskAndClosesItselfAfterEightSeconds() throws Exception {
        final boolean[] closed = new boolean[1];
        TaskAgent.showTaskInterstitialView("home", new TaskViewListener() {
            @Override
            public void onShow() {
            }

            @Override
            public void onClose() {
                closed[0] = true;
            }
        });
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof TaskInterstitial);
        // A second call with a null listener while the first is showing. The checks below use the
        // first dialog.
        TaskAgent.showTaskInterstitialView("home", null);
        assertTrue(page(dialog.getWindow().getDecorView()).endsWith("/tpl/sdk_inter.html"));
        assertEquals("1001", new JSONObject(js(activity, "getShowIntersTaskData", null)).getString("id"));
        js(activity, "startExcuteTask", "{\"enterType\":\"sdk_inter\"}");
        assertNotNull(next());

        // Still open after 7 s, closed after 8. onClose of the first listener is expected to have
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertTrue(dialog.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(dialog.isShowing());
        assertTrue(closed[0]);
    }

    /**
     * Registers an activity for pkg with a VIEW/DEFAULT filter on the scheme, so a view intent for
     * that scheme resolves to pkg.
     */
    static void handles(ShadowPackageManager pm, String pkg, String scheme) {
        ComponentName component = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        pm.addIntentFilterForActivity(component, filter);
    }

    @Test
    public void withoutTheTargetAppATaskOpensItsUriThenTheStoreThenTheBrowser() throws Exception {
        // With activity checks on, starting an intent that no activity handles fails. Each
        // fallback step therefore has to find a handler that is present.
        shadowOf(activity.getApplication()).checkActivities(true);
        ShadowPackageManager pm = shadowOf(activity.getPackageManager());
        String[][] steps = {{"com.opener", "foo", "foo://open"},
                {"com.store", "market", "market://details?id=com.t1001"},
                {"com.browser", "https", "https://w.example/1001"}};
        for (String[] step : steps) {
            handles(pm, step[0], step[1]);
        }
        // After each launch the package that handled it is removed, so the next run of the same
        // task has to fall through from uri to store to browser.
        for (String[] step : steps) {
            TaskAgent.executeTask(activity, "1001", "game");
            Intent started = next();
            assertEquals(step[2], started.getDataString());
            assertEquals(step[0], started.getPackage());
            pm.removePackage(step[0]);
        }
    }
}
