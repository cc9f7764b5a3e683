/*
 * Adapts Chartboost's default-location interstitial to the library's interstitial interface as a
 * single shared instance, which the delegate updates through getInstance. load reports the request
 * and calls isReady, which refreshes the inherited ready flag from the SDK and asks it to cache
 * when nothing is stored. show plays the ad only while that flag is set.
 */
package com.prirara.lib.nads.chartboost;

import com.chartboost.sdk.CBLocation;
import com.chartboost.sdk.Chartboost;
import com.prirara.lib.util.Logger;
import com.prirara.lib.nads.adapter.InterstitialAdBase;

/**
 * 插页
 */
public class ChartboostInterstitialAd extends InterstitialAdBase {

    private static final ChartboostInterstitialAd instance = new ChartboostInterstitialAd();
    private final String label = "ChartBoost interstitial";

    public static ChartboostInterstitialAd getInstance() {
        return instance;
    }

    public ChartboostInterstitialAd() {
    }

    @Override
    public void load() {
        // The return value is ignored; isReady is called for its side effect of starting a cache.
        callback.onRequest(ad);
        isReady();
    }

    @Override
    public void show(String location) {
        if (Logger.isEnabled()) {
            Logger.debug(label + " show , isReady:" + ready);
        }
        try {
            if (ready) {
                if (Chartboost.hasInterstitial(CBLocation.LOCATION_DEFAULT)) {
                    Chartboost.showInterstitial(CBLocation.LOCATION_DEFAULT);
                }
                // Cleared even when the SDK had no interstitial, so a second show does nothing
                // until a cache succeeds or isReady runs again.
                ready = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            ready = false;
            callback.onError(ad, label + " show error", e);
        }
    }

    @Override
    public boolean isReady() {
        if (!ChartboostHelper.isInitialized) {
            if (Logger.isEnabled()) {
                Logger.debug(label + " unInit");
            }
            // Before initialization, ready is left untouched and no cache is requested.
            return false;
        }
        try {
            ready = Chartboost.hasInterstitial(CBLocation.LOCATION_DEFAULT);
            if (Logger.isEnabled()) {
                Logger.debug(label + " isReady:" + ready);
            }
            if (!ready) {
                Chartboost.cacheInterstitial(CBLocation.LOCATION_DEFAULT);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ready = false;
            callback.onError(ad, label + " start load error", e);
        }
        return ready;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }


    @Override
    public String getPlatform() {
        return "chartboost";
    }
}
