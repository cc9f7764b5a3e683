/*
 * Shows a Google Mobile Ads AdView at the fixed MEDIUM_RECTANGLE size through the shared native-ad
 * base, placing it in the base's container rather than handing out a view. load creates the view
 * and sends the request, reporting onLoaded once the request is issued, and the listener then sets
 * loading and ready and forwards SDK events. show swaps the container's children for this view and
 * centers it. pause and resume pass through to the view and route failures to onError. destroy
 * runs the base cleanup before releasing the view.
 */
package com.prirara.lib.nads.admob;

import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.prirara.lib.util.Logger;
import com.prirara.lib.nads.ad.BaseNative;
import com.prirara.lib.plugin.ActivityHolder;

public class AdmobMediumRectangle extends BaseNative {

    private AdView adView;

    @Override
    public void load() {
        try {
            callback.onRequest(ad);
            adView = new AdView(ActivityHolder.activity);
            // The size is set right after construction, before the listener and unit id, since
            // every load makes a new view.
            adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
            adView.setAdListener(createAdListener());
        } catch (Exception e) {
            Logger.error("initAd error", e);
        }
        try {
            adView.setAdUnitId(ad.adId);
            AdRequest adRequest = AdRequestFactory.getAdRequest();
            adView.loadAd(adRequest);
            callback.onLoaded(ad);
        } catch (Exception e) {
            Logger.error("loadAd error", e);
            loading = false;
            callback.onError(ad, "loadAd error!", e);
        }
    }

    private AdListener createAdListener() {
        return new AdListener() {
            @Override
            public void onAdClosed() {
                callback.onAdClosed(ad);
            }

            @Override
            public void onAdFailedToLoad(int i) {
                ready = false;
                loading = false;
                callback.onError(ad, String.valueOf(i), null);
            }

            @Override
            public void onAdImpression() {
                callback.onImpress(ad);
            }

            @Override
            public void onAdOpened() {
                callback.onClicked(ad);
            }

            @Override
            public void onAdLoaded() {
                loading = false;
                // ready depends on the view still existing, so a load that completes after destroy
                // stays not ready.
                ready = adView != null;
                callback.onReady(ad);
            }
        };
    }

    @Override
    public void show(String page) {
        // Does nothing when the base has no container or the view was destroyed; no onShown is
        // sent then.
        if (container != null && adView != null) {
            // Clearing first leaves the ad as the container's only child, so repeated show calls
            // do not stack views.
            container.removeAllViews();
            container.addView(adView);
            // Blocks focus from reaching the ad's child views.
            container.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            callback.onShown(ad);
            // RelativeLayout params with CENTER_IN_PARENT, applied after addView, center the view
            // at its wrapped size when the container is a RelativeLayout.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            adView.setLayoutParams(params);
        }
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    @Override
    public void pause() {
        try {
            if (adView != null) {
                adView.pause();
            }
        } catch (Exception e) {
            callback.onError(ad, "pause", e);
        }
    }

    @Override
    public void resume() {
        try {
            if (adView != null) {
                adView.resume();
            }
        } catch (Exception e) {
            callback.onError(ad, "resume", e);
        }
    }

    @Override
    public void destroy() {
        // Base cleanup runs before the view is released.
        super.destroy();
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
    }

    @Override
    public String getPlatform() {
        return "admob";
    }

}
