package com.prirara.lib.nads.admob;

import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.prirara.lib.util.Logger;

/**
 * Receives each native ad from the AdmobNativeAd loader, stores it on the owner and attaches the
 * owner's video lifecycle callbacks. It then marks the owner ready and reports onReady.
 */
class NativeAdLoadedListener implements UnifiedNativeAd.OnUnifiedNativeAdLoadedListener {
    final AdmobNativeAd outer;
    NativeAdLoadedListener(AdmobNativeAd admobNativeAd) {
        this.outer = admobNativeAd;
    }
    @Override
    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
        outer.nativeAd = unifiedNativeAd;
        VideoController mVideoController = outer.nativeAd.getVideoController();

        // Ads without video content are only logged; the callbacks are attached and the ad is
        // marked ready either way.
        if (!mVideoController.hasVideoContent()) {
            Logger.debug("adnative_native_loadAd:  native video no ad!!! hasNativeVideoContent:" + mVideoController.hasVideoContent());
        }
        mVideoController.setVideoLifecycleCallbacks(outer.videoCallbacks);
        outer.ready = true;
        outer.loading = false;
        outer.callback.onReady(outer.ad);
    }
}
