/*
 * Routes the host game's calls and its activity lifecycle into the library. onCreate fills the
 * ActivityHolder and PrivacyState globals, sets up the config, ad and task agents and registers
 * the offer module with the JS bridge. onResume reads the store that onCreate creates, so onCreate
 * has to run first. Each lifecycle method forwards to AdsAgent and, where needed, to TaskAgent.
 * The saved "update_data_time" decides whether the ad config is fetched again: after startInterval
 * seconds on create, and after resumeInterval seconds on each later resume.
 */
package com.prirara.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;

import com.prirara.lib.base.bridge.JsBridge;
import com.prirara.lib.common.PluginStorage;
import com.prirara.lib.nads.AdManager;
import com.prirara.lib.nads.AdsAgent;
import com.prirara.lib.nads.offer.OfferVideoManager;
import com.prirara.lib.plugin.ActivityHolder;
import com.prirara.lib.plugin.ConfigManager;
import com.prirara.lib.plugin.PrivacyState;
import com.prirara.lib.plugin.UiHandler;
import com.prirara.lib.task.TaskAgent;
import com.prirara.lib.task.presenter.OfferModule;
import com.prirara.lib.util.AdConfigChecker;
import com.prirara.lib.util.DeviceUtil;
import com.prirara.lib.util.Logger;

/**
 * Static facade the game bridge calls. It joins the config, ads and tasks, and takes the host
 * activity's lifecycle.
 */
public final class SDKAgent {

    /**
     * The start has just checked the config's age, so the first resume does not check it again.
     */
    private static boolean skipNextResumeCheck;

    private SDKAgent() {
    }

