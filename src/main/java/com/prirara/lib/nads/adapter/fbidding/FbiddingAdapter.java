package com.prirara.lib.nads.adapter.fbidding;

import android.view.View;

import com.facebook.ads.AdView;
import com.prirara.lib.nads.adapter.FbiddingAdAdapter;
import com.prirara.lib.nads.adapter.facebook.BannerFacebookAdapter;
import com.prirara.lib.nads.model.AdLoadState;

/**
 * Facebook banner won through bidding; its load state stays pending until the banner answers.
 */
public class FbiddingAdapter extends FbiddingAdAdapter {

    private AdView adView;

    @Override
    public void load() {
        loadState = new AdLoadState();
        adView = BannerFacebookAdapter.loadBanner(this, loadState);
    }

    /**
     * Drops the current banner and asks for a new bid and banner.
     */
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
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
    }

    @Override
    public String getPlatform() {
        return "fbidding";
    }
}
