package com.prirara.lib.nads.admob;

import com.prirara.lib.util.Logger;

/**
 * Runs on the UI thread after the SDK reports a rewarded video loaded and re-checks isLoaded on
 * the owner's instance. Only then does it set ready and send onReady. Otherwise ready is cleared,
 * and onNotReady is sent only in debug mode.
 */
class ConfirmLoadedRunnable implements Runnable {

    final RewardedVideoListener outer;

    ConfirmLoadedRunnable(RewardedVideoListener rewardedVideoListener) {
        this.outer = rewardedVideoListener;

    }

    @Override
    public void run() {
        try {
            if (outer.outer.rewardedVideoAd.isLoaded()) {
                outer.outer.ready = true;
                outer.outer.callback.onReady(outer.outer.ad);
            } else {
                outer.outer.ready = false;
                if (Logger.isDebug()) {
                    outer.outer.callback.onNotReady(outer.outer.ad);
                }
            }
        } catch (Exception e) {
            // Any exception, including one from an instance already nulled by a close, leaves
            // ready false.
            outer.outer.ready = false;
            Logger.error(e);
        }
    }
}
