/*
 * Forwards activity lifecycle callbacks, configuration setters and ad requests to the AdManager
 * singleton and to static fields in AdConstants and PrivacyState. initAds starts AdManager and, if
 * version checking is on, compares each enabled ad SDK's version once. Each resume attaches a
 * HomeKeyWatcher whose listener records a home press in showSwitchInAd, and a later resume can
 * then show the "switchin" interstitial. showInterstitial uses the delay config and
 * delayedShowFlag to pair a startPos 1 call with the next startPos 2 call, then posts a
 * ShowInterstitialTask to the main handler.
 */
package com.prirara.lib.nads;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.ViewGroup;

import com.chartboost.sdk.Chartboost;
import com.fyber.inneractive.sdk.external.InneractiveAdManager;
import com.inmobi.sdk.InMobiSdk;
import com.ironsource.mediationsdk.utils.IronSourceUtils;
import com.prirara.lib.AdListener;
import com.prirara.lib.ads.common.AdConstants;
import com.prirara.lib.ads.common.AdType;
import com.prirara.lib.nads.adapter.AdAdapter;
import com.prirara.lib.nads.adapter.facebook.BannerFacebookAdapter;
import com.prirara.lib.nads.adapter.fbidding.FbiddingAdapter;
import com.prirara.lib.nads.adapter.mediation.MediationInfo;
import com.prirara.lib.nads.manager.AdConfig;
import com.prirara.lib.nads.offer.AdListenerHub;
import com.prirara.lib.nads.offer.AdSwitchConfig;
import com.prirara.lib.nads.offer.OfferVideoManager;
import com.prirara.lib.nads.model.AdData;
import com.prirara.lib.nads.model.AdDelayConfig;
import com.prirara.lib.nads.view.HomeKeyWatcher;
import com.prirara.lib.plugin.PrivacyState;
import com.prirara.lib.plugin.UiHandler;
import com.prirara.lib.common.PluginStorage;
import com.prirara.lib.util.AdConfigChecker;
import com.prirara.lib.util.DeviceUtil;
import com.prirara.lib.util.Logger;
import com.tapjoy.Tapjoy;

import java.util.ArrayList;

public class AdsAgent {
    /**
     * One watcher is shared by all activities; onResume replaces it and onStop only detaches it,
     * so the reference stays until the next resume.
     */
    private static HomeKeyWatcher homeKeyWatcher;
    /**
     * Links a startPos 1 call to the next startPos 2 call: when phase 1 sets it to true, the
     * following phase-2 call returns without showing and resets it.
     */
    private static boolean delayedShowFlag = false;
    /**
     * Package-private so SwitchInterstitialListener can set it on a home press; onResume reads and
     * clears it, and onPause clears it.
     */
    static boolean showSwitchInAd = false;
    /**
     * Ensures checkSdkVersions runs its checks at most once per process, even if initAds is called
     * again.
     */
    private static boolean sdkVersionsChecked = false;

