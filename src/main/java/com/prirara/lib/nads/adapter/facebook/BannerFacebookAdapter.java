/*
 * Wraps one Facebook AdView as a 50 dp high banner: loadBanner builds the view, attaches a
 * listener that turns SDK events into ready and loading flags and callback calls, then starts the
 * load. getView exposes the current view, and reload runs destroy, clears ready and calls load, so
 * the old view is released before a new request starts.
 */
package com.prirara.lib.nads.adapter.facebook;

import android.text.TextUtils;
import android.view.View;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.prirara.lib.nads.ad.BannerAdBase;
import com.prirara.lib.nads.adapter.mediation.MediationInfo;
import com.prirara.lib.nads.model.AdLoadState;
import com.prirara.lib.plugin.ActivityHolder;
import com.prirara.lib.util.Logger;

/**
 * Facebook Audience Network banner. reload() drops the current banner and loads a new one.
 */
public class BannerFacebookAdapter extends BannerAdBase {

    private AdView adView;

    @Override
    public void load() {
        loadBanner(null);
    }

    /**
     * Loads a banner; a bid state, when given, gets the outcome too.
     */
    protected void loadBanner(final AdLoadState loadState) {
        // Captured as a final local because inside the anonymous listener, this would mean the
        // listener rather than the adapter.
        final BannerFacebookAdapter owner = this;
        try {
            owner.callback.onRequest(owner.ad);
            // The mediation service is set only when a name is configured; with a null or empty
            // name the call is skipped.
            if (!TextUtils.isEmpty(MediationInfo.name)) {
                AdSettings.setMediationService(MediationInfo.name + "_" + MediationInfo.version);
            }
            AdView adView = new AdView(ActivityHolder.activity, owner.ad.adId, AdSize.BANNER_HEIGHT_50);
            adView.setAdListener(new AdListener() {
                @Override
                public void onError(Ad fbAd, AdError adError) {
                    owner.ready = false;
                    owner.loading = false;
                    // The bid state is written before the callback, so code reacting to onError
                    // already sees the failed result.
                    if (loadState != null) {
                        loadState.result = false;
                    }
                    owner.callback.onError(owner.ad, adError.getErrorMessage(), null);
                }

                @Override
                public void onAdLoaded(Ad fbAd) {
                    owner.loading = false;
                    owner.ready = true;
                    if (loadState != null) {
                        loadState.result = true;
                    }
                    owner.callback.onReady(owner.ad);
                }

                @Override
                public void onAdClicked(Ad fbAd) {
                    owner.callback.onClicked(owner.ad);
                }

                @Override
                public void onLoggingImpression(Ad fbAd) {
                    owner.callback.onImpress(owner.ad);
                }
            });
            adView.loadAd();
            // This does not mean an ad has arrived; that is reported through onAdLoaded and
            // onReady.
            owner.callback.onLoaded(owner.ad);
            // Assigned only after loadAd returns, so an exception above leaves getView returning
            // the previous value.
            this.adView = adView;
        } catch (Exception e) {
            Logger.error("loadAd error", e);
        }
    }

    public void reload() {
        destroy();
        ready = false;
        load();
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
    public void destroy() {
        // Nulling the field makes repeated destroy calls do nothing and makes getView return null
        // until the next load.
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
    }

    @Override
    public String getPlatform() {
        return "facebook";
    }
}
