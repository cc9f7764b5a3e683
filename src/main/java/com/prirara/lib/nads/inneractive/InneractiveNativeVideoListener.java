package com.prirara.lib.nads.inneractive;

import com.fyber.inneractive.sdk.external.VideoContentListener;

/**
 * Video playback of the native ad: completion and player errors go to the adapter's callback.
 */
class InneractiveNativeVideoListener implements VideoContentListener {
    final InneractiveNativeAdapter adapter;

    InneractiveNativeVideoListener(InneractiveNativeAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onProgress(int totalDurationInMsec, int positionInMsec) {
    }

    @Override
    public void onCompleted() {
        adapter.callback.onVideoCompleted(adapter.ad);
    }

    @Override
    public void onPlayerError() {
        adapter.callback.onError(adapter.ad, "player error", null);
    }
}
