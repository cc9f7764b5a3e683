/*
 * Passes SDK events for a bound banner on to its adapter. An impression clears the adapter's ready
 * flag and a click reports onClicked. Every other event is only logged, and only when logging is
 * on. The request listener attaches an instance, through createEventsListener, after each
 * successful fill.
 */
package com.prirara.lib.nads.inneractive;

import com.fyber.inneractive.sdk.external.InneractiveAdSpot;
import com.fyber.inneractive.sdk.external.InneractiveAdViewEventsListener;
import com.fyber.inneractive.sdk.external.InneractiveUnitController;
import com.prirara.lib.util.Logger;

class InneractiveBannerEventsListener implements InneractiveAdViewEventsListener {
    /**
     * The banner whose ready flag, ad and callback these handlers use. The fields are reached
     * directly within the package.
     */
    final InneractiveBannerAdapter adapter;
    InneractiveBannerEventsListener(InneractiveBannerAdapter adapter){
        this.adapter = adapter;
    }
    @Override
    public void onAdImpression(InneractiveAdSpot inneractiveAdSpot) {
        // An impression uses up the banner, so isReady reports false until the next successful
        // request. No onShown is raised here.
        adapter.ready = false;
    }

    @Override
    public void onAdClicked(InneractiveAdSpot inneractiveAdSpot) {
        adapter.callback.onClicked(adapter.ad);
    }

    @Override
    public void onAdWillCloseInternalBrowser(InneractiveAdSpot inneractiveAdSpot) {
        if(Logger.isEnabled()) Logger.log("InnerActiveBanner", "createEventListener", adapter.ad.name, "banner", adapter.ad.page, "inneractive EventsListener onAdWillCloseInternalBrowser");
    }

    @Override
    public void onAdWillOpenExternalApp(InneractiveAdSpot inneractiveAdSpot) {
        if(Logger.isEnabled()) Logger.log("InnerActiveBanner", "createEventListener", adapter.ad.name, "banner", adapter.ad.page, "inneractive EventsListener onAdWillOpenExternalApp");
    }

    @Override
    public void onAdEnteredErrorState(InneractiveAdSpot inneractiveAdSpot, InneractiveUnitController.AdDisplayError adDisplayError) {
        // A display error is only logged. Neither ready nor the callback is touched, and the error
        // detail is not written to the log.
        if(Logger.isEnabled()) Logger.log("InnerActiveBanner", "onAdEnteredErrorState", adapter.ad.name, "banner", adapter.ad.page, "inneractive EventsListener onAdEnteredErrorState");
    }

    @Override
    public void onAdExpanded(InneractiveAdSpot inneractiveAdSpot) {
        if(Logger.isEnabled()) Logger.log("InnerActiveBanner", "createEventListener", adapter.ad.name, "banner", adapter.ad.page, "inneractive EventsListener onAdExpanded");
    }

    @Override
    public void onAdResized(InneractiveAdSpot inneractiveAdSpot) {
        if(Logger.isEnabled()) Logger.log("InnerActiveBanner", "createEventListener", adapter.ad.name, "banner", adapter.ad.page, "inneractive EventsListener onAdResized");
    }

    @Override
    public void onAdCollapsed(InneractiveAdSpot inneractiveAdSpot) {
        if(Logger.isEnabled()) Logger.log("InnerActiveBanner", "createEventListener", adapter.ad.name, "banner", adapter.ad.page, "inneractive EventsListener onAdCollapsed");
    }
}
