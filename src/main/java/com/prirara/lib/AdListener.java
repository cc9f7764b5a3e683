package com.prirara.lib;

import com.prirara.lib.ads.model.AdBase;

/**
 * What the app hears from the ads. Every method does nothing here; the app overrides the ones it
 * needs.
 */
public abstract class AdListener {

    public void onAdLoadSucceeded(AdBase adBase) {
    }

    public void onAdClicked(AdBase adBase) {
    }

    public void onAdShow(AdBase adBase) {
    }

    public void onAdClosed(AdBase adBase) {
    }

    public void onAdError(AdBase adBase, String msg, Exception e) {
    }

    public void onAdNoFound(AdBase adBase) {
    }

    public void onRewarded(AdBase adBase) {
    }
}
