package com.prirara.lib.nads.admob;

import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.prirara.lib.util.Logger;
import com.prirara.lib.plugin.ActivityHolder;

/**
 * Maps RewardedVideoAd events onto AdmobRewardedVideo's flags and callback. Opening and closing
 * clear ready, and closing also destroys and drops the instance, so the next use needs a new load.
 * Leaving the app counts as a click and the video start as a show. A reward is forwarded only when
 * the owner's rewarded flag is set.
 */
class RewardedVideoListener implements RewardedVideoAdListener {

    final AdmobRewardedVideo outer;

    RewardedVideoListener(AdmobRewardedVideo admobRewardedVideo) {
        this.outer = admobRewardedVideo;
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
        outer.callback.onClicked(outer.ad);
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {
        outer.ready = false;
        outer.loading = false;
        outer.callback.onError(outer.ad, String.valueOf(i), null);
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        // ready is not set here. It is set on the UI thread by ConfirmLoadedRunnable after checking
        // isLoaded(). loading is cleared right away.
        ActivityHolder.uiHandler.post(new ConfirmLoadedRunnable(this));
        outer.loading = false;
    }

    @Override
    public void onRewardedVideoAdOpened() {
        outer.ready = false;
        if (Logger.isDebug()) {
            Logger.debug("AdmobVideo onRewardedVideoAdOpened ---------");
        }
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        // The reward item's type and amount are not passed on, and the event is dropped when the
        // owner's rewarded flag is false.
        if (outer.rewarded) {
            outer.callback.onRewarded(outer.ad);
        }
    }

    @Override
    public void onRewardedVideoAdClosed() {
        if (outer.rewardedVideoAd != null) {
            // Destroyed with ActivityHolder.activity here, whereas AdmobRewardedVideo passes
            // ActivityHolder.context to the instance.
            outer.rewardedVideoAd.destroy(ActivityHolder.activity);
            outer.rewardedVideoAd = null;
        }
        outer.ready = false;
        outer.callback.onAdClosed(outer.ad);
    }

    @Override
    public void onRewardedVideoCompleted() {
        if (Logger.isDebug()) {
            Logger.debug("AdmobVideo onRewardedVideoCompleted ---------");
        }
    }

    @Override
    public void onRewardedVideoStarted() {
        outer.callback.onShown(outer.ad);
    }

}
