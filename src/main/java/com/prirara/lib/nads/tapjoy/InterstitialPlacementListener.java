/*
 * Turns Tapjoy placement events for a TapjoyInterstitial into its callback and into its loading
 * and ready flags. A content request ends one of three ways. No content gives the error "no fill".
 * A request failure gives an error with the SDK code and message. onContentReady with cached
 * content sets ready and reports onReady. Show is passed on as onShown and dismiss as onAdClosed.
 * Dismiss also clears ready, so isReady stays false until the next load finishes.
 */
package com.prirara.lib.nads.tapjoy;

import com.prirara.lib.util.Logger;

class InterstitialPlacementListener implements com.tapjoy.TJPlacementListener {
    /**
     * The adapter whose loading, ready, ad and callback fields are read and written directly by
     * every callback here.
     */
    final TapjoyInterstitial owner;

    InterstitialPlacementListener(TapjoyInterstitial owner) {
        this.owner = owner;
    }

    @Override
    public void onRequestSuccess(com.tapjoy.TJPlacement placement) {
        // Content available means an ad exists but is not cached yet: success is reported later
        // from onContentReady. No content is reported as a load error.
        if (placement.isContentAvailable()) {
            if (Logger.isDebug()) {
                Logger.debug("TapjoyInterstitial has ad but not download finished!");
            }
        } else {
            if (Logger.isDebug()) {
                Logger.debug("TapjoyInterstitial has no ad!");
            }
            owner.loading = false;
            owner.callback.onError(owner.ad, "no fill", null);
        }
    }

    @Override
    public void onRequestFailure(com.tapjoy.TJPlacement placement, com.tapjoy.TJError error) {
        if (Logger.isDebug()) {
            Logger.debug("TapjoyInterstitial onRequestFailure!");
        }
        owner.loading = false;
        // Clearing ready makes TapjoyInterstitial.isReady return false after a failed reload, even
        // if an earlier load had succeeded.
        owner.ready = false;
        if (error != null) {
            // With an error object the message has the form "error code =<code>,msg=<message>";
            // without one it is just "error".
            owner.callback.onError(owner.ad, "error code =" + error.code + ",msg=" + error.message, null);
        } else {
            owner.callback.onError(owner.ad, "error", null);
        }
    }

    @Override
    public void onContentReady(com.tapjoy.TJPlacement placement) {
        // Loading ends here in both branches, but when content is still not ready no callback
        // fires, so the caller hears neither ready nor an error.
        owner.loading = false;
        if (placement.isContentReady()) {
            owner.ready = true;
            if (Logger.isDebug()) {
                Logger.debug("TapjoyInterstitial ad download finished!!");
            }
            owner.callback.onReady(owner.ad);
        } else {
            if (Logger.isDebug()) {
                Logger.debug("TapjoyInterstitial ad not download finished!!");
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
        owner.callback.onAdClosed(owner.ad);
    }

    @Override
    public void onPurchaseRequest(com.tapjoy.TJPlacement placement, com.tapjoy.TJActionRequest request, String productId) {

    }

    @Override
    public void onRewardRequest(com.tapjoy.TJPlacement placement, com.tapjoy.TJActionRequest request, String itemId, int quantity) {

    }
}
