/*
 * Turns the Inneractive SDK's answer for the interstitial spot into the adapter's flags and then
 * one callback per outcome, either onReady or onError.
 */
package com.prirara.lib.nads.inneractive;

import com.fyber.inneractive.sdk.external.InneractiveAdSpot;
import com.fyber.inneractive.sdk.external.InneractiveErrorCode;
import com.prirara.lib.util.Logger;

/**
 * Routes interstitial load results back to the adapter. This is where its ready flag is set; both
 * outcomes clear loading.
 */
class InneractiveInterstitialRequestListener implements InneractiveAdSpot.RequestListener {
    final InneractiveInterstitialAdapter adapter;

    InneractiveInterstitialRequestListener(InneractiveInterstitialAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onInneractiveSuccessfulAdRequest(InneractiveAdSpot inneractiveAdSpot) {
        // Cleared before the callback, so code run from onReady or onError sees the load as
        // finished.
        adapter.loading = false;
        adapter.ready = inneractiveAdSpot.isReady();
        // A successful request whose spot holds no ready ad is still reported as an error, with
        // the message no fill.
        if (adapter.ready) {
            adapter.callback.onReady(adapter.ad);
        } else {
            adapter.callback.onError(adapter.ad, "no fill", null);
        }
    }

    @Override
    public void onInneractiveFailedAdRequest(InneractiveAdSpot inneractiveAdSpot, InneractiveErrorCode inneractiveErrorCode) {
        // Guarded so the log arguments are only built while logging is on.
        if(Logger.isEnabled()) Logger.log("InnerActiveInterstitial", "createRequestListener", adapter.ad.name, "interstitial", adapter.ad.page, "inneractive loadAd fail errorcode: " + inneractiveErrorCode);
        adapter.ready = false;
        adapter.loading = false;
        adapter.callback.onError(adapter.ad, inneractiveErrorCode.toString(), null);
    }
}
