/*
 * Handles ad-view events for the native ad. A click is reported as onClicked. Impressions and
 * display errors do nothing, because the native adapter raises onShown and clears ready itself in
 * show. Expand, resize, collapse, internal-browser and external-app events are only logged, under
 * the "banner" type. The native adapter attaches one instance to each unit controller it creates.
 */
package com.prirara.lib.nads.inneractive;

import com.fyber.inneractive.sdk.external.InneractiveAdSpot;
import com.fyber.inneractive.sdk.external.InneractiveAdViewEventsListener;
import com.fyber.inneractive.sdk.external.InneractiveUnitController;
import com.prirara.lib.util.Logger;

class InneractiveNativeEventsListener implements InneractiveAdViewEventsListener {
    /**
     * The native adapter whose ad and callback are used. It is given by the adapter's own field
     * initializer.
     */
    final InneractiveNativeAdapter adapter;

    InneractiveNativeEventsListener(InneractiveNativeAdapter adapter){
        this.adapter = adapter;
    }

    @Override
    public void onAdImpression(InneractiveAdSpot inneractiveAdSpot) {

    }

    @Override
    public void onAdClicked(InneractiveAdSpot inneractiveAdSpot) {
        // Clicks are the only event here that reaches the callback.
        adapter.callback.onClicked(adapter.ad);
    }

    @Override
    public void onAdWillCloseInternalBrowser(InneractiveAdSpot inneractiveAdSpot) {
        if(Logger.isEnabled()) Logger.log("InnerActiveNative", "createEventListener", adapter.ad.name, "banner", adapter.ad.page, "inneractive EventsListener onAdWillCloseInternalBrowser");
    }

    @Override
    public void onAdWillOpenExternalApp(InneractiveAdSpot inneractiveAdSpot) {
        if(Logger.isEnabled()) Logger.log("InnerActiveNative", "createEventListener", adapter.ad.name, "banner", adapter.ad.page, "inneractive EventsListener onAdWillOpenExternalApp");
    }

    @Override
    public void onAdEnteredErrorState(InneractiveAdSpot inneractiveAdSpot, InneractiveUnitController.AdDisplayError adDisplayError) {

    }

    @Override
    public void onAdExpanded(InneractiveAdSpot inneractiveAdSpot) {
        if(Logger.isEnabled()) Logger.log("InnerActiveNative", "createEventListener", adapter.ad.name, "banner", adapter.ad.page, "inneractive EventsListener onAdExpanded");
    }

    @Override
    public void onAdResized(InneractiveAdSpot inneractiveAdSpot) {
        if(Logger.isEnabled()) Logger.log("InnerActiveNative", "createEventListener", adapter.ad.name, "banner", adapter.ad.page, "inneractive EventsListener onAdResized");
    }

    @Override
    public void onAdCollapsed(InneractiveAdSpot inneractiveAdSpot) {
        if(Logger.isEnabled()) Logger.log("InnerActiveNative", "createEventListener", adapter.ad.name, "banner", adapter.ad.page, "inneractive EventsListener onAdCollapsed");
    }
}
