/*
 * Passes full-screen SDK events for an interstitial on to its adapter's callback. A click becomes
 * onClicked. On dismissal ready is cleared, the spot is destroyed and onAdClosed is reported.
 * Internal-browser and external-app events are only logged. One instance belongs to each adapter
 * and is attached to each new full-screen controller in load.
 */
package com.prirara.lib.nads.inneractive;

import com.fyber.inneractive.sdk.external.InneractiveAdSpot;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenAdEventsListener;
import com.fyber.inneractive.sdk.external.InneractiveUnitController;
import com.prirara.lib.util.Logger;

/**
 * Full-screen events for the interstitial. An impression maps to onShown.
 */
class InneractiveInterstitialEventsListener implements InneractiveFullscreenAdEventsListener {
    /**
     * The interstitial whose callback, ad, ready flag and spot these handlers use.
     */
    final InneractiveInterstitialAdapter adapter;

    InneractiveInterstitialEventsListener(InneractiveInterstitialAdapter adapter){
        this.adapter = adapter;
    }

    @Override
    public void onAdImpression(InneractiveAdSpot inneractiveAdSpot) {
        // onShown fires on each impression. ready is cleared only on dismissal, not here.
        adapter.callback.onShown(adapter.ad);
    }

    @Override
    public void onAdClicked(InneractiveAdSpot inneractiveAdSpot) {
        adapter.callback.onClicked(adapter.ad);
    }

    @Override
    public void onAdWillCloseInternalBrowser(InneractiveAdSpot inneractiveAdSpot) {
        if(Logger.isEnabled()) Logger.log("InnerActiveInterstitial", "createEventListener", "inneractive", "interstitial", adapter.ad.page, "inneractive EventsListener onAdWillCloseInternalBrowser");
    }

    @Override
    public void onAdWillOpenExternalApp(InneractiveAdSpot inneractiveAdSpot) {
        if(Logger.isEnabled()) Logger.log("InnerActiveInterstitial", "createEventListener", "inneractive", "interstitial", adapter.ad.page, "inneractive EventsListener onAdWillOpenExternalApp");
    }

    @Override
    public void onAdDismissed(InneractiveAdSpot inneractiveAdSpot) {
        // Dismissal clears ready and destroys the spot. A destroy exception goes to onError, and
        // onAdClosed still fires afterwards.
        adapter.ready = false;
        try {
            if(adapter.adSpot != null) {
                // The adapter keeps its reference to the destroyed spot until the next load
                // replaces it.
                adapter.adSpot.destroy();
            }
        } catch (Exception e) {
            adapter.callback.onError(adapter.ad, "destroy", e);
        }
        adapter.callback.onAdClosed(adapter.ad);
    }

    /**
     * A display error raises no callback and changes no state.
     */
    @Override
    public void onAdEnteredErrorState(InneractiveAdSpot inneractiveAdSpot, InneractiveUnitController.AdDisplayError adDisplayError) {

    }
}
