package com.prirara.lib.nads.admob;

import com.google.android.gms.ads.AdListener;
import com.prirara.lib.util.Logger;

/**
 * Forwards AdmobNativeBanner's load failures and opens to its callback. A failure clears ready and
 * loading and reports the SDK error code as text, and an open is logged and reported as a click.
 */
class NativeBannerListener extends AdListener {
    final AdmobNativeBanner outer;

    NativeBannerListener(AdmobNativeBanner admobNativeBanner) {
        this.outer = admobNativeBanner;
    }

    @Override
    public void onAdFailedToLoad(int i) {
        outer.ready = false;
        outer.loading = false;
        outer.callback.onError(outer.ad, String.valueOf(i), null);
    }

    @Override
    public void onAdOpened() {
        Logger.debug("ADUNativeBanner onAdOpened");
        outer.callback.onClicked(outer.ad);
    }
}
