/*
 * Loads and shows Inneractive rewarded video. load takes the placement from the ad id and creates
 * a spot whose full-screen unit controller holds an ad-view video content controller. It attaches
 * the adapter's video, events and request listeners, then sends the request. show presents the ad
 * only when the spot itself reports ready. Those listeners, created with this adapter, update
 * ready and the rewarded flag and raise the callbacks. The events listener destroys the spot on
 * dismissal.
 */
package com.prirara.lib.nads.inneractive;

import android.text.TextUtils;

import com.fyber.inneractive.sdk.external.InneractiveAdManager;
import com.fyber.inneractive.sdk.external.InneractiveAdRequest;
import com.fyber.inneractive.sdk.external.InneractiveAdSpot;
import com.fyber.inneractive.sdk.external.InneractiveAdSpotManager;
import com.fyber.inneractive.sdk.external.InneractiveAdViewVideoContentController;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenAdEventsListener;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenUnitController;
import com.fyber.inneractive.sdk.external.VideoContentListener;
import com.prirara.lib.nads.adapter.BaseRewardedVideo;
import com.prirara.lib.plugin.ActivityHolder;

public class InneractiveVideoAdapter extends BaseRewardedVideo {

    /**
     * Package-private so the events listener can destroy it on dismissal. Each load replaces it.
     */
    InneractiveAdSpot adSpot;
    private InneractiveFullscreenUnitController fullscreenController;
    /**
     * All three listeners are made once per adapter and attached again to each new spot and
     * controller. State from earlier loads therefore reaches them through the same adapter.
     */
    private VideoContentListener videoListener = new InneractiveVideoContentListener(this);
    private InneractiveFullscreenAdEventsListener fullscreenEventsListener = new InneractiveVideoEventsListener(this);
    private InneractiveAdSpot.RequestListener requestListener = new InneractiveVideoRequestListener(this);

    @Override
    public void load() {
        adId = ad.adId;

        // Initialization is checked against the SDK's own state here, not the initializer's flag.
        // initialize still returns early when that flag is already set.
        if (!InneractiveAdManager.wasInitialized())
            InneractiveSdkInitializer.initialize();

        // the ad id has the form "<prefix>_<placementId>"
        String inneractivePlacementID = "";
        // The part after the single underscore is the placement the request sends.
        String[] adIds = adId.split("_");
        if (adIds.length == 2){
            inneractivePlacementID = adIds[1];
        }
        if (TextUtils.isEmpty(inneractivePlacementID)) {
            callback.onError(ad, "inneractive spotid is null", null);
            return;
        }
        // Building and requesting are not wrapped in a try block. An exception here goes up to the
        // caller of load, and if it comes from creating the spot, onRequest has not been raised
        // yet.
        adSpot = InneractiveAdSpotManager.get().createSpot();
        fullscreenController = new InneractiveFullscreenUnitController();
        adSpot.addUnitController(fullscreenController);
        InneractiveAdViewVideoContentController videoContentController = new InneractiveAdViewVideoContentController();
        videoContentController.setEventsListener(videoListener);
        fullscreenController.addContentController(videoContentController);

        fullscreenController.setEventsListener(fullscreenEventsListener);
        adSpot.setRequestListener(requestListener);
        InneractiveAdRequest request = new InneractiveAdRequest(inneractivePlacementID);

        // onRequest is reported right before the request, after all listeners are in place.
        callback.onRequest(ad);
        adSpot.requestAd(request);
    }

    @Override
    public void show(String page) {
        // Readiness comes from the spot, not the adapter's ready flag. show does nothing when
        // there is no spot yet or the spot is not ready.
        if (adSpot != null && adSpot.isReady()) {
            if (fullscreenController != null) {
                fullscreenController.show(ActivityHolder.activity);
            }
        }
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    @Override
    public String getPlatform() {
        return "inneractive";
    }
}
