/*
 * Wraps an Appnext RewardedVideo as a rewarded adapter. load lazily builds the SDK object from the
 * current activity and the config's ad id, and wires one AppnextRewardedListener to all six SDK
 * callbacks. It then reports the request and starts loading. show, isReady and destroy act on that
 * same object, and destroy clears it so the next load builds a new one.
 */
package com.prirara.lib.nads.appnext;

import android.app.Activity;

import com.appnext.ads.fullscreen.RewardedVideo;
import com.prirara.lib.util.Logger;
import com.prirara.lib.ads.model.AdBase;
import com.prirara.lib.nads.adapter.BaseRewardedVideo;
import com.prirara.lib.plugin.ActivityHolder;

public class AppnextRewardedAd extends BaseRewardedVideo {

    /**
     * Created on the first load that finds an activity, and reused by later loads until destroy
     * sets it back to null.
     */
    private RewardedVideo ad;

    public AppnextRewardedAd() {
    }

    @Override
    public void load() {
        Activity activity = ActivityHolder.activity;

        try {
            if (ad == null && activity != null) {
                ad = new RewardedVideo(activity, getAdData().adId);

                AppnextEventListener listener = createListener();
                ad.setOnAdLoadedCallback(listener);
                ad.setOnAdOpenedCallback(listener);
                ad.setOnAdClickedCallback(listener);
                ad.setOnAdClosedCallback(listener);
                ad.setOnAdErrorCallback(listener);
                ad.setOnVideoEndedCallback(listener);
            }
        } catch (Exception e) {
            Logger.error("initAd error", e);
        }

        callback.onRequest(getAdData());
        ad.loadAd();
    }

    /**
     * Returns a fresh listener bound to this adapter; load calls it once for each SDK object it
     * builds.
     */
    public AppnextEventListener createListener() {
        return new AppnextRewardedListener(this);
    }

    @Override
    public void show(String location) {
        try {
            if (ad != null) {
                // Records the show location on the shared ad config, which the listener passes
                // back in every callback.
                getAdData().page = location;
                ad.showAd();
            }
        } catch (Exception e) {
            Logger.error("show error", e);
        }
    }

    @Override
    public void destroy() {
        try {
            if (ad != null) {
                ad.destroy();
                ad = null;
            }
        } catch (Exception e) {
            Logger.error("destroy error", e);
        }
    }

    @Override
    public boolean isReady() {
        try {
            if (ad != null) {
                return ad.isAdLoaded();
            }
        } catch (Exception e) {
            Logger.error("ready error", e);
        }

        return false;
    }

    @Override
    public String getPlatform() {
        return "appnext";
    }

}
