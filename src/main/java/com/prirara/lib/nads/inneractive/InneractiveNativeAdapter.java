package com.prirara.lib.nads.inneractive;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.fyber.inneractive.sdk.external.InneractiveAdManager;
import com.fyber.inneractive.sdk.external.InneractiveAdRequest;
import com.fyber.inneractive.sdk.external.InneractiveAdSpot;
import com.fyber.inneractive.sdk.external.InneractiveAdSpotManager;
import com.fyber.inneractive.sdk.external.InneractiveAdViewEventsListener;
import com.fyber.inneractive.sdk.external.InneractiveAdViewUnitController;
import com.fyber.inneractive.sdk.external.InneractiveAdViewVideoContentController;
import com.prirara.lib.R;
import com.prirara.lib.nads.ad.BaseNative;
import com.prirara.lib.plugin.ActivityHolder;

/**
 * Native adapter. It inflates magic_native_ia on load and binds the SDK view into its inner layout
 * only when shown.
 */
public class InneractiveNativeAdapter extends BaseNative {
    private InneractiveAdSpot adSpot;
    private LinearLayout adLayout;
    private ViewGroup container;
    private InneractiveAdViewUnitController unitController;
    /**
     * Listeners are created once per adapter and reused by every spot it creates.
     */
    private InneractiveAdSpot.RequestListener requestListener = new InneractiveNativeRequestListener(this);
    private InneractiveAdViewEventsListener eventsListener = new InneractiveNativeEventsListener(this);

    @Override
    public void load() {
        adId = ad.adId;

        // This checks the SDK's own wasInitialized rather than the initializer's flag.
        if (!InneractiveAdManager.wasInitialized())
            InneractiveSdkInitializer.initialize();

        // the ad id has the form "<prefix>_<placementId>"
        String inneractivePlacementID = "";
        // The placement rule is the same as for banners: exactly two "_" parts, otherwise report
        // an error before any spot is created.
        String[] adIds = adId.split("_");
        if (adIds.length == 2)
            inneractivePlacementID = adIds[1];
        if (TextUtils.isEmpty(inneractivePlacementID)) {
            callback.onError(ad, "inneractive spotid is null", null);
            return;
        }

        adSpot = InneractiveAdSpotManager.get().createSpot();
        unitController = new InneractiveAdViewUnitController();
        unitController.setEventsListener(eventsListener);
        InneractiveAdViewVideoContentController videoController = new InneractiveAdViewVideoContentController();
        videoController.setEventsListener(new InneractiveNativeVideoListener(this));
        unitController.addContentController(videoController);
        adSpot.addUnitController(unitController);
        adSpot.setRequestListener(requestListener);
        LayoutInflater inflater = (LayoutInflater) ActivityHolder.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Without an inflater the spot is already configured, but no request is sent and no
        // callback fires.
        if (inflater == null)
            return;
        // Inflated with a null parent, so the container gets its layout params only when added to
        // super.container.
        container = (ViewGroup) inflater.inflate(R.layout.magic_native_ia, null);
        container.setBackgroundResource(android.R.color.transparent);

        adLayout = (LinearLayout) container.findViewById(R.id.magic_inneractive_ad_layout);
        adLayout.setGravity(Gravity.CENTER);

        InneractiveAdRequest request = new InneractiveAdRequest(inneractivePlacementID);
        // The view tree exists before the request goes out, so show can bind as soon as the
        // spot is ready.
        callback.onRequest(ad);
        adSpot.requestAd(request);
    }

    @Override
    public void show(String page) {
        // Showing needs a parent view, an inflated layout and a ready spot. Otherwise the call
        // does nothing.
        if (super.container != null && adLayout != null && adSpot.isReady()) {
            ad.page = page;
            // Existing children are removed so only this ad is shown. The view is bound before the
            // container is attached.
            super.container.removeAllViews();
            unitController.bindView(adLayout);
            super.container.addView(container);
            // Showing consumes the ad. onShown is raised here rather than from the impression
            // event.
            ready = false;
            callback.onShown(ad);
        }
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    @Override
    public void destroy() {
        if (adSpot != null) {
            adSpot.destroy();
        }
    }

    @Override
    public String getPlatform() {
        return "inneractive";
    }
}
