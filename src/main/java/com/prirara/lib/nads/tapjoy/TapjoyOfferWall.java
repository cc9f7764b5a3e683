/*
 * Shows an offer wall through one Tapjoy placement. load checks the SDK connection, takes the
 * placement name from the ad id, reports onRequest, creates the placement once, and requests
 * content. OfferWallPlacementListener and OfferWallVideoListener then report no-fill, failure,
 * readiness, show, dismiss and video events. isReady asks the placement whether content is cached.
 * show calls the base class before asking the SDK to display content.
 */
package com.prirara.lib.nads.tapjoy;

import android.text.TextUtils;

import com.prirara.lib.util.Logger;
import com.prirara.lib.nads.adapter.BaseOfferWallAdapter;
import com.prirara.lib.plugin.ActivityHolder;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementVideoListener;

public class TapjoyOfferWall extends BaseOfferWallAdapter {
    private TJPlacement placement;
    private String placementId = "";

    @Override
    public void load() {
        // When not connected, the load fails at once and init starts a connection, whose success
        // triggers a fresh load through loadTapjoyAds.
        if (!com.tapjoy.Tapjoy.isConnected()) {
            callback.onError(ad, "TapjoySDK not init", null);
            TapjoySdkManager.init();
            loading = false;
            return;
        }

        adId = ad.adId;
        if (!TextUtils.isEmpty(adId)) {
            // the placement name is the second "||"-separated part of the ad id
            String[] parts = adId.split("\\|\\|");
            if (parts.length >= 2) {
                placementId = parts[1];
            }
            loadPlacement();
        } else {
            loading = false;
            callback.onError(ad, "TapjoyOfferWall adData.adId is empty", null);
        }
    }

    private void loadPlacement() {
        if (Logger.isDebug()) {
            Logger.debug("TapjoyOfferWall loadOfferWall - Tapjoy.getPlacement --" + placementId);
        }

        // A setActivity failure ends the attempt before onRequest, so no start event precedes
        // that error.
        try {
            com.tapjoy.Tapjoy.setActivity(ActivityHolder.activity);
        } catch (Exception e) {
            loading = false;
            callback.onError(ad, "TapjoyOfferWall load ad Error!", e);
            return;
        }

        // onRequest is reported before the placement is created or asked for content, so an error
        // from either step below follows a start event.
        callback.onRequest(ad);

        // The placement and both listeners are created once and reused; later placementId values
        // are not applied to it.
        if (placement == null) {
            try {
                placement = com.tapjoy.Tapjoy.getPlacement(placementId, createListener());
                placement.setVideoListener(createVideoListener());
            } catch (Exception e) {
                loading = false;
                callback.onError(ad, "TapjoyOfferWall create Placement error!", e);
                return;
            }
        }

        try {
            // A throw here ends loading with an error; otherwise the outcome arrives later through
            // the placement listener.
            placement.requestContent();
        } catch (Exception e) {
            loading = false;
            callback.onError(ad, "TapjoyOfferWall create Placement error!", e);
        }
    }


    private com.tapjoy.TJPlacementListener createListener() {
        return new OfferWallPlacementListener(this);
    }

    private TJPlacementVideoListener createVideoListener() {
        return new OfferWallVideoListener(this);
    }

    @Override
    public void show(String from) {
        // Without a placement, only an error is logged: no callback fires and the base show is
        // skipped.
        if (placement == null) {
            Logger.error("TapjoyOfferWall show error! page = " + from);
            return;
        }
        // The base show runs before showContent, so it has already run even when showContent
        // throws and an error is reported.
        super.show(from);
        try {
            placement.showContent();
        } catch (Exception e) {
            callback.onError(ad, "show error!", e);
        }
        if (Logger.isDebug()) {
            Logger.debug("TapjoyOfferWall show");
        }
    }

    @Override
    public void onStart() {
        try {
            com.tapjoy.Tapjoy.onActivityStart(ActivityHolder.activity);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    @Override
    public void onStop() {
        try {
            com.tapjoy.Tapjoy.onActivityStop(ActivityHolder.activity);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    @Override
    public boolean isReady() {
        // Readiness comes from the SDK's placement state, not from the ready flag.
        return placement != null && placement.isContentReady();
    }

    @Override
    public String getPlatform() {
        return "tapjoy";
    }
}
