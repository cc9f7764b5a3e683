package com.prirara.lib.nads.admob;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

/**
 * Stores each loaded native ad on AdmobNativeBanner and marks it ready, so the next getView call
 * binds this ad. loading is cleared and onReady sent after the ad is stored.
 */
class NativeBannerLoadedListener implements UnifiedNativeAd.OnUnifiedNativeAdLoadedListener {
    final AdmobNativeBanner outer;
    NativeBannerLoadedListener(AdmobNativeBanner admobNativeBanner) {
        this.outer = admobNativeBanner;
    }
    @Override
    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
        outer.nativeAd = unifiedNativeAd;
        outer.ready = true;
        outer.loading = false;
        outer.callback.onReady(outer.ad);
    }
}
