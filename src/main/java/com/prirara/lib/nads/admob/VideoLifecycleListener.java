/*
 * Receives video lifecycle events for the native interstitial's media and logs only playback end;
 * the remaining events fall back to the SDK base class.
 */
package com.prirara.lib.nads.admob;

import com.google.android.gms.ads.VideoController;
import com.prirara.lib.util.Logger;

/**
 * Video events of the native interstitial's media; only logged.
 */
class VideoLifecycleListener extends VideoController.VideoLifecycleCallbacks {
    final AdNativeInterstitial owner;

    VideoLifecycleListener(AdNativeInterstitial owner) {
        this.owner = owner;
    }

    @Override
    public void onVideoEnd() {
        Logger.log("adnative_interstitial_onVideoEnd");
    }
}
