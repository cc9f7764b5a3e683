/*
 * Adapts the SDK's InterstitialAd to the shared interstitial base with the same two-stage load as
 * the banner. Each load makes a fresh ad object and listener, then sets the unit id and sends the
 * request, reporting onLoaded as soon as the request is issued. The listener sets ready on
 * onAdLoaded and clears it on failure or close. show also clears ready, so isReady reports false
 * after a show until the next load completes.
 */
package com.prirara.lib.nads.admob;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.prirara.lib.util.Logger;
import com.prirara.lib.nads.adapter.InterstitialAdBase;
import com.prirara.lib.plugin.ActivityHolder;

public class AdmobInterstitial extends InterstitialAdBase {

    private InterstitialAd interstitialAd;

    @Override
    public void load() {
        try {
            callback.onRequest(ad);
            interstitialAd = new InterstitialAd(ActivityHolder.activity);
            interstitialAd.setAdListener(createAdListener());
        } catch (Exception e) {
            Logger.error("initAd error", e);
        }
        // Runs even when the first block failed; any resulting exception is reported through
        // onError and clears loading.
        try {
            interstitialAd.setAdUnitId(ad.adId);
            AdRequest adRequest = AdRequestFactory.getAdRequest();
            interstitialAd.loadAd(adRequest);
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
                // Closing ends this ad's use; a new load is needed before isReady returns true
                // again.
                ready = false;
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
            public void onAdLoaded() {
                loading = false;
                ready = true;
                callback.onReady(ad);
            }

            @Override
            public void onAdOpened() {
                // Opening is reported as both a show and a click, in that order.
                callback.onShown(ad);
                callback.onClicked(ad);
            }
        };
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    @Override
    public void show(String page) {
        try {
            if (interstitialAd != null) {
                // The page is stored on the shared ad record before showing, so callbacks fired
                // during the show carry it.
                ad.page = page;
                interstitialAd.show();
                // Cleared after show returns whether or not a load had completed; a call with no
                // ad object does nothing and leaves ready as it was.
                ready = false;
            }
        } catch (Exception e) {
            callback.onError(ad, "admob show interstitial error!", e);
        }
    }

    @Override
    public String getPlatform() {
        return "admob";
    }

}
