package com.prirara.lib.nads.appnext;

/**
 * Forwards Appnext callbacks to the owning adapter's adListener, always with the adapter's adData.
 */
class AppnextRewardedListener implements AppnextEventListener {
    private final AppnextRewardedAd outer;

    AppnextRewardedListener(AppnextRewardedAd outer) {
        this.outer = outer;
    }

    @Override
    public void adLoaded(String bannerID) {
        // Both load outcomes, loaded and error, clear the loading flag.
        outer.loading = false;
        outer.adListener.onAdLoaded(outer.adData);
    }

    @Override
    public void adClicked() {
        outer.adListener.onAdClicked(outer.adData);
    }

    @Override
    public void onAdClosed() {
        // The reward is reported only on close and only when rewarded is set, and always before
        // onAdClosed.
        if (outer.rewarded) {
            outer.adListener.onReward(outer.adData);

        }
        outer.adListener.onAdClosed(outer.adData);
    }

    @Override
    public void adOpened() {
        outer.adListener.onAdOpened(outer.adData);
    }

    @Override
    public void adError(String error) {
        outer.loading = false;

        outer.adListener.onAdError(outer.adData, error, null);
    }

    @Override
    public void videoEnded() {
        outer.adListener.onVideoEnded(outer.adData);
    }

}
