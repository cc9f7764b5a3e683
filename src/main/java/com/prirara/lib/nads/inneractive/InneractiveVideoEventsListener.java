package com.prirara.lib.nads.inneractive;

import com.fyber.inneractive.sdk.external.InneractiveAdSpot;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenAdEventsListener;
import com.fyber.inneractive.sdk.external.InneractiveUnitController;
import com.prirara.lib.util.Logger;

/**
 * Full-screen events for rewarded video. An impression maps to onShown.
 */
class InneractiveVideoEventsListener implements InneractiveFullscreenAdEventsListener {
    final InneractiveVideoAdapter adapter;

    InneractiveVideoEventsListener(InneractiveVideoAdapter adapter){
        this.adapter = adapter;
    }

    @Override
    public void onAdImpression(InneractiveAdSpot inneractiveAdSpot) {
        adapter.callback.onShown(adapter.ad);
    }

    @Override
    public void onAdClicked(InneractiveAdSpot inneractiveAdSpot) {
        adapter.callback.onClicked(adapter.ad);
    }

    @Override
    public void onAdWillCloseInternalBrowser(InneractiveAdSpot inneractiveAdSpot) {
        if(Logger.isEnabled()) Logger.log("InnerActiveVideo", "createEventListener", "inneractive", "banner", adapter.ad.page, "inneractive EventsListener onAdWillCloseInternalBrowser");
    }

    @Override
    public void onAdWillOpenExternalApp(InneractiveAdSpot inneractiveAdSpot) {
        if(Logger.isEnabled()) Logger.log("InnerActiveVideo", "createEventListener", "inneractive", "banner", adapter.ad.page, "inneractive EventsListener onAdWillOpenExternalApp");
    }

    @Override
    public void onAdEnteredErrorState(InneractiveAdSpot inneractiveAdSpot, InneractiveUnitController.AdDisplayError adDisplayError) {
    }

    @Override
    public void onAdDismissed(InneractiveAdSpot inneractiveAdSpot) {
        // On dismissal the order is: clear ready, destroy the spot, reward if earned, then close,
        // so onRewarded always comes before onAdClosed. A destroy exception is reported but
        // skips neither the reward nor the close.
        adapter.ready = false;
        try {
            if(adapter.adSpot != null) {
                adapter.adSpot.destroy();
            }
        } catch (Exception e) {
            adapter.callback.onError(adapter.ad, "destroy", e);
        }
        if (adapter.rewarded)
            adapter.callback.onRewarded(adapter.ad);
        adapter.callback.onAdClosed(adapter.ad);
    }
}
