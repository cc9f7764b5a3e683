/*
 * Loads an Inneractive banner and hands out the view that holds it. load takes the placement from
 * the ad id, builds a centered, transparent LinearLayout sized from the banner settings, creates a
 * spot with an ad-view unit controller and a video content controller, and sends the request.
 * InneractiveBannerRequestListener then sets ready, reports onReady and binds the SDK view into
 * adLayout. getView returns that layout and clears ready. The listeners read and write adSpot,
 * adLayout, ready, loading and callback directly, so load must run before getView returns a filled
 * layout.
 */
package com.prirara.lib.nads.inneractive;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.fyber.inneractive.sdk.external.InneractiveAdRequest;
import com.fyber.inneractive.sdk.external.InneractiveAdSpot;
import com.fyber.inneractive.sdk.external.InneractiveAdSpotManager;
import com.fyber.inneractive.sdk.external.InneractiveAdViewEventsListener;
import com.fyber.inneractive.sdk.external.InneractiveAdViewUnitController;
import com.fyber.inneractive.sdk.external.InneractiveAdViewVideoContentController;
import com.prirara.lib.util.Logger;
import com.prirara.lib.ads.common.AdSize;
import com.prirara.lib.nads.ad.BannerAdBase;
import com.prirara.lib.nads.manager.AdConfig;
import com.prirara.lib.plugin.ActivityHolder;

public class InneractiveBannerAdapter extends BannerAdBase {

    /**
     * Holds the SDK banner view once the request listener binds it. It stays null until a load
     * gets past the placement check, and getView returns it as is.
     */
    LinearLayout adLayout;
    /**
     * The spot of the latest load. The request listener compares the spot in each result with this
     * field, so a result for an older, replaced spot is not bound.
     */
    InneractiveAdSpot adSpot;

    @Override
    public void load() {
        adId = ad.adId;

        // The SDK is initialized lazily on the first load. If that fails the flag stays false, the
        // next load tries again, and this request still goes ahead.
        if (!InneractiveSdkInitializer.initialized)
            InneractiveSdkInitializer.initialize();

        // the ad id has the form "<prefix>_<placementId>"
        String inneractivePlacementID = "";
        // The split must give exactly two parts. An id like "a_b_c", or one with no underscore,
        // leaves the placement empty and the load is reported as an error.
        String[] adIds = adId.split("_");
        if (adIds.length == 2){
            inneractivePlacementID = adIds[1];
        }

        if (TextUtils.isEmpty(inneractivePlacementID)) {
            if(Logger.isEnabled()) Logger.log("InnerActiveBanner", "loadAd", ad.name, "banner", ad.page, "inneractive spotid is null");
            callback.onError(ad, "inneractive spotid is null", null);
            return;
        }

        if(Logger.isEnabled()) Logger.log("InnerActiveBanner", "loadAd", ad.name, "banner", ad.page, "inneractive Banner init spotId: "+inneractivePlacementID);
        adLayout = new LinearLayout(ActivityHolder.activity);
        adLayout.setGravity(Gravity.CENTER);
        adLayout.setBackgroundResource(android.R.color.transparent);
        // With bannerType 0 the box is a fixed 320x50 dp scaled by density, so density 2.0 gives
        // 640x100 px. Otherwise the banner takes the full width and is 90 dp tall for the 728 size
        // unit, or 50 dp for any other.
        if (AdConfig.bannerType == 0) {
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams((int) (320 * AdSize.density), (int) (50 * AdSize.density));
            adLayout.setLayoutParams(layoutParams);
        } else if (AdSize.adSize == AdSize.AdSizeUnit.ADSIZE_UNIT_728) {
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (90 * AdSize.density));
            adLayout.setLayoutParams(layoutParams);
        }else{
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (50 * AdSize.density));
            adLayout.setLayoutParams(layoutParams);
        }

        // The unit controller, the request listener and the content controller are all attached
        // before requestAd, so the result can be delivered and rendered.
        adSpot = InneractiveAdSpotManager.get().createSpot();
        InneractiveAdViewUnitController controller = new InneractiveAdViewUnitController();
        adSpot.addUnitController(controller);
        adSpot.setRequestListener(createRequestListener());
        controller.addContentController(new InneractiveAdViewVideoContentController());

        InneractiveAdRequest request = new InneractiveAdRequest(inneractivePlacementID);
        try {
            // onRequest is reported before requestAd. On an exception, loading is cleared but
            // no failure callback fires.
            callback.onRequest(ad);
            if (adSpot != null && request != null) {
                adSpot.requestAd(request);
            } else {
                loading = false;
                if(Logger.isEnabled()) Logger.log("InnerActiveBanner", "loadAd", ad.name, "banner", ad.page, "inneractive Banner loadAd error params empty");
            }
        } catch (Exception e) {
            loading = false;
            Logger.logError( "loadAd error", e);
        }
    }

    private InneractiveAdSpot.RequestListener createRequestListener(){
        return new InneractiveBannerRequestListener(this);
    }

    /**
     * The request listener calls this after a fill and attaches the result to the selected
     * controller. Each call makes a new listener bound to this adapter.
     */
    final InneractiveAdViewEventsListener createEventsListener(){
        return new InneractiveBannerEventsListener(this);
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    @Override
    public void destroy() {
        // The null check makes destroy a no-op before any load, or after a load stopped at the
        // placement check. adLayout is left as it is.
        if (adSpot != null) {
            adSpot.destroy();
        }
    }

    @Override
    public View getView() {
        // Handing out the view uses up the ad. isReady stays false until another request succeeds.
        ready = false;
        return adLayout;
    }

    @Override
    public String getPlatform() {
        return "inneractive";
    }
}
