/*
 * Passes video errors and video completion for the offer wall placement to the TapjoyOfferWall
 * callback; video start is ignored.
 */
package com.prirara.lib.nads.tapjoy;

class OfferWallVideoListener implements com.tapjoy.TJPlacementVideoListener {
    final TapjoyOfferWall owner;

    OfferWallVideoListener(TapjoyOfferWall owner) {
        this.owner = owner;
    }

    @Override
    public void onVideoError(com.tapjoy.TJPlacement placement, String message) {
        // The SDK message is passed on unchanged, and loading and ready are not touched.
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
