/* Stand-in for the Appnext SDK 2.4.x: RewardedVideo. A load with a non-empty placement id answers
 * adLoaded, an empty id answers adError; a show of a loaded ad answers adOpened, videoEnded and
 * onAdClosed, a show of an ad that is not loaded answers adError. No network is used and nothing
 * is drawn. */
package com.appnext.ads.fullscreen;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.appnext.core.callbacks.OnAdClicked;
import com.appnext.core.callbacks.OnAdClosed;
import com.appnext.core.callbacks.OnAdError;
import com.appnext.core.callbacks.OnAdLoaded;
import com.appnext.core.callbacks.OnAdOpened;
import com.appnext.core.callbacks.OnVideoEnded;

public class RewardedVideo {

    private final String placementId;
    private OnAdLoaded onAdLoaded;
    private OnAdOpened onAdOpened;
    private OnAdClicked onAdClicked;
    private OnAdClosed onAdClosed;
    private OnAdError onAdError;
    private OnVideoEnded onVideoEnded;
    private boolean loaded;

    /**
     * The context is not kept in this stub; the Appnext class uses it to load and to show the ad.
     */
    public RewardedVideo(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setOnAdLoadedCallback(OnAdLoaded onAdLoaded) {
        this.onAdLoaded = onAdLoaded;
    }

    public void setOnAdOpenedCallback(OnAdOpened onAdOpened) {
        this.onAdOpened = onAdOpened;
    }

    public void setOnAdClickedCallback(OnAdClicked onAdClicked) {
        this.onAdClicked = onAdClicked;
    }

    public void setOnAdClosedCallback(OnAdClosed onAdClosed) {
        this.onAdClosed = onAdClosed;
    }

    public void setOnAdErrorCallback(OnAdError onAdError) {
        this.onAdError = onAdError;
    }

    public void setOnVideoEndedCallback(OnVideoEnded onVideoEnded) {
        this.onVideoEnded = onVideoEnded;
    }

    public void loadAd() {
        final boolean valid = !TextUtils.isEmpty(placementId);
        new Handler(Looper.getMainLooper()).post(() -> {
            loaded = valid;
            if (valid) {
                if (onAdLoaded != null) {
                    onAdLoaded.adLoaded(placementId);
                }
            } else if (onAdError != null) {
                onAdError.adError("Placement id is empty");
            }
        });
    }

    /**
     * This stub draws nothing and reports opened, video ended and closed in one posted callback;
     * the Appnext SDK shows the video on its own screen and reports each event as it happens.
     */
    public void showAd() {
        if (!loaded) {
            new Handler(Looper.getMainLooper()).post(() -> {
                if (onAdError != null) {
                    onAdError.adError("Ad not ready");
                }
            });
            return;
        }
        loaded = false;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (onAdOpened != null) {
                onAdOpened.adOpened();
            }
            if (onVideoEnded != null) {
                onVideoEnded.videoEnded();
            }
            if (onAdClosed != null) {
                onAdClosed.onAdClosed();
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public void destroy() {
        loaded = false;
        onAdLoaded = null;
        onAdOpened = null;
        onAdClicked = null;
        onAdClosed = null;
        onAdError = null;
        onVideoEnded = null;
    }
}
