package com.prirara.lib.nads.adapter;

import com.prirara.lib.ads.model.AdBase;

/**
 * What an adapter reports about its ad. AdManager implements it.
 */
public interface AdAdapterCallback {

    /** A load attempt started. */
    void onRequest(AdBase ad);

    /** The request was handed to the SDK. */
    void onLoaded(AdBase ad);

    /** The ad arrived and can be shown. */
    void onReady(AdBase ad);

    /** The SDK answered but has no ad loaded. */
    void onNotReady(AdBase ad);

    /** A load or show failed. */
    void onError(AdBase ad, String msg, Exception e);

    /** The SDK counted an impression. */
    void onImpress(AdBase ad);

    /** The ad is on screen. */
    void onShown(AdBase ad);

    /** A click, or leaving the app through the ad. */
    void onClicked(AdBase ad);

    void onAdClosed(AdBase ad);

    /** The reward was earned. */
    void onRewarded(AdBase ad);

    void onVideoCompleted(AdBase ad);
}