    /**
     * The context and the store are set before the config, ads and tasks are set up. An existing
     * store is kept, so a second onCreate does not read the file again.
     */
    public static void onCreate(Activity activity) {
        ActivityHolder.activity = activity;
        ActivityHolder.context = activity.getApplicationContext();
        if (ActivityHolder.ExtrasStore == null) {
            ActivityHolder.ExtrasStore = new PluginStorage(ActivityHolder.context);
        }
        // A missing or empty APP_KEY value leaves PrivacyState.appKey as it was.
        String appKey = DeviceUtil.getMetaData("APP_KEY");
        if (!TextUtils.isEmpty(appKey)) {
            PrivacyState.appKey = appKey;
        }
        // Each installed package name goes into PrivacyState. If the package query fails, the
        // failure is logged and the start goes on with whatever names were already added.
        try {
            for (PackageInfo info : activity.getPackageManager().getInstalledPackages(0)) {
                PrivacyState.installedPkgs.add(info.packageName);
            }
        } catch (Exception e) {
            Logger.error("installed packages", e);
        }
        ConfigManager configManager = ConfigManager.getInstance();
        configManager.initGlobalState();
        configManager.loadAppConfig();
        AdsAgent.initAds(activity);
        TaskAgent.initData(activity);
        JsBridge.register(new OfferModule());
        // A config applied later reaches the ad engine on the main thread.
        ActivityHolder.initCallback = new ActivityHolder.InitCallback() {
            @Override
            public void onCall() {
                UiHandler.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        AdsAgent.refreshAds();
                    }
                });
            }
        };
        // The config is fetched when the last update is at least startInterval seconds old. The
        // flag then keeps the onResume that follows from checking a second time.
        updateConfigOlderThan(PrivacyState.startInterval);
        skipNextResumeCheck = true;
    }

    /**
     * The age is the current epoch second minus the saved update_data_time. With no saved time,
     * getLong gives 0, so the age is the whole epoch time and an update runs. Example: saved 1000,
     * now 1300 and seconds 600 give an age of 300, so no update runs.
     */
    private static void updateConfigOlderThan(int seconds) {
        long age = System.currentTimeMillis() / 1000L - ActivityHolder.ExtrasStore.getLong("update_data_time");
        if (age >= seconds) {
            ConfigManager.getInstance().updateAdConfigs();
        }
    }

    public static void onStart(Activity activity) {
        AdsAgent.onStart(activity);
    }

    public static void onRestart(Activity activity) {
        AdsAgent.onRestart(activity);
        TaskAgent.onRestart();
    }

    /**
     * The activity is recorded first because showOffer and showOfferTask read
     * ActivityHolder.activity. Only the first resume after onCreate skips the config check; each
     * later resume updates the config once it is resumeInterval seconds old.
     */
    public static void onResume(Activity activity) {
        ActivityHolder.activity = activity;
        AdsAgent.onResume(activity);
        TaskAgent.selfOnResume(activity);
        if (skipNextResumeCheck) {
            skipNextResumeCheck = false;
        } else {
            updateConfigOlderThan(PrivacyState.resumeInterval);
        }
    }

    public static void onPause(Activity activity) {
        AdsAgent.onPause(activity);
    }

    public static void onStop(Activity activity) {
        AdsAgent.onStop(activity);
    }

    public static void onDestroy(Activity activity) {
        AdsAgent.onDestroy(activity);
        TaskAgent.onDestroy(activity);
    }

    public static void setTaskActivedListener(TaskActiveListener listener) {
        TaskAgent.setTaskActiveListener(listener);
    }

    /**
     * The list opens on the activity last set by onCreate or onResume, not on one passed in.
     */
    public static void showOffer(int poolId, String showLocation) {
        TaskAgent.showTaskList(ActivityHolder.activity, poolId, showLocation);
    }

    public static void showOfferTask(int poolId, String showLocation, String popType) {
        TaskAgent.showTaskByDialog(ActivityHolder.activity, poolId, showLocation, popType);
    }

    public static void statisticalWindowEvent(String name) {
        TaskAgent.statisticalWindowEvent(name);
    }

    public static boolean hasOffer(int poolId, boolean firstInit) {
        return TaskAgent.hasData(0, firstInit, "all");
    }

    /**
     * 1 when a video is ready, 2 when a task is, 3 for both, 0 for none.
     */
    public static int hasVideoOrTask(String placement) {
        // Example: a ready video and no task give 1 | 0 = 1, and both give 1 | 2 = 3. Tasks are
        // asked for pool 0 and the "all" location.
        return (hasVideo(placement) ? 1 : 0) | (TaskAgent.hasData(0, false, "all") ? 2 : 0);
    }

    /**
     * True when a "ctrl" rule of the config holds for the rate type.
     */
    public static boolean getCheckCtrl() {
        return AdConfigChecker.isBlocked("rate", "", null);
    }

    public static void showInterstitial(String placement) {
        AdsAgent.showInterstitial(false, 0, 0, placement, 0);
    }

    public static boolean hasVideo(String placement) {
        return OfferVideoManager.getInstance().hasOfferVideo(placement);
    }

    /**
     * The show is posted to the main handler, so a call from another thread returns before the
     * video opens.
     */
    public static void showVideo(final String placement) {
        UiHandler.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                OfferVideoManager.getInstance().showOfferVideo(placement);
            }
        });
    }

    public static void showBanner(Activity activity) {
        // Passes bottom gravity, a 0 margin, a match-parent by wrap-content size and the "main"
        // placement, which hideBanner then closes.
        AdsAgent.showBanner(activity, Gravity.BOTTOM, 0, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, "main");
    }

    public static void hideBanner(Activity activity) {
        AdsAgent.closeBanner("main");
    }

    public static boolean hasNative(String placement) {
        return AdsAgent.isNativeAdReady(placement);
    }

    public static void showNative(final Activity activity, final int x, final int y, final int width, final int height, final String placement) {
        UiHandler.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                AdManager.getInstance().showNative(activity, x, y, width, height, placement);
            }
        });
    }

    public static void hideNative(final Activity activity) {
        UiHandler.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                AdManager.getInstance().hideNative(activity);
            }
        });
    }

    /**
     * Both the Cancel button and a cancel of the dialog call onNo. Every way of leaving the dialog
     * other than OK therefore ends in onNo.
     */
    public static void showExit(Activity activity, final ExitListener listener) {
        new AlertDialog.Builder(activity)
                .setMessage("Exit game?")
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onExit();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onNo();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        listener.onNo();
                    }
                })
                .show();
    }

    /**
     * Releases the ads through AdsAgent.releaseAds, then tears the tasks down as onDestroy does.
     */
    public static void exit(Activity activity) {
        AdsAgent.releaseAds(activity);
        TaskAgent.onDestroy(activity);
    }
}
