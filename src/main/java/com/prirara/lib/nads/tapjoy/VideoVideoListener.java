package com.prirara.lib.nads.tapjoy;

/**
 * Passes video errors and completion for the rewarded video placement to the TapjoyVideo callback;
 * video start is ignored.
 */
class VideoVideoListener implements com.tapjoy.TJPlacementVideoListener {
    final TapjoyVideo owner;

    VideoVideoListener(TapjoyVideo owner) {
        this.owner = owner;
    }

    @Override
    public void onVideoError(com.tapjoy.TJPlacement placement, String message) {
        // The SDK message is passed on unchanged, and loading and ready stay as they were.
        owner.callback.onError(owner.ad, message, null);
    }

    @Override
    public void onVideoStart(com.tapjoy.TJPlacement placement) {
    }

    @Override
    public void onVideoComplete(com.tapjoy.TJPlacement placement) {
        owner.callback.onVideoCompleted(owner.ad);
    }
}
