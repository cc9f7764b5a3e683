/* Stand-in for the Google Mobile Ads SDK (legacy API): UnifiedNativeAd, the assets of one loaded
 * native ad. AdLoader makes it; UnifiedNativeAdView reports clicks on its asset views through it,
 * as onAdOpened on the loader's AdListener, until the ad is destroyed. */
package com.google.android.gms.ads.formats;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.VideoController;

public abstract class UnifiedNativeAd {

    private final String headline;
    private final String body;
    private final String callToAction;
    private final NativeAd.Image icon;
    private final VideoController videoController;
    private final AdListener adListener;
    private boolean destroyed;

    protected UnifiedNativeAd(String headline, String body, String callToAction, NativeAd.Image icon,
                              VideoController videoController, AdListener adListener) {
        this.headline = headline;
        this.body = body;
        this.callToAction = callToAction;
        this.icon = icon;
        this.videoController = videoController;
        this.adListener = adListener;
    }

    public String getHeadline() {
        return headline;
    }

    public String getBody() {
        return body;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public NativeAd.Image getIcon() {
        return icon;
    }

    public VideoController getVideoController() {
        return videoController;
    }

    public void destroy() {
        destroyed = true;
    }

    void onAssetClicked() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!destroyed && adListener != null) {
                adListener.onAdOpened();
            }
        });
    }

    public interface OnUnifiedNativeAdLoadedListener {

        void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd);
    }
}
