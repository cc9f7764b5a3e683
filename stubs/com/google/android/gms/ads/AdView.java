/* Stand-in for the Google Mobile Ads SDK (legacy API): AdView, the banner view. A load with a
 * unit id and a size answers onAdLoaded then onAdImpression; without them it answers
 * onAdFailedToLoad(1). A click on a loaded view answers onAdOpened; a destroyed view answers
 * nothing. No network is used. */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    private static final int ERROR_CODE_INVALID_REQUEST = 1;

    private AdListener adListener;
    private String adUnitId;
    private AdSize adSize;
    private boolean loaded;

    public AdView(Context context) {
        this(context, null);
    }

    public AdView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnClickListener(v -> {
            if (loaded) {
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (adListener != null) {
                        adListener.onAdOpened();
                    }
                });
            }
        });
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void loadAd(AdRequest request) {
        final boolean valid = !TextUtils.isEmpty(adUnitId) && adSize != null;
        new Handler(Looper.getMainLooper()).post(() -> {
            loaded = valid;
            if (adListener == null) {
                return;
            }
            if (valid) {
                adListener.onAdLoaded();
                adListener.onAdImpression();
            } else {
                adListener.onAdFailedToLoad(ERROR_CODE_INVALID_REQUEST);
            }
        });
    }

    public void pause() {
        // Nothing refreshes in this stand-in, so there is nothing to pause.
    }

    public void resume() {
        // Nothing refreshes in this stand-in, so there is nothing to resume.
    }

    public void destroy() {
        adListener = null;
        loaded = false;
    }
}
