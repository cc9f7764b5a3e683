package com.prirara.lib.nads.view;

import android.view.ViewGroup;

/**
 * Puts the AdView's chosen banner view in as its only child, on the UI thread.
 */
class BannerViewTask implements Runnable {

    final AdView adView;

    BannerViewTask(AdView adView) {
        this.adView = adView;
    }

    @Override
    public void run() {
        if (adView.bannerView.getParent() != null) {
            ((ViewGroup) adView.bannerView.getParent()).removeView(adView.bannerView);
        }
        adView.removeAllViews();
        adView.addView(adView.bannerView);
    }
}
