package com.prirara.lib.nads.admob;

import com.google.android.gms.ads.AdListener;

/**
 * Forwards the native ad loader's failure and open events to AdmobNativeAd's callback. A failure
 * clears its ready and loading flags and passes the SDK error code as text, and an open is
 * reported as a click.
 */
class NativeAdListener extends AdListener {
    final AdmobNativeAd outer;
    NativeAdListener(AdmobNativeAd admobNativeAd) {
        this.outer = admobNativeAd;
    }
    @Override
    public void onAdFailedToLoad(int i) {
        outer.ready = false;
        outer.loading = false;
        outer.callback.onError(outer.ad, String.valueOf(i), null);
    }

    @Override
    public void onAdOpened() {
        outer.callback.onClicked(outer.ad);
    }
}
