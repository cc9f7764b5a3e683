/*
 * Turns Tapjoy placement events for a TapjoyVideo into its callback and its loading flag. No
 * content gives the error "no fill". A request failure gives an error with the SDK code and
 * message. Cached content is reported as onReady from onContentReady. Show is passed on as
 * onShown. Dismiss clears ready, reports onRewarded when the owner's rewarded flag is set, then
 * reports onAdClosed.
 */
package com.prirara.lib.nads.tapjoy;

import com.prirara.lib.util.Logger;

class VideoPlacementListener implements com.tapjoy.TJPlacementListener {
    /**
     * The video adapter whose loading, ready, rewarded, ad and callback fields these callbacks
     * read and write.
     */
    final TapjoyVideo owner;

    VideoPlacementListener(TapjoyVideo owner) {
        this.owner = owner;
    }

    @Override
    public void onRequestSuccess(com.tapjoy.TJPlacement placement) {
        // The load is reported from onContentReady once content is cached; no content is an error.
        if (placement.isContentAvailable()) {
            if (Logger.isDebug()) {
                Logger.debug("TapjoyVideo has ad but not download finished!");
            }
        } else {
            if (Logger.isDebug()) {
                Logger.debug("TapjoyVideo has no ad!");
            }
            owner.loading = false;
            owner.callback.onError(owner.ad, "no fill", null);
        }
    }

    @Override
    public void onRequestFailure(com.tapjoy.TJPlacement placement, com.tapjoy.TJError error) {
        if (Logger.isDebug()) {
            Logger.debug("TapjoyVideo onRequestFailure!");
        }

        // Only loading is cleared; ready is left as it was.
        owner.loading = false;
        if (error != null) {
            owner.callback.onError(owner.ad, "error code =" + error.code + ",msg=" + error.message, null);
        } else {
            owner.callback.onError(owner.ad, "error", null);
        }

    }

    @Override
    public void onContentReady(com.tapjoy.TJPlacement placement) {
        // Loading ends in both branches, but content that is still not ready sends no callback.
        owner.loading = false;
        if (placement.isContentReady()) {
            if (Logger.isDebug()) {
                Logger.debug("TapjoyVideo ad download finished!!");
            }
            owner.callback.onReady(owner.ad);
        } else {
            if (Logger.isDebug()) {
                Logger.debug("TapjoyVideo ad not download finished!!");
            }
        }
    }

    @Override
    public void onContentShow(com.tapjoy.TJPlacement placement) {
        owner.callback.onShown(owner.ad);
    }

    @Override
    public void onContentDismiss(com.tapjoy.TJPlacement placement) {
        owner.ready = false;
        // The reward is decided from owner.rewarded at dismiss time. onRewarded always comes
        // before onAdClosed, and it is skipped when the flag is false.
        if (owner.rewarded) {
            owner.callback.onRewarded(owner.ad);
        }
        owner.callback.onAdClosed(owner.ad);
    }

    @Override
    public void onPurchaseRequest(com.tapjoy.TJPlacement placement, com.tapjoy.TJActionRequest request, String productId) {

    }

    @Override
    public void onRewardRequest(com.tapjoy.TJPlacement placement, com.tapjoy.TJActionRequest request, String itemId, int quantity) {

    }
}
