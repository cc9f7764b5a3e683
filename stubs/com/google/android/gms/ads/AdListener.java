/* Stand-in for the Google Mobile Ads SDK (legacy API): AdListener, the callback base class of
 * AdView, InterstitialAd and AdLoader. Every method is empty; the project overrides what it needs. */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }

    public void onAdImpression() {
    }
}
