/*
 * Turns the SDK's request result for a banner into adapter state and callbacks. On success for the
 * adapter's current spot with ready content, it sets ready, reports onReady, attaches an events
 * listener and binds the SDK view into adLayout. A different spot or content that is not ready
 * gives an error, and so does a failed request, which reports its error code. loading is cleared
 * on every path.
 */
package com.prirara.lib.nads.inneractive;

import com.fyber.inneractive.sdk.external.InneractiveAdSpot;
import com.fyber.inneractive.sdk.external.InneractiveAdViewUnitController;
import com.fyber.inneractive.sdk.external.InneractiveErrorCode;
import com.prirara.lib.util.Logger;

class InneractiveBannerRequestListener implements InneractiveAdSpot.RequestListener {
    final InneractiveBannerAdapter adapter;

    InneractiveBannerRequestListener(InneractiveBannerAdapter adapter){
        this.adapter = adapter;
    }

    @Override
    public void onInneractiveSuccessfulAdRequest(InneractiveAdSpot inneractiveAdSpot) {
        // Cleared before branching, so each outcome below leaves loading false.
        adapter.loading = false;

        // Reference comparison. A result for a spot that a later load replaced is reported as
        // "wrong spot" and never bound into the current layout.
        if (inneractiveAdSpot != adapter.adSpot) {
            if(Logger.isEnabled()) Logger.log("InnerActiveBanner", "createRequestListener", adapter.ad.name, "banner", adapter.ad.page, "inneractive Wrong Banner Spot: Received - " + inneractiveAdSpot + ", Actual - " + adapter.adSpot);
            adapter.ready = false;
            adapter.callback.onError(adapter.ad, "wrong spot", null);
        }else if (inneractiveAdSpot.isReady()) {
            adapter.ready = true;
            // onReady is raised before the view is bound, so the binding into adLayout happens
            // only after this callback returns.
            adapter.callback.onReady(adapter.ad);
            // The cast relies on the selected controller being the ad-view unit controller that
            // load added.
            InneractiveAdViewUnitController controller = (InneractiveAdViewUnitController) adapter.adSpot.getSelectedUnitController();
            controller.setEventsListener(adapter.createEventsListener());
            controller.bindView(adapter.adLayout);
        }else{
            adapter.ready = false;
            Logger.log("InnerActiveBanner", "createRequestListener", adapter.ad.name, "banner", adapter.ad.page, "inneractive Ad load Succeded ,But not Ad for give you!_->" + inneractiveAdSpot.getAdContent());
            adapter.callback.onError(adapter.ad, "no fill", null);
        }
    }

    @Override
    public void onInneractiveFailedAdRequest(InneractiveAdSpot inneractiveAdSpot, InneractiveErrorCode inneractiveErrorCode) {
        if(Logger.isEnabled()) Logger.log("InnerActiveBanner", "createRequestListener", adapter.ad.name, "banner", adapter.ad.page, "inneractive Banner loadAd fail errorcode: " + inneractiveErrorCode);
        adapter.ready = false;
        adapter.loading = false;
        // The error text given to the callback is the error code's toString.
        adapter.callback.onError(adapter.ad, inneractiveErrorCode.toString(), null);
    }
}
