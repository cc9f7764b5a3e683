/* Stand-in for the Chartboost SDK 7.x: Chartboost, the static SDK entry point. Once started
 * with an app id and signature it answers didInitialize; a cache request after the start answers
 * didCacheX (before the start: didFailToLoadX with SESSION_NOT_STARTED); a show of a cached
 * location answers display, (reward,) close and dismiss (uncached: NO_AD_FOUND). All answers go
 * to the delegate set at the time they are delivered. No network is used and nothing is drawn. */
package com.chartboost.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.chartboost.sdk.Model.CBError;

import java.util.HashSet;
import java.util.Set;

public class Chartboost {

    /**
     * Every completed rewarded video pays this fixed amount here; in the Chartboost SDK the amount
     * is set in the app's settings on the Chartboost dashboard.
     */
    private static final int REWARD = 1;

    private static boolean started;
    private static ChartboostDelegate delegate;
    private static final Set<String> cachedInterstitials = new HashSet<>();
    private static final Set<String> cachedRewardedVideos = new HashSet<>();

    private Chartboost() {
    }

    public static String getSDKVersion() {
        // A fixed text in this stub; the Chartboost SDK gives the version of the SDK that is
        // actually linked.
        return "7.2.0";
    }

    public static void startWithAppId(Activity activity, String appId, String appSignature) {
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appSignature)) {
            return;
        }
        started = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (delegate != null) {
                delegate.didInitialize();
            }
        });
    }

    public static void setDelegate(ChartboostDelegate chartboostDelegate) {
        delegate = chartboostDelegate;
    }

    // The lifecycle calls have nothing to do in this stand-in: it shows no screens.
    public static void onCreate(Activity activity) {
    }

    public static void onStart(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }

    public static void cacheInterstitial(final String location) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!started) {
                if (delegate != null) {
                    delegate.didFailToLoadInterstitial(location, CBError.CBImpressionError.SESSION_NOT_STARTED);
                }
                return;
            }
            if (delegate != null && !delegate.shouldRequestInterstitial(location)) {
                return;
            }
            cachedInterstitials.add(location);
            if (delegate != null) {
                delegate.didCacheInterstitial(location);
            }
        });
    }

    public static boolean hasInterstitial(String location) {
        return cachedInterstitials.contains(location);
    }

    public static void showInterstitial(final String location) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!cachedInterstitials.contains(location)) {
                if (delegate != null) {
                    delegate.didFailToLoadInterstitial(location, CBError.CBImpressionError.NO_AD_FOUND);
                }
                return;
            }
            if (delegate != null && !delegate.shouldDisplayInterstitial(location)) {
                return;
            }
            cachedInterstitials.remove(location);
            if (delegate != null) {
                delegate.willDisplayInterstitial(location);
                delegate.didDisplayInterstitial(location);
                delegate.didCloseInterstitial(location);
                delegate.didDismissInterstitial(location);
            }
        });
    }

    public static void cacheRewardedVideo(final String location) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!started) {
                if (delegate != null) {
                    delegate.didFailToLoadRewardedVideo(location, CBError.CBImpressionError.SESSION_NOT_STARTED);
                }
                return;
            }
            cachedRewardedVideos.add(location);
            if (delegate != null) {
                delegate.didCacheRewardedVideo(location);
            }
        });
    }

    public static boolean hasRewardedVideo(String location) {
        return cachedRewardedVideos.contains(location);
    }

    public static void showRewardedVideo(final String location) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!cachedRewardedVideos.contains(location)) {
                if (delegate != null) {
                    delegate.didFailToLoadRewardedVideo(location, CBError.CBImpressionError.NO_AD_FOUND);
                }
                return;
            }
            if (delegate != null && !delegate.shouldDisplayRewardedVideo(location)) {
                return;
            }
            cachedRewardedVideos.remove(location);
            if (delegate != null) {
                delegate.willDisplayVideo(location);
                delegate.didDisplayRewardedVideo(location);
                delegate.didCompleteRewardedVideo(location, REWARD);
                delegate.didCloseRewardedVideo(location);
                delegate.didDismissRewardedVideo(location);
            }
        });
    }
}
