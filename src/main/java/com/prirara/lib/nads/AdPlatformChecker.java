/*
 * Answers whether an ad platform or helper module can be used, by checking whether one class of it
 * can be loaded, and caches each answer in a static three-state int. isEnabled first reads the
 * comma-separated LOAD_ADS_PLATFORM value through AdManager into configuredPlatforms, then
 * switches on the requested key. For third-party keys, the class lookup runs only when the key's
 * group name is in that list or the list is null or empty; otherwise the status is fixed at -1.
 * The three internal module keys always go straight to the class lookup. All state is static and
 * shared by every caller, and the shown code never sets a status back to 0.
 */
package com.prirara.lib.nads;

import android.text.TextUtils;

import com.prirara.lib.util.Logger;
import com.prirara.lib.plugin.ActivityHolder;

import java.util.ArrayList;

/**
 * 广告平台是否存在检测类
 * <p>
 * 状态值：0 未检测，1 存在，-1 不存在或无需检测
 */

public class AdPlatformChecker {

    /**
     * Raw LOAD_ADS_PLATFORM value from the last isEnabled call. It is overwritten on every call,
     * even with null, so the "list is empty" test in the switch reflects the latest read.
     */
    private static String platformList;

    /**
     * String hash of the same "fineadboost" key that the first switch case matches, computed once
     * when the class loads.
     */
    public static final int fineAdBoostHash = "fineadboost".hashCode();
    /**
     * Status fields use 0 for unchecked, 1 for present and -1 for absent or not to be checked;
     * each is written at most once in the shown code, when it is still 0.
     */
    private static int fineTaskStatus;
    private static int fineDataStatus;
    private static int adboostStatus;
    /**
     * Parsed entries of platformList, in config order and with duplicates kept. It is cleared and
     * refilled only when a non-empty value is read. An empty or missing value leaves the old
     * entries in place, but the switch then passes its gate through the empty-list test anyway.
     */
    public static ArrayList<String> configuredPlatforms = new ArrayList<>();
    private static int chartboostStatus;
    private static int mobvistaStatus;
    private static int appnextStatus;
    private static int unityAdsStatus;
    private static int tapjoyStatus;
    private static int inMobiStatus;
    private static int vungleStatus;
    /**
     * Unlike the other status fields this one is public, so code outside the class can read it or
     * write it directly, bypassing the caching in isEnabled.
     */
    public static int inneractiveStatus;
    private static int admobStatus;
    private static int facebookStatus;
    private static int adcolonyStatus;
    private static int ironSourceStatus;
    private static int upltvStatus;