    /**
     * Exceptions from init or from the version checks are logged and swallowed, so the caller
     * keeps running.
     */
    public static void initAds(Context context) {
        try {
            AdManager.getInstance().init();
            checkSdkVersions();
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    /**
     * Clears any recorded home press, so only a press recorded after this call can lead to a
     * switch-in interstitial on the next resume.
     */
    public static void onPause(Activity activity) {
        AdManager.getInstance().onPause(activity);
        showSwitchInAd = false;
    }

    public static void onResume(Activity activity) {
        try {
            AdManager.getInstance().onResume(activity);
            // A fresh watcher is built for the activity being resumed. onStop detaches it again.
            // One left by a resume without onStop is stopped first.
            if (homeKeyWatcher != null) {
                homeKeyWatcher.stop();
            }
            homeKeyWatcher = new HomeKeyWatcher(activity);
            homeKeyWatcher.setListener(new SwitchInterstitialListener());
            homeKeyWatcher.start();

            // A null switchGuard counts as inactive, so without a guard the switch-in depends only
            // on the other two conditions.
            boolean guardInactive = AdManager.getInstance().switchGuard != null ? !AdManager.getInstance().switchGuard.isActive() : true;
            // All three conditions must hold: the guard is not active, switchInEnabled was set through
            // setLoadTimeout, and a home press was recorded.
            if(guardInactive && AdConstants.switchInEnabled && showSwitchInAd) {
                // The flag is cleared before the block check, so a blocked switch-in is used up
                // and not retried on the next resume.
                showSwitchInAd = false;
                if(AdConfigChecker.isBlocked("interstitial", "switchin", null)) {
                    return ;
                }
                if(Logger.isLoggable()) {
                    Logger.logEvent("NGAdsAdsAgent", "onResume", null, "interstitial", "switchin", "interstitial page==>switch action==>show");
                }
                // This goes straight to AdManager.showInterstitial and skips the gap, start
                // position and delay handling of showInterstitial.
                suppressInterstitial("switchin");
            }
        } catch (Exception e) {
            Logger.logError("AdsAgent onResume error==>", e);
        }
    }

    /**
     * The listener is cleared before the watcher stops, so the stopped watcher no longer holds a
     * SwitchInterstitialListener.
     */
    public static void onStop(Activity activity) {
        AdManager.getInstance().onStop(activity);
        if (homeKeyWatcher != null) {
            homeKeyWatcher.setListener(null);
            homeKeyWatcher.stop();
        }
    }

    public static void onStart(Activity activity) {
        AdManager.getInstance().onStart(activity);
    }

    public static void onRestart(Activity activity) {
        AdManager.getInstance().onRestart(activity);
    }

    public static void onDestroy(Activity activity) {
        AdManager.getInstance().onDestroy(activity);
    }

    public static void releaseAds(Context context) {
        AdManager.getInstance().release();
    }

    /**
     * Returns the global AdSwitchConfig flag, which is the same for every placement value.
     */
    public static boolean isSwitchEnabled(String placement) {
        return AdSwitchConfig.getInstance().isEnabled();
    }

    public static void onPostResume(Activity activity) {
        AdManager.getInstance().onPostResume(activity);
    }

    public static void onActivityResult(Activity activity, int requestCode) {
        AdManager.getInstance().onActivityResult(activity, requestCode);
    }

    public static void onBackPressed(Activity activity) {
        AdManager.getInstance().onBackPressed();
    }

    public static boolean isInterstitialReady(String placement) {
        return AdManager.getInstance().isInterstitialReady(placement);
    }

    /**
     * Shows the placement's interstitial through AdManager at once, without the delay handling of
     * showInterstitial.
     */
    public static void suppressInterstitial(String placement) {
        AdManager.getInstance().showInterstitial(placement);
    }

    public static void refreshAds() {
        AdManager.getInstance().refreshAds();
    }

    /**
     * startPos selects the phase: 1 decides whether to show now, and 2 shows after a delay unless
     * the earlier phase-1 call already handled the request. Any other startPos, or a missing delay
     * config, posts the task with zero delay.
     */
    public static void showInterstitial(boolean gap, int startPos, int delayTime, String placement, int priority) {
        if (Logger.isLoggable()) {
            Logger.logEvent("NGAdsAgent", "showInterstitial", null, "interstitial", placement, "intersitital isgap=" + gap + ",startpos=" + startPos + ",page=" + placement);
        }

        // The adapter is looked up before any phase check, so a missing adapter reports failure
        // even for a phase-2 call.
        AdAdapter adapter = AdManager.getInstance().getAdapter("interstitial", placement);
        if (adapter == null) {
            if (Logger.isLoggable()) {
                Logger.debug("NGAdsAgent_show interstitial_Before_After_adAdapter is null!! Try cache!");
            }
            // Listeners hear of the failure, and delayedShowFlag is left as it was.
            AdManager.getInstance().notifyAdFailed("interstitial", "no ad");
            return;
        }
        AdDelayConfig adDelayConfig = AdConfig.getInstance().getDelayConfig();
        int adDelayTime = 0;
        if (adDelayConfig != null) {
            if (startPos == 1) {
                // A skipped phase-1 call still sets the flag, so the matching phase-2 call is
                // skipped as well.
                if (AdManager.getInstance().shouldSkipInterstitial(placement, gap)) {
                    delayedShowFlag = true;
                    return;
                }
                String adNameStr = adapter.getAdData() != null ? adapter.getAdData().name : "default";
                // When the config rejects this ad name for phase 1, the flag stays false so the
                // phase-2 call can show it with its delay.
                if (!adDelayConfig.shouldShowAd(adNameStr)) {
                    delayedShowFlag = false;
                    return;
                }
                // Phase 1 goes on to post with zero delay and marks the next phase-2 call to be
                // skipped.
                delayedShowFlag = true;
            } else if (startPos == 2) {
                // Example: phase 1 showed and set the flag, so the next phase-2 call clears it and
                // returns, giving one show per request.
                if (delayedShowFlag) {
                    delayedShowFlag = false;
                    return;
                }
                delayedShowFlag = false;
                String adNameStr = adapter.getAdData() != null ? adapter.getAdData().name : "default";
                adDelayTime = adDelayConfig.getDelayTime(adNameStr);
                // A result of -1 falls back to the caller's delayTime, so delayTime 500 posts the
                // task after 500 ms.
                if (adDelayTime == -1) {
                    adDelayTime = delayTime;
                }
                if (Logger.isLoggable()) {
                    Logger.debug("NGAdsAgent_showInterstitial_After_delayTime: " + adDelayTime);
                }
            }
        }
        // The adapter chosen now is the one the task shows when it runs on the main thread after
        // adDelayTime milliseconds.
        UiHandler.mainHandler.postDelayed(new ShowInterstitialTask(adapter, placement), adDelayTime);
    }

    public static void notifyInterstitialShown(String placement) {
        try {
            AdListenerHub.getInstance().notifyShown(placement);
        } catch (Exception e) {
            Logger.logError("AdsAgent showInterstitial error! with adListener", e);
        }
    }

    /**
     * Returns the hub's answer; on a miss, interstitial and banner readiness are also queried for
     * the placement, but their results do not change the return value.
     */
    public static boolean tryCacheInterstitial(String placement) {
        boolean result = AdListenerHub.getInstance().tryCache(placement);
        if (!result) {
            isInterstitialReady(placement);
            isBannerReady(placement);
        }
        return result;
    }

    public static boolean isVideoReady(String placement) {
        return AdManager.getInstance().isVideoReady(placement);
    }

    public static void closeBanner(String placement) {
        AdManager.getInstance().closeBanner(placement);
    }

    /**
     * This method and the three after it delegate to OfferVideoManager: a presence check for a
     * tag, recording a shown offer, reading the balance and setting the offer number.
     */
    public static boolean isFrequencyCapped(String tag) {
        return OfferVideoManager.getInstance().hasOfferVideo(tag);
    }

    public static void recordFrequencyCap(String offerId) {
        OfferVideoManager.getInstance().showOfferVideo(offerId);
    }

    public static int getFrequencyCapCount() {
        return OfferVideoManager.getInstance().fetchBalance();
    }

    public static void setFrequencyCapCount(int limit) {
        OfferVideoManager.getInstance().setOfferNum(limit);
    }

    public static boolean isBannerReady(String placement) {
        return AdManager.getInstance().isBannerReady(placement);
    }

    public static void loadBanner(String placement) {
        AdManager.getInstance().loadBanner(placement, true);
    }

    public static boolean isNativeAdReady(String placement) {
        return AdManager.getInstance().isNativeAdReady(placement);
    }

    /**
     * adType 1 checks native readiness, 2 returns the global switch flag, and any other value
     * returns false.
     */
    public static boolean isAdTypeReady(int adType, String placement) {
        boolean result = false;
        if (adType == 1) {
            result = isNativeAdReady(placement);
        } else if (adType == 2) {
            result = isSwitchEnabled(placement);
        }
        return result;
    }

    public static void showBanner(Activity activity, int viewAlignment, int bottomMargin, int width, int height, String placement) {
        AdManager.getInstance().showBanner(activity, viewAlignment, bottomMargin, width, height, placement);
    }

    public static void attachBanner(ViewGroup parentView, int bottomMargin, String placement) {
        AdManager.getInstance().attachBanner(parentView, bottomMargin, placement);
    }

    public static void clearCache() {
        AdManager.getInstance().clearCache();
    }

    public static void setAdListener(AdListener adListener) {
        AdManager.getInstance().setAdListener(adListener);
    }

    /**
     * These setters only store values in static fields, with nothing else done at call time except
     * in setDebugMode and setChildDirected.
     */
    public static void setCacheSize(int cacheSize) {
        AdConstants.cacheSize = cacheSize;
    }

    public static void setAppId(String appId) {
        AdConstants.appId = appId;
    }

    public static void setAppKey(String appKey) {
        AdConstants.appKey = appKey;
    }

    /**
     * checkSdkVersions reads this during initAds, so setting it after init does not start the
     * checks.
     */
    public static void setVersionCheckEnabled(boolean versionCheckEnabled) {
        AdConstants.versionCheckEnabled = versionCheckEnabled;
    }

    public static void setNetworkTimeout(int timeout) {
        PrivacyState.networkTimeout = timeout;
    }

    /**
     * Sets AdConstants.switchInEnabled, one of the three conditions onResume needs before it shows
     * the switch-in interstitial.
     */
    public static void setLoadTimeout(boolean switchInEnabled) {
        AdConstants.switchInEnabled = switchInEnabled;
    }

    public static void setChannel(String channel) {
        AdConstants.channel = channel;
    }

    public static void setMode(int mode) {
        AdConstants.mode = mode;
    }

    public static void setAutoLoad(boolean isAutoLoad) {
        AdConstants.autoLoad = isAutoLoad;
    }

    public static void setDebugMode(boolean debugMode) {
        AdConstants.debugMode = debugMode;
        // The Logger debug output is switched at once, not only stored.
        Logger.setDebug(debugMode);
    }

    public static void setCoppaEnabled(boolean coppaEnabled) {
        AdConstants.coppaEnabled = coppaEnabled;
    }

    public static void setChildDirected(boolean childDirected) {
        AdConstants.childDirected = childDirected;
        // Unlike the other setters, this one also saves the value in PluginStorage under
        // "isChildDirected".
        PluginStorage.putBoolean("isChildDirected", childDirected);
    }

    public static int getPlacementPriority(String placementName) {
        return AdConfig.getInstance().getPlacementPriority(placementName);
    }

    public static void flushAds() {
        AdManager.getInstance().flushAds();
    }

    /**
     * Checks run only when versionCheckEnabled is set and they have not run yet. The flag is set
     * before any check, so a throw partway through (caught in initAds) does not repeat them on a
     * later init. Each block runs only for a platform AdPlatformChecker reports as enabled and
     * hands a detected and an expected version string to AdManager.
     */
    private static void checkSdkVersions() {
        if (AdConstants.versionCheckEnabled && !sdkVersionsChecked) {
            sdkVersionsChecked = true;

            // facebook, version read from the SDK's BuildConfig class by name
            if (AdPlatformChecker.isEnabled("facebook")) {
                // The version is found by class and field name, so the SDK is not referenced
                // directly here.
                AdManager.checkVersionByClass("com.facebook.ads.BuildConfig", "VERSION_NAME", "5.1.2", "facebook");
            }

            // unity, version read from the SDK's BuildConfig class by name
            if (AdPlatformChecker.isEnabled("unityads")) {
                AdManager.checkVersionByClass("com.unity3d.ads.BuildConfig", "VERSION_NAME", "3.0.0", "unityads");
            }

            // vungle
            if (AdPlatformChecker.isEnabled("vungle")) {
                AdManager.checkVersion("6.3.17", "6.3.17", "vungle");
                Logger.debug("平台：vungle 版本检测：版本是否一致...Version:" + "6.3.17" + " ---> " + "6.3.17");
            }

            // admob
            if (AdPlatformChecker.isEnabled("admob")) {
                // This version is read from the app's integer manifest meta-data under the given
                // key and turned into a string for the comparison.
                int admobVer = DeviceUtil.getMetaDataInt("com.google.android.gms.version");
                AdManager.checkVersion(String.valueOf(admobVer), "12451000", "admob");
                Logger.debug("平台：admob 版本检测：版本是否一致...Version:" + admobVer + " ---> " + "12451000");
            }

            // adcolony
            if (AdPlatformChecker.isEnabled("adcolony")) {
                String adcolonyVer = "3.3.5";
                AdManager.checkVersion(adcolonyVer, "3.3.5", "adcolony");
                Logger.debug("平台：adcolony 版本检测：版本是否一致...Version:" + adcolonyVer + " ---> " + "3.3.5");
            }

            // appnext
            if (AdPlatformChecker.isEnabled("appnext")) {
                String appnextVer = "2.4.3.472";
                AdManager.checkVersion(appnextVer, "2.4.3.472", "appnext");
                Logger.debug("平台：appnext 版本检测：版本是否一致...Version:" + appnextVer + " ---> " + "2.4.3.472");
            }

            // inmobi
            if (AdPlatformChecker.isEnabled("inmobi")) {
                // Here and in several blocks below, the detected version comes from the SDK's own
                // getter at runtime, not from a literal.
                String inmobiVer = InMobiSdk.getVersion();
                AdManager.checkVersion(inmobiVer, "7.2.6", "inmobi");
                Logger.debug("平台：inmobi 版本检测：版本是否一致...Version:" + inmobiVer + " ---> " + "7.2.6");
            }

            // InneractiveAdManager
            if (AdPlatformChecker.isEnabled("inneractive")) {
                String innerVer = InneractiveAdManager.getVersion();
                AdManager.checkVersion(innerVer, "7.2.1", "inneractive");
                Logger.debug("平台：inneractive 版本检测：版本是否一致...Version:" + innerVer + " ---> " + "7.2.1");
            }

            // ironSource
            if (AdPlatformChecker.isEnabled("ironsrc")) {
                String ironsrcVer = IronSourceUtils.getSDKVersion();
                AdManager.checkVersion(ironsrcVer, "6.8.0.1", "ironsrc");
                Logger.debug("平台：ironsrc 版本检测：版本是否一致...Version:" + ironsrcVer + " ---> " + "6.8.0.1");
            }

            // mobvista
            if (AdPlatformChecker.isEnabled("mobvista")) {
                String mobvistaVer = "8.13.0";
                AdManager.checkVersion(mobvistaVer, "8.13.0", "mobvista");
                Logger.debug("平台：mobvista 版本检测：版本是否一致...Version:" + mobvistaVer + " ---> " + "8.13.0");
            }

            // tapjoy
            if (AdPlatformChecker.isEnabled("tapjoy")) {
                String tapjoyVer = Tapjoy.getVersion();
                AdManager.checkVersion(tapjoyVer, "12.2.0", "tapjoy");
                Logger.debug("平台：tapjoy 版本检测：版本是否一致...Version:" + tapjoyVer + " ---> " + "12.2.0");
            }

            // chartboost
            if (AdPlatformChecker.isEnabled("chartboost")) {
                String chartboostVer = Chartboost.getSDKVersion();
                AdManager.checkVersion(chartboostVer, "7.2.0", "chartboost");
                Logger.debug("平台：chartboost 版本检测：版本是否一致...Version:" + chartboostVer + " ---> " + "7.2.0");
            }
        }
    }

    public static void setMediationName(@NonNull String name) {
        MediationInfo.name = name;
    }

    public static void setMediationVersion(@NonNull String version) {
        MediationInfo.version = version;
    }

    /**
     * Reloads only the facebook and fbidding entries in the configured banner list. An entry for
     * which findAdapter returns null is skipped. Exceptions, including a failed cast, are printed
     * and swallowed, which ends the loop early.
     */
    public static void refreshFacebookBanners() {
        try {
            // facebook
            if (AdPlatformChecker.isEnabled("facebook")) {
                ArrayList<AdData> bannerAdList = AdConfig.getInstance().adsByType.get(AdType.TYPE_BANNER_HASH);
                if (null != bannerAdList) {
                    for (AdData adData : bannerAdList) {
                        if ("facebook".equals(adData.name)) {
                            // The cast expects findAdapter to return a BannerFacebookAdapter for a
                            // facebook entry; any other type throws ClassCastException, which is
                            // caught below.
                            BannerFacebookAdapter adapter = (BannerFacebookAdapter) AdManager.getInstance().findAdapter(adData);
                            if (null != adapter) {
                                adapter.reload();
                            }
                        } else if ("fbidding".equals(adData.name)) {
                            FbiddingAdapter adapter = (FbiddingAdapter) AdManager.getInstance().findAdapter(adData);
                            if (null != adapter) {
                                adapter.reload();
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
