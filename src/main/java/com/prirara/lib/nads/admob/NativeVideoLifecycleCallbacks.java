/*
 * Receives video lifecycle events for a native ad's media and logs only the end of playback; every
 * other event keeps the SDK base class behaviour.
 */
package com.prirara.lib.nads.admob;

import com.google.android.gms.ads.VideoController;
import com.prirara.lib.util.Logger;

/**
 * Video events of a native ad's media; only logged.
 */
class NativeVideoLifecycleCallbacks extends VideoController.VideoLifecycleCallbacks {
    final AdmobNativeAd outer;

    NativeVideoLifecycleCallbacks(AdmobNativeAd admobNativeAd) {
        this.outer = admobNativeAd;
    }

    @Override
    public void onVideoEnd() {
        Logger.debug("adnative_native_onVideoEnd");
    }
}
