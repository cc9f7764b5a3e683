/*
 * Adapts Chartboost's default-location rewarded video in the same way as the interstitial adapter.
 * One shared instance is updated by the delegate, isReady syncs the inherited ready flag with the
 * SDK and requests a cache when empty, and show plays only while that flag is set.
 */
package com.prirara.lib.nads.chartboost;

import com.chartboost.sdk.CBLocation;
import com.chartboost.sdk.Chartboost;
import com.prirara.lib.util.Logger;
import com.prirara.lib.nads.adapter.BaseRewardedVideo;

/**
 * 视频
 */
public class ChartboostRewardedAd extends BaseRewardedVideo {

    private static final ChartboostRewardedAd instance = new ChartboostRewardedAd();
    private final String label = "ChartBoost video";

    public static ChartboostRewardedAd getInstance() {
        return instance;
    }

    public ChartboostRewardedAd() {
    }

    @Override
    public void load() {
        // Sends onRequest, then uses isReady to start caching; readiness is later reported by
        // didCacheRewardedVideo.
        callback.onRequest(ad);
        isReady();
    }

    @Override
    public boolean isReady() {
        if (!ChartboostHelper.isInitialized) {
            if (Logger.isEnabled()) {
                Logger.debug(label + " unInit");
            }
            return false;
        }
        try {
            ready = Chartboost.hasRewardedVideo(CBLocation.LOCATION_DEFAULT);
            if (Logger.isEnabled()) {
                Logger.debug(label + " isReady:" + ready);
            }
            if (!ready) {
                Chartboost.cacheRewardedVideo(CBLocation.LOCATION_DEFAULT);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ready = false;
            // A thrown SDK error clears the flag and reports onError, and then false is returned.
            callback.onError(ad, label + " start load error", e);
        }
        return ready;
    }

    @Override
    public void show(String location) {
        if (Logger.isEnabled()) {
            Logger.debug(label + " showVideo:" + ready);
        }
        try {
            if (ready) {
                // Unlike the interstitial, no hasRewardedVideo check is made here; the ready flag
                // alone decides.
                Chartboost.showRewardedVideo(CBLocation.LOCATION_DEFAULT);
                ready = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            ready = false;
            callback.onError(ad, label + " show error", e);
        }
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    @Override
    public String getPlatform() {
        return "chartboost";
    }
}
