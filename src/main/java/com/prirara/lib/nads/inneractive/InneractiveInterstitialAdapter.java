/*
 * Loads and shows an Inneractive full-screen interstitial. load takes the placement from the ad id
 * and creates a spot whose full-screen unit controller holds a video content controller. It
 * attaches the video, events and request listeners, each given this adapter, then sends the
 * request. show presents the current controller on the held activity. The events listener clears
 * ready and destroys the spot on dismissal, and the listeners update ready and report through
 * callback.
 */
package com.prirara.lib.nads.inneractive;

import android.text.TextUtils;

import com.fyber.inneractive.sdk.external.InneractiveAdRequest;
import com.fyber.inneractive.sdk.external.InneractiveAdSpot;
import com.fyber.inneractive.sdk.external.InneractiveAdSpotManager;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenAdEventsListener;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenUnitController;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenVideoContentController;
import com.fyber.inneractive.sdk.external.VideoContentListener;
import com.prirara.lib.util.Logger;
import com.prirara.lib.nads.adapter.InterstitialAdBase;
import com.prirara.lib.plugin.ActivityHolder;

public class InneractiveInterstitialAdapter extends InterstitialAdBase {

    InneractiveAdSpot adSpot;
    /**
     * Replaced on each load that passes the placement check, and used by show. It is null until
     * then.
     */
    private InneractiveFullscreenUnitController fullscreenController;
    /**
     * Built once per adapter and attached to every new full-screen controller, so all loads report
     * through the same instance.
     */
    private InneractiveFullscreenAdEventsListener eventsListener = new InneractiveInterstitialEventsListener(this);

    @Override
    public void load() {
        adId = ad.adId;

        // The SDK is initialized lazily here as well. A failed attempt leaves the flag false, and
        // the next load retries.
        if (!InneractiveSdkInitializer.initialized)
            InneractiveSdkInitializer.initialize();

        // the ad id has the form "<prefix>_<placementId>"
        String inneractivePlacementID = "";
        // Placement id must be the second of exactly two "_" parts. Anything else is reported as
        // an error, before onRequest.
        String[] adIds = adId.split("_");
        if (adIds.length == 2){
            inneractivePlacementID = adIds[1];
        }

        if (TextUtils.isEmpty(inneractivePlacementID)) {
            callback.onError(ad, "inneractive spotid is null", null);
            return;
        }

        // onRequest is reported before the spot is built. If building or requesting throws, the
        // error is only logged: no error callback fires and loading is left unchanged.
        try {
            callback.onRequest(ad);
            adSpot = InneractiveAdSpotManager.get().createSpot();
            fullscreenController = new InneractiveFullscreenUnitController();
            InneractiveFullscreenVideoContentController videoContentController = new InneractiveFullscreenVideoContentController();
            videoContentController.setEventsListener(createVideoListener());
            fullscreenController.addContentController(videoContentController);

            fullscreenController.setEventsListener(eventsListener);
            adSpot.addUnitController(fullscreenController);
            adSpot.setRequestListener(new InneractiveInterstitialRequestListener(this));
            InneractiveAdRequest request = new InneractiveAdRequest(inneractivePlacementID);
            adSpot.requestAd(request);
        } catch (Exception e) {
            Logger.logError( "loadAd error", e);
        }
    }

    private VideoContentListener createVideoListener(){
        return new InneractiveInterstitialVideoListener(this);
    }

    @Override
    public void show(String page) {
        // The ready flag is not checked here. show presents whatever the current controller holds,
        // and it does nothing until a load has created one.
        if (fullscreenController != null) {
            fullscreenController.show(ActivityHolder.activity);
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
