/*
 * Runnable that AdsAgent.showInterstitial posts to the main handler after the chosen delay; it
 * shows the captured adapter for the placement through AdManager and logs any exception instead of
 * throwing it.
 */
package com.prirara.lib.nads;

import com.prirara.lib.nads.adapter.AdAdapter;
import com.prirara.lib.util.Logger;

final class ShowInterstitialTask implements Runnable {
    final AdAdapter adapter;
    final String placement;

    ShowInterstitialTask(AdAdapter adapter, String placement) {
        this.adapter = adapter;
        this.placement = placement;
    }

    @Override
    public void run() {
        try {
            AdManager.getInstance().showInterstitialAd(this.adapter, this.placement);
        } catch (Exception e) {
            Logger.logError("showInterstitial e", e);
        }
    }
}
