/*
 * Receives the loaded unified native ad, stores it in the owner, attaches the owner's video
 * callbacks, and marks the owner ready and no longer loading before reporting onReady. An ad
 * without video content is only logged and is otherwise handled the same way.
 */
package com.prirara.lib.nads.admob;

import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.prirara.lib.util.Logger;

class NativeInterstitialLoadedListener implements UnifiedNativeAd.OnUnifiedNativeAdLoadedListener {

    final AdNativeInterstitial owner;

    NativeInterstitialLoadedListener(AdNativeInterstitial owner){
        this.owner=owner;

    }

    @Override
    public void onUnifiedNativeAdLoaded(UnifiedNativeAd nativeAd) {
        owner.nativeAd = nativeAd;
        VideoController videoController = owner.nativeAd.getVideoController();
        if (!videoController.hasVideoContent()) {
            Logger.log("adnative_Interstitial_loadAd:  AdnativeInterstitial video no ad!!! hasInterstitialVideoContent:"+videoController.hasVideoContent());
        }
        // Attached for every ad, with or without video.
        videoController.setVideoLifecycleCallbacks(owner.videoCallbacks);
        // Set before onReady, so isReady already returns true inside that callback.
        owner.ready = true;
        owner.loading = false;
        owner.callback.onReady(owner.ad);
    }
}
