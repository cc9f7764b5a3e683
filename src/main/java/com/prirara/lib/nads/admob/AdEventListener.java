package com.prirara.lib.nads.admob;

import com.google.android.gms.ads.AdListener;

/**
 * A load failure clears both flags and passes the error code to onFailed as a string.
 */
class AdEventListener extends AdListener {

    final AdNativeInterstitial owner;

    AdEventListener(AdNativeInterstitial owner) {
        this.owner = owner;
    }


    @Override
    public void onAdFailedToLoad(int errorCode) {
        owner.loaded = false;
        owner.loading = false;
        owner.adCallback.onFailed(owner.adModel, String.valueOf(errorCode), null);
    }

    @Override
    public void onAdOpened() {
        owner.adCallback.onOpened(owner.adModel);
    }
}
