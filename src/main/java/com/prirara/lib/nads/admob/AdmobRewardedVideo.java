/*
 * Drives the SDK's RewardedVideoAd instance for the shared rewarded-video base. load clears ready,
 * initializes MobileAds, gets the instance and attaches a RewardedVideoListener, then requests the
 * ad by unit id and reports onLoaded at once. Readiness is set later by ConfirmLoadedRunnable on
 * the UI thread, and isReady needs both a live instance and the ready flag. show clears ready in
 * every case, and the listener destroys and drops the instance when the video closes, so each show
 * needs a fresh load.
 */
package com.prirara.lib.nads.admob;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.prirara.lib.util.Logger;
import com.prirara.lib.nads.adapter.BaseRewardedVideo;
import com.prirara.lib.plugin.ActivityHolder;

public final class AdmobRewardedVideo extends BaseRewardedVideo {

    /**
     * 广告对象实例
     */
    RewardedVideoAd rewardedVideoAd;

    @Override
    public void load() {
        // Cleared first so isReady stays false until the new load is confirmed.
        ready = false;
        try {
            MobileAds.initialize(ActivityHolder.context);
            rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(ActivityHolder.context);
            rewardedVideoAd.setRewardedVideoAdListener(createListener());
        } catch (Exception e) {
            // A failed setup leaves no instance, so the request below is skipped and only this
            // onError is sent.
            rewardedVideoAd = null;
            loading = false;
            callback.onError(ad, "AdMobVideo initAd error", e);
        }

        try {
            if (rewardedVideoAd != null) {
                AdRequest adRequest = AdRequestFactory.getAdRequest();
                rewardedVideoAd.loadAd(ad.adId, adRequest);
                callback.onLoaded(ad);
            }
        } catch (Exception e) {
            Logger.error("loadAd error", e);
            loading = false;
            callback.onError(ad, "loadAd error!", e);
        }
    }

    private RewardedVideoAdListener createListener() {
        return new RewardedVideoListener(this);
    }

    @Override
    public void show(final String page) {
        try {
            if (rewardedVideoAd != null) {
                // The page goes on the shared ad record before showing, so listener callbacks
                // carry it.
                ad.page = page;
                rewardedVideoAd.show();
                Logger.debug("AdmobVideo start [show] " + isReady());
            } else {
                if (Logger.isDebug()) {
                    Logger.debug("AdmobVideo [show] video is null " + isReady());
                }
            }
        } catch (Exception e) {
            callback.onError(ad, "show error!", e);
        } finally {
            // In the finally block so ready drops after a show, a failed show, or a call with no
            // instance.
            ready = false;
        }
    }

    @Override
    public void resume() {
        if (Logger.isDebug()) {
            Logger.debug("AdmobVideo onResume ------ " + isReady());
        }
        try {
            if (rewardedVideoAd != null) {
                rewardedVideoAd.resume(ActivityHolder.context);
            }
        } catch (Exception e) {
            callback.onError(ad, "resume", e);
        }
    }

    @Override
    public void pause() {
        if (Logger.isDebug()) {
            Logger.debug("AdmobVideo onPause ------ " + isReady());
        }
        try {
            if (rewardedVideoAd != null) {
                rewardedVideoAd.pause(ActivityHolder.context);
            }
        } catch (Exception e) {
            callback.onError(ad, "pause", e);
        }
    }

    @Override
    public void destroy() {
        if (Logger.isDebug()) {
            Logger.debug("AdmobVideo onDestroy ------ " + isReady());
        }
        try {
            if (rewardedVideoAd != null) {
                rewardedVideoAd.destroy(ActivityHolder.context);
                rewardedVideoAd = null;
            }
        } catch (Exception e) {
            // Failures during destroy are only logged; the callback is not told.
            Logger.error(e);
        }
    }

    @Override
    public boolean isReady() {
        // Returns false once onRewardedVideoAdClosed has nulled the instance, whatever the ready
        // flag holds.
        return rewardedVideoAd != null && ready;
    }

    @Override
    public String getPlatform() {
        return "admob";
    }

}
