/* Stand-in for the Google Mobile Ads SDK (legacy API): RewardItem, the reward handed to
 * onRewarded. The project only names the type. */
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
