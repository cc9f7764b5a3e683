/*
 * Runs AdView.refreshBanner, which re-posts this same task, forming the refresh loop.
 */
package com.prirara.lib.nads.view;

/**
 * 刷新广告
 */
class RefreshTask implements Runnable {

    final AdView adView;

    RefreshTask(AdView adView) {
        this.adView = adView;
    }

    @Override
    public void run() {
        adView.refreshBanner();
    }
}
