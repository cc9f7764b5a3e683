/*
 * Holds the Chartboost setup shared by both adapters and the delegate. init reads the app id and
 * signature from the application's manifest meta-data. When both are present and the platform is
 * enabled, it starts the SDK, installs the delegate and asks the SDK to cache one interstitial and
 * one rewarded video at the default location. The static isInitialized flag gates the adapters'
 * isReady, findAd maps a platform key and ad type to a config, and the lifecycle methods pass the
 * host activity's events to the SDK.
 */
package com.prirara.lib.nads.chartboost;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.chartboost.sdk.CBLocation;
import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;
import com.prirara.lib.util.Logger;
import com.prirara.lib.ads.model.AdBase;
import com.prirara.lib.nads.AdPlatformChecker;
import com.prirara.lib.nads.manager.AdConfig;
import com.prirara.lib.plugin.ActivityHolder;

public class ChartboostHelper {

    /**
     * Filled by init from manifest meta-data; set to null if the lookup throws.
     */
    private static String appId = "";
    private static String appSignature = "";
    public static boolean isInitialized = false;

    public static void init() {
        try {
            if (AdPlatformChecker.isEnabled("chartboost") && ActivityHolder.activity != null) {
                appId = getManifestInfo(ActivityHolder.activity, "ChartboostAppId");
                appSignature = getManifestInfo(ActivityHolder.activity, "ChartboostAppSignature");
                if (!TextUtils.isEmpty(appSignature) && !TextUtils.isEmpty(appId)) {
                    // Set before the SDK calls so the adapters can query it right away; if a later
                    // call throws, the flag stays true.
                    isInitialized = true;
                    logConfig("ChartboostAppId", appId);
                    logConfig("ChartboostAppSignature", appSignature);
                    Chartboost.startWithAppId(ActivityHolder.activity, appId, appSignature);
                    Chartboost.onCreate(ActivityHolder.activity);
                    if (Logger.isEnabled()) {
                        Logger.debug("ChartBoostSdk" + "init");
                    }
                    logInit("video", "ChartboostAppId");
                    logInit("interstitial", "ChartboostAppId");
                    // The delegate is installed before caching starts, so the cache results reach
                    // the adapters' callbacks.
                    Chartboost.setDelegate(createDelegate());
                    Chartboost.cacheInterstitial(CBLocation.LOCATION_DEFAULT);
                    Chartboost.cacheRewardedVideo(CBLocation.LOCATION_DEFAULT);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("ChartBoostSdk" + " init error:" + e.getMessage());
        }

    }

    private static void logInit(String type, String id) {
        if (Logger.isEnabled()) {
            Logger.logEvent("ChartBoostSdk", " init ", null, null,
                    null, type + " id:" + id);
        }
    }

    private static void logConfig(String key, String value) {
        if (Logger.isEnabled()) {
            Logger.logEvent("ChartBoostSdk", "setAdFixedConfig", null, null, null, "set chartBoost:" + key + "==>" + value);
        }
    }

    private static String getManifestInfo(Activity activity, String key) {
        try {
            String packageName = activity.getPackageName();
            // A missing key returns null. Missing meta-data throws inside the chain and also
            // yields null, which keeps init from starting the SDK.
            String string = activity.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA).metaData.getString(key);
            if (Logger.isEnabled()) {
                Logger.debug("ChartBoostSdk " + key + ":" + string);
            }
            return string;
        } catch (Exception e) {
            Logger.error("ChartBoostSdk" + " getManifestInfo:" + e.getMessage());
            return null;
        }
    }

    /**
     * Returns the enum name for the two Chartboost error types handled, or an empty string for
     * null or any other object.
     */
    public static String getErrorName(Object error) {
        String errorName = "";
        if (error != null) {
            if (error instanceof CBError.CBImpressionError) {
                errorName = ((CBError.CBImpressionError) error).name();
            } else if (error instanceof CBError.CBClickError) {
                errorName = ((CBError.CBClickError) error).name();
            }
        }
        return errorName;
    }

    private static ChartboostDelegate createDelegate() {
        return new ChartboostDelegateImpl();
    }

    static AdBase findAd(String key, String type) {

        if (!TextUtils.isEmpty(key)) {
            // The config map is keyed by the hash code of "chartboost" + key + type. For example,
            // findAd("chartboost", "video") looks up the hash of "chartboostchartboostvideo". An
            // empty or null key gives null.
            return AdConfig.getInstance().adMap.get(("chartboost" + key + type).hashCode());
        }
        return null;
    }

    public static void onResume(Activity activity) {
        Chartboost.onResume(activity);
    }

    public static void onPause(Activity activity) {
        Chartboost.onPause(activity);
    }

    public static void onStart(Activity activity) {
        Chartboost.onStart(activity);
    }

    public static void onStop(Activity activity) {
        Chartboost.onStop(activity);
    }

    public static void onDestroy(Activity activity) {
        Chartboost.onDestroy(activity);
    }
}
