/* Stand-in for the Google Mobile Ads SDK (legacy API): RewardedVideoAd, the shared rewarded video
 * ad that MobileAds.getRewardedVideoAdInstance returns. */
package com.google.android.gms.ads.reward;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;

public interface RewardedVideoAd {

    void setRewardedVideoAdListener(RewardedVideoAdListener listener);

    void loadAd(String adUnitId, AdRequest request);

    boolean isLoaded();

    void show();

    void pause(Context context);

    void resume(Context context);

    void destroy(Context context);
}
