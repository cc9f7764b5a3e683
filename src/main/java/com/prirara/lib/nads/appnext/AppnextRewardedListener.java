/*
 * Translates Appnext SDK events into adapter callbacks, and clears the adapter's loading flag on
 * both load success and load error.
 */
package com.prirara.lib.nads.appnext;

/**
 * Forwards Appnext callbacks to the owning adapter's callback, always with the adapter's getAdData().
 */
class AppnextRewardedListener implements AppnextEventListener {
    private final AppnextRewardedAd outer;

    AppnextRewardedListener(AppnextRewardedAd outer) {
        this.outer = outer;
    }

    @Override
    public void adLoaded(String bannerID) {
        outer.loading = false;
        outer.callback.onReady(outer.getAdData());
    }

    @Override
    public void adClicked() {
        outer.callback.onClicked(outer.getAdData());
    }

    @Override
    public void onAdClosed() {
        // A reward is reported only if the inherited rewarded flag is already set when the ad
        // closes, and it is always reported before onAdClosed.
        if (outer.rewarded) {
            outer.callback.onRewarded(outer.getAdData());

        }
        outer.callback.onAdClosed(outer.getAdData());
    }

    @Override
    public void adOpened() {
        outer.callback.onShown(outer.getAdData());
    }

    @Override
    public void adError(String error) {
        outer.loading = false;

        outer.callback.onError(outer.getAdData(), error, null);
    }

    @Override
    public void videoEnded() {
        // Video end is reported as completion only; it does not itself grant the reward.
        outer.callback.onVideoCompleted(outer.getAdData());
    }

}
