package com.prirara.lib.nads.admob;

import com.google.android.gms.ads.AdListener;

/**
 * A load failure clears both flags and passes the error code to onError as a string.
 */
class AdEventListener extends AdListener {

    final AdNativeInterstitial owner;

    AdEventListener(AdNativeInterstitial owner) {
        this.owner = owner;
    }


    @Override
    public void onAdFailedToLoad(int errorCode) {
        owner.ready = false;
        owner.loading = false;
        owner.callback.onError(owner.ad, String.valueOf(errorCode), null);
    }

    @Override
    public void onAdOpened() {
        owner.callback.onClicked(owner.ad);
    }
}