    /**
     * Returns true only when the key's status is 1. Unknown keys fall out of the switch and return
     * false without touching any status. A null key makes the switch throw, and the catch logs it
     * and returns false.
     */
    public static boolean isEnabled(String adPlatform) {
        try {
            // Runs before the config lookup on every call, so getConfigValue is not reached before
            // AdManager has been initialised.
            AdManager.init();
            // The config is reread on every call, even when the requested status is already
            // cached. A new value can change the list, but it never changes a status that is
            // already 1 or -1.
            platformList = AdManager.getConfigValue(ActivityHolder.context, "LOAD_ADS_PLATFORM");
            // The isEmpty test already covers null, so both checks pass only for a value with at
            // least one character.
            if (platformList != null && !TextUtils.isEmpty(platformList)) {
                // Plain split with no trimming, so entries must match the case keys exactly. For
                // "admob, vungle" the second entry is " vungle", which does not match "vungle".
                String[] split = platformList.split(",");
                if (split != null) {
                    // Clearing before refilling keeps the list equal to the latest config value
                    // instead of adding to entries from earlier calls.
                    if (!configuredPlatforms.isEmpty()) {
                        configuredPlatforms.clear();
                    }
                    for (String s : split) {
                        configuredPlatforms.add(s);
                    }
                }
            }
        } catch (Exception e) {
            // A failure while reading or parsing is only logged. The switch still runs on whatever
            // platformList and configuredPlatforms hold at that point.
            Logger.error(e);
        }

        try {
            // Each branch returns, so no case falls through into the next one; only keys missing
            // from every case reach the final return false.
            switch (adPlatform) {
                // The three internal module keys (fineadboost, fine_task, fine_data) do not
                // consult configuredPlatforms at all. A class that can be loaded is enough to
                // enable them whatever LOAD_ADS_PLATFORM says.
                case "fineadboost":
                    if (adboostStatus == 0) {

                        if (Logger.isDebugEnabled()) Logger.debug("AndroidManifest.xml There is no need to detect that the list is not configured in the file: fineadboost Start reflection detection.....");

                        // Repeats the outer test inside the same single-threaded path. The result
                        // only changes if another thread has written the field between the two
                        // reads.
                        if (adboostStatus == 0) {
                            adboostStatus = classExists("com.prirara.lib.adboost.SelfAgent") ? 1 : -1;
                        }
                        // After the lookup the status is 1 or -1, so later calls take the else
                        // branch and skip reflection entirely.
                        return adboostStatus == 1;
                    } else {
                        return adboostStatus == 1;
                    }
                case "fine_task":
                    if (fineTaskStatus == 0) {

                        if (Logger.isDebugEnabled()) Logger.debug("AndroidManifest.xml There is no need to detect that the list is not configured in the file: fine_task Start reflection detection.....");

                        if (fineTaskStatus == 0) {
                            fineTaskStatus = classExists("com.prirara.lib.task.TaskAgent") ? 1 : -1;
                        }
                        return fineTaskStatus == 1;
                    } else {
                        return fineTaskStatus == 1;
                    }
                case "fine_data":
                    if (fineDataStatus == 0) {

                        if (Logger.isDebugEnabled()) Logger.debug("AndroidManifest.xml There is no need to detect that the list is not configured in the file: fine_data Start reflection detection.....");

                        if (fineDataStatus == 0) {
                            fineDataStatus = classExists("com.prirara.lib.data.DataAgent") ? 1 : -1;
                        }
                        return fineDataStatus == 1;
                    } else {
                        return fineDataStatus == 1;
                    }
                // "admob" and "adnative" share admobStatus, so the first of the two keys to be
                // checked decides the cached answer for both.
                case "admob":
                case "adnative":
                    if (admobStatus == 0) {
                        // Gate for third-party keys: reflect when the group name is listed or when
                        // nothing is configured. Example: with LOAD_ADS_PLATFORM = "vungle",
                        // isEnabled("admob") finds no "admob" entry in a non-empty list, so it
                        // goes to the else branch and returns false.
                        if (configuredPlatforms.contains("admob") || (platformList == null || platformList.equals(""))) {

                            if (Logger.isDebugEnabled()) Logger.debug("AndroidManifest.xml There is no need to detect that the list is not configured in the file: admob(adnative)  Start reflection detection.....");

                            if (admobStatus == 0) {
                                // The loaded class only proves the SDK is on the classpath. No
                                // initialisation or ad loading is attempted here.
                                admobStatus = classExists("com.google.android.gms.ads.AdActivity") ? 1 : -1;
                            }
                            return admobStatus == 1;
                        } else {

                            if (Logger.isDebugEnabled()) Logger.debug("AndroidManifest.xml There is no configuration required to detect the list in the file: admob(adnative)  No reflection detection is required.....");

                            // Pins the status to -1 without reflection, so this key stays disabled
                            // for the rest of the process, even if a later config value lists it.
                            admobStatus = -1;
                            return admobStatus == 1;
                        }
                    } else {
                        // Reached for any status other than 0, whether it was set by a class
                        // lookup or by the config gate.
                        return admobStatus == 1;
                    }
                // All three keys share facebookStatus and are gated by the single group name
                // "facebook", so listing "fbnative" in the config does not enable them.
                case "facebook":
                case "fbnative":
                case "fbidding":
                    if (facebookStatus == 0) {
                        if (configuredPlatforms.contains("facebook") || (platformList == null || platformList.equals(""))) {

                            if (Logger.isDebugEnabled()) Logger.debug("AndroidManifest.xml There is no need to detect that the list is not configured in the file: facebook(fbnative)  Start reflection detection.....");

                            if (facebookStatus == 0) {
                                facebookStatus = classExists("com.facebook.ads.Ad") ? 1 : -1;
                            }
                            return facebookStatus == 1;
                        } else {

                            if (Logger.isDebugEnabled()) Logger.debug("AndroidManifest.xml There is no configuration required to detect the list in the file: facebook(fbnative)  No reflection detection is required.....");

                            facebookStatus = -1;
                            return facebookStatus == 1;
                        }
                    } else {
                        return facebookStatus == 1;
                    }
                // "nvungle" is gated by the "vungle" entry, not by its own name, and shares
                // vungleStatus with "vungle".
                case "vungle":
                case "nvungle":
                    if (vungleStatus == 0) {
                        if (configuredPlatforms.contains("vungle") || (platformList == null || platformList.equals(""))) {

                            if (Logger.isDebugEnabled()) Logger.debug("AndroidManifest.xml There is no need to detect that the list is not configured in the file: vungle(nvungle) Start reflection detection.....");

                            if (vungleStatus == 0) {
                                vungleStatus = classExists("com.vungle.warren.Vungle") ? 1 : -1;
                            }
                            return vungleStatus == 1;
                        } else {

                            if (Logger.isDebugEnabled()) Logger.debug("AndroidManifest.xml There is no configuration required to detect the list in the file: vungle(nvungle) No reflection detection is required.....");

                            vungleStatus = -1;
                            return vungleStatus == 1;
                        }
                    } else {
                        return vungleStatus == 1;
                    }
                // Same gate and cache pattern as above, keyed by "unityads" both in the config
                // list and in the switch.
                case "unityads":
                    if (unityAdsStatus == 0) {
                        if (configuredPlatforms.contains("unityads") || (platformList == null || platformList.equals(""))) {

                            if (Logger.isDebugEnabled()) Logger.debug("AndroidManifest.xml There is no need to detect that the list is not configured in the file: unityads Start reflection detection.....");

                            if (unityAdsStatus == 0) {
                                unityAdsStatus = classExists("com.unity3d.ads.UnityAds") ? 1 : -1;
                            }
                            return unityAdsStatus == 1;
                        } else {

                            if (Logger.isDebugEnabled()) Logger.debug("AndroidManifest.xml There is no configuration required to detect the list in the file: unityads No reflection detection is required.....");

                            unityAdsStatus = -1;
                            return unityAdsStatus == 1;
                        }
                    } else {
                        return unityAdsStatus == 1;
                    }
                // Checked through the interstitial class, with appnextStatus as the cache.
                case "appnext":
                    if (appnextStatus == 0) {
                        if (configuredPlatforms.contains("appnext") || (platformList == null || platformList.equals(""))) {

                            if (Logger.isDebugEnabled()) Logger.debug("AndroidManifest.xml There is no need to detect that the list is not configured in the file: appnext Start reflection detection.....");

                            if (appnextStatus == 0) {
                                appnextStatus = classExists("com.appnext.ads.interstitial.Interstitial") ? 1 : -1;
                            }
                            return appnextStatus == 1;
                        } else {

                            if (Logger.isDebugEnabled()) Logger.debug("AndroidManifest.xml There is no configuration required to detect the list in the file: appnext No reflection detection is required.....");

                            appnextStatus = -1;
                            return appnextStatus == 1;
                        }
                    } else {
                        return appnextStatus == 1;
                    }
                // Gated by its own "annative" config entry, and checked through a different class
                // than the "appnext" case above.
                case "annative":
                    if (appnextStatus == 0) {
                        if (configuredPlatforms.contains("annative") || (platformList == null || platformList.equals(""))) {

                            if (Logger.isDebugEnabled()) Logger.debug("AndroidManifest.xml There is no need to detect that the list is not configured in the file: annative Start reflection detection.....");

                            if (appnextStatus == 0) {
                                appnextStatus = classExists("com.appnext.appnextsdk.API.AppnextAPI") ? 1 : -1;
                            }
                            return appnextStatus == 1;
                        } else {

                            if (Logger.isDebugEnabled()) Logger.debug("AndroidManifest.xml There is no configuration required to detect the list in the file: annative No reflection detection is required.....");

                            appnextStatus = -1;
                            return appnextStatus == 1;
                        }
                    } else {
                        return appnextStatus == 1;
                    }
                // Same gate and cache pattern, keyed by "adcolony".
                case "adcolony":
                    if (adcolonyStatus == 0) {
                        if (configuredPlatforms.contains("adcolony") || (platformList == null || platformList.equals(""))) {

                            if (Logger.isDebugEnabled()) Logger.debug("AndroidManifest.xml There is no need to detect that the list is not configured in the file: adcolony Start reflection detection.....");

                            if (adcolonyStatus == 0) {
                                adcolonyStatus = classExists("com.adcolony.sdk.AdColony") ? 1 : -1;
                            }
                            return adcolonyStatus == 1;
                        } else {

                            if (Logger.isDebugEnabled()) Logger.debug("AndroidManifest.xml There is no configuration required to detect the list in the file: adcolony No reflection detection is required.....");

                            adcolonyStatus = -1;
                            return adcolonyStatus == 1;
                        }
                    } else {
                        return adcolonyStatus == 1;
                    }
                // Config and switch key are both "ironsrc"; the class looked up is a model class
                // from the mediation SDK package.
                case "ironsrc":
                    if (ironSourceStatus == 0) {
                        if (configuredPlatforms.contains("ironsrc") || (platformList == null || platformList.equals(""))) {

                            if (Logger.isDebugEnabled()) Logger.debug("AndroidManifest.xml There is no need to detect that the list is not configured in the file: ironsrc Start reflection detection.....");

                            if (ironSourceStatus == 0) {
                                ironSourceStatus = classExists("com.ironsource.mediationsdk.model.Placement") ? 1 : -1;
                            }
                            return ironSourceStatus == 1;
                        } else {

                            if (Logger.isDebugEnabled()) Logger.debug("AndroidManifest.xml There is no configuration required to detect the list in the file: ironsrc No reflection detection is required.....");

                            ironSourceStatus = -1;
                            return ironSourceStatus == 1;
                        }
                    } else {
                        return ironSourceStatus == 1;
                    }
                // The key is "mobvista", while the class looked up belongs to a differently named
                // SDK package; the config list must still contain "mobvista".
                case "mobvista":
                    if (mobvistaStatus == 0) {
                        if (configuredPlatforms.contains("mobvista") || (platformList == null || platformList.equals(""))) {

                            if (Logger.isDebugEnabled()) Logger.debug("AndroidManifest.xml There is no need to detect that the list is not configured in the file: mobvista Start reflection detection.....");

                            if (mobvistaStatus == 0) {
                                mobvistaStatus = classExists("com.mintegral.msdk.MIntegralConstans") ? 1 : -1;
                            }
                            return mobvistaStatus == 1;
                        } else {

                            if (Logger.isDebugEnabled()) Logger.debug("AndroidManifest.xml There is no configuration required to detect the list in the file: mobvista No reflection detection is required.....");

                            mobvistaStatus = -1;
                            return mobvistaStatus == 1;
                        }
                    } else {
                        return mobvistaStatus == 1;
                    }
                // Same gate and cache pattern, keyed by "tapjoy".
                case "tapjoy":
                    if (tapjoyStatus == 0) {
                        if (configuredPlatforms.contains("tapjoy") || (platformList == null || platformList.equals(""))) {

                            if (Logger.isDebugEnabled()) Logger.debug("AndroidManifest.xml There is no need to detect that the list is not configured in the file: tapjoy Start reflection detection.....");

                            if (tapjoyStatus == 0) {
                                tapjoyStatus = classExists("com.tapjoy.Tapjoy") ? 1 : -1;
                            }
                            return tapjoyStatus == 1;
                        } else {

                            if (Logger.isDebugEnabled()) Logger.debug("AndroidManifest.xml There is no configuration required to detect the list in the file: tapjoy No reflection detection is required.....");

                            tapjoyStatus = -1;
                            return tapjoyStatus == 1;
                        }
                    } else {
                        return tapjoyStatus == 1;
                    }
                // The result is stored in the public inneractiveStatus, so other code can read it
                // without calling isEnabled.
                case "inneractive":
                    if (inneractiveStatus == 0) {
                        if (configuredPlatforms.contains("inneractive") || (platformList == null || platformList.equals(""))) {

                            if (Logger.isDebugEnabled()) Logger.debug("AndroidManifest.xml There is no need to detect that the list is not configured in the file: inneractive Start reflection detection.....");

                            if (inneractiveStatus == 0) {
                                inneractiveStatus = classExists("com.fyber.inneractive.sdk.external.InneractiveAdSpotManager") ? 1 : -1;
                            }
                            return inneractiveStatus == 1;
                        } else {

                            if (Logger.isDebugEnabled()) Logger.debug("AndroidManifest.xml There is no configuration required to detect the list in the file: inneractive No reflection detection is required.....");

                            inneractiveStatus = -1;
                            return inneractiveStatus == 1;
                        }
                    } else {
                        return inneractiveStatus == 1;
                    }
                // Same gate and cache pattern, keyed by "chartboost".
                case "chartboost":
                    if (chartboostStatus == 0) {
                        if (configuredPlatforms.contains("chartboost") || (platformList == null || platformList.equals(""))) {

                            if (Logger.isDebugEnabled()) Logger.debug("AndroidManifest.xml There is no need to detect that the list is not configured in the file: chartboost Start reflection detection.....");

                            if (chartboostStatus == 0) {
                                chartboostStatus = classExists("com.chartboost.sdk.Chartboost") ? 1 : -1;
                            }
                            return chartboostStatus == 1;
                        } else {

                            if (Logger.isDebugEnabled()) Logger.debug("AndroidManifest.xml There is no configuration required to detect the list in the file: chartboost No reflection detection is required.....");

                            chartboostStatus = -1;
                            return chartboostStatus == 1;
                        }
                    } else {
                        return chartboostStatus == 1;
                    }
                // Same gate and cache pattern, keyed by "inmobi" and stored in inMobiStatus.
                case "inmobi":
                    if (inMobiStatus == 0) {
                        if (configuredPlatforms.contains("inmobi") || (platformList == null || platformList.equals(""))) {

                            if (Logger.isDebugEnabled()) Logger.debug("AndroidManifest.xml There is no need to detect that the list is not configured in the file: inmobi Start reflection detection.....");

                            if (inMobiStatus == 0) {
                                inMobiStatus = classExists("com.inmobi.sdk.InMobiSdk") ? 1 : -1;
                            }
                            return inMobiStatus == 1;
                        } else {

                            if (Logger.isDebugEnabled()) Logger.debug("AndroidManifest.xml There is no configuration required to detect the list in the file: inmobi No reflection detection is required.....");

                            inMobiStatus = -1;
                            return inMobiStatus == 1;
                        }
                    } else {
                        return inMobiStatus == 1;
                    }
                // Same gate and cache pattern, keyed by "upltv".
                case "upltv":
                    if (upltvStatus == 0) {
                        if (configuredPlatforms.contains("upltv") || (platformList == null || platformList.equals(""))) {

                            if (Logger.isDebugEnabled()) Logger.debug("AndroidManifest.xml There is no need to detect that the list is not configured in the file: upltv Start reflection detection.....");

                            if (upltvStatus == 0) {
                                upltvStatus = classExists("com.up.ads.UPAdsSdk") ? 1 : -1;
                            }
                            return upltvStatus == 1;
                        } else {

                            if (Logger.isDebugEnabled()) Logger.debug("AndroidManifest.xml There is no configuration required to detect the list in the file: upltv No reflection detection is required.....");

                            upltvStatus = -1;
                            return upltvStatus == 1;
                        }
                    } else {
                        return upltvStatus == 1;
                    }
            }
        } catch (Exception e) {
            // Logs the exception, then falls through to return false; the status being checked
            // stays as it was, so the next call tries again.
            Logger.error(e);
        }
        // Reached for unknown keys and after a caught exception; neither case writes any status
        // field.
        return false;
    }

    /**
     * 判断 class 是否存在
     */
    private static boolean classExists(String className) {
        // Class.forName with only a name also initialises the class it finds, so any static setup
        // in the looked-up SDK class runs here on the first successful check.
        try {
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e1) {
            return false;
        }
    }
}
