/*
 * Turns the Inneractive SDK's answer for the native spot into the adapter's flags, followed by
 * exactly one callback: onReady or onError.
 */
package com.prirara.lib.nads.inneractive;

import com.fyber.inneractive.sdk.external.InneractiveAdSpot;
import com.fyber.inneractive.sdk.external.InneractiveErrorCode;
import com.prirara.lib.util.Logger;

/**
 * Routes native load results back to the adapter. This is where its ready flag is set; both
 * outcomes clear loading.
 */
class InneractiveNativeRequestListener implements InneractiveAdSpot.RequestListener {
    final InneractiveNativeAdapter adapter;

    InneractiveNativeRequestListener(InneractiveNativeAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onInneractiveSuccessfulAdRequest(InneractiveAdSpot inneractiveAdSpot) {
        // Cleared ahead of the callback, so handlers see no load in progress.
        adapter.loading = false;
        adapter.ready = inneractiveAdSpot.isReady();
        // A request that succeeds but leaves the spot without a ready ad counts as an error with
        // the message no fill.
        if (adapter.ready) {
            adapter.callback.onReady(adapter.ad);
        } else {
            adapter.callback.onError(adapter.ad, "no fill", null);
        }
    }

    @Override
    public void onInneractiveFailedAdRequest(InneractiveAdSpot inneractiveAdSpot, InneractiveErrorCode inneractiveErrorCode) {
        // Guarded, so the log string is only assembled when logging is enabled.
        if(Logger.isEnabled()) Logger.log("InnerActiveNative", "createRequestListener", adapter.ad.name, "native", adapter.ad.page, "inneractive loadAd fail errorcode: " + inneractiveErrorCode);
        adapter.ready = false;
        adapter.loading = false;
        adapter.callback.onError(adapter.ad, inneractiveErrorCode.toString(), null);
    }
}
