/* Stand-in for the Google Mobile Ads SDK (legacy API): the one RewardedVideoAd of the process.
 * A load with a unit id answers onRewardedVideoAdLoaded, an empty id answers
 * onRewardedVideoAdFailedToLoad(1); a show of a loaded ad answers opened, started, completed,
 * rewarded and closed. destroy drops the listener, but the instance stays usable. */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

final class SharedRewardedVideoAd implements RewardedVideoAd {

    private static final int ERROR_CODE_INVALID_REQUEST = 1;

    private RewardedVideoAdListener listener;
    private boolean loaded;

    @Override
    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    @Override
    public void loadAd(String adUnitId, AdRequest request) {
        final boolean valid = !TextUtils.isEmpty(adUnitId);
        new Handler(Looper.getMainLooper()).post(() -> {
            loaded = valid;
            if (listener == null) {
                return;
            }
            if (valid) {
                listener.onRewardedVideoAdLoaded();
            } else {
                listener.onRewardedVideoAdFailedToLoad(ERROR_CODE_INVALID_REQUEST);
            }
        });
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }

    @Override
    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        // A local copy, because the close callback may destroy this ad and clear the field.
        final RewardedVideoAdListener shown = listener;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (shown == null) {
                return;
            }
            shown.onRewardedVideoAdOpened();
            shown.onRewardedVideoStarted();
            shown.onRewardedVideoCompleted();
            shown.onRewarded(new RewardItem() {
            });
            shown.onRewardedVideoAdClosed();
        });
    }

    @Override
    public void pause(Context context) {
        // No video plays in this stand-in, so there is nothing to pause.
    }

    @Override
    public void resume(Context context) {
        // No video plays in this stand-in, so there is nothing to resume.
    }

    @Override
    public void destroy(Context context) {
        listener = null;
        loaded = false;
    }
}
