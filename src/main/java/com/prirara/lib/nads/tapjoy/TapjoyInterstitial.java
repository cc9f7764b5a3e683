/*
 * Shows interstitials through one Tapjoy placement. load checks the SDK connection, takes the
 * placement name from the ad id, creates the placement once with its listeners, and requests
 * content. Results then arrive later through InterstitialPlacementListener, which sets loading and
 * ready and fires the callbacks. isReady needs both a placement and that ready flag. show displays
 * the cached content, and onStart and onStop pass the activity lifecycle on to the SDK.
 */
package com.prirara.lib.nads.tapjoy;

import android.text.TextUtils;

import com.prirara.lib.util.Logger;
import com.prirara.lib.nads.adapter.InterstitialAdBase;
import com.prirara.lib.plugin.ActivityHolder;
import com.tapjoy.TJPlacement;

public class TapjoyInterstitial extends InterstitialAdBase {
    private TJPlacement placement;
    private String placementId = "";

    @Override
    public void load() {
        // When not connected, the load fails at once and init starts a connection. A successful
        // connect later calls loadTapjoyAds, which asks AdManager to load again.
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
            callback.onError(ad, "TapjoyInterstitial adData.adId is empty", null);
        }
    }

    private void loadPlacement() {
        try {
            // The current activity is handed to the SDK on every load, before the placement is
            // created or asked for content.
            com.tapjoy.Tapjoy.setActivity(ActivityHolder.activity);

            // The placement is created once and reused by later loads, so placementId only matters
            // at first creation.
            if (placement == null) {
                if (Logger.isDebug()) {
                    Logger.debug("TapjoyInterstitial getPlacement --" + placementId);
                }

                try {
                    placement = com.tapjoy.Tapjoy.getPlacement(placementId, new InterstitialPlacementListener(this));
                } catch (Exception e) {
                    loading = false;
                    ready = false;
                    callback.onError(ad, "TapjoyInterstitial create Placement error!", e);
                    return;
                }
                // The video listener is set only when the placement is first created, together
                // with its placement listener.
                placement.setVideoListener(createVideoListener());
            }
            // onRequest is reported only when requestContent returned without throwing.
            placement.requestContent();
            callback.onRequest(ad);
        } catch (Exception e) {
            loading = false;
            ready = false;
            callback.onError(ad, "TapjoyInterstitial load ad Error!", e);
        }
    }

    private com.tapjoy.TJPlacementVideoListener createVideoListener() {
        return new InterstitialVideoListener(this);
    }


    @Override
    public void show(String from) {
        try {
            // With no placement, show returns without showing anything or reporting anything.
            if (placement != null) {
                ad.page = from;
                placement.showContent();
                if (Logger.isDebug()) {
                    Logger.debug("TapjoyInterstitial show");
                }
            }
        } catch (Exception e) {
            callback.onError(ad, "show error!", e);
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
        // Ready is set only by onContentReady with cached content and cleared on failure and
        // dismiss.
        return placement != null && ready;
    }

    @Override
    public String getPlatform() {
        return "tapjoy";
    }
}
