/*
 * Wraps a Google Mobile Ads AdView as a banner for the shared banner base. load builds a fresh
 * view, sets the unit id and size, and starts the request. It reports onRequest, then onLoaded as
 * soon as the request is issued. The listener later moves the shared loading and ready flags and
 * forwards SDK events to the callback, so onReady, not onLoaded, signals that getView has content.
 * pause, resume and destroy pass through to the view while it exists, and destroy drops it so
 * getView then returns null.
 */
package com.prirara.lib.nads.admob;

import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.prirara.lib.util.Logger;
import com.prirara.lib.nads.ad.BannerAdBase;
import com.prirara.lib.nads.manager.AdConfig;
import com.prirara.lib.plugin.ActivityHolder;

public class AdmobBanner extends BannerAdBase {

    private AdView adView;

    @Override
    public void load() {
        try {
            // A failure in this block is only logged; the second block then reports any exception
            // that follows from it through onError.
            callback.onRequest(ad);
            adView = new AdView(ActivityHolder.activity);
            adView.setAdListener(createAdListener());
        } catch (Exception e) {
            Logger.error("initAd error", e);
        }
        try {
            adView.setAdUnitId(ad.adId);
            // bannerMode 0 picks the fixed BANNER size; any other value picks SMART_BANNER.
            if (AdConfig.bannerMode == 0) {
                adView.setAdSize(AdSize.BANNER);
            } else {
                adView.setAdSize(AdSize.SMART_BANNER);
            }
            AdRequest adRequest = AdRequestFactory.getAdRequest();
            adView.loadAd(adRequest);
            // Sent once loadAd returns, before the SDK answers; the outcome arrives later through
            // onAdLoaded or onAdFailedToLoad.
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
                // The SDK's opened event is what this class reports as a click.
                callback.onClicked(ad);
            }

            @Override
            public void onAdLoaded() {
                loading = false;
                // ready follows whether the view still exists, so a load that finishes after
                // destroy leaves ready false.
                ready = adView != null;
                callback.onReady(ad);
            }
        };
    }

    @Override
    public void pause() {
        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    public void resume() {
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void destroy() {
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    @Override
    public View getView() {
        return adView;
    }

    @Override
    public String getPlatform() {
        return "admob";
    }

}
