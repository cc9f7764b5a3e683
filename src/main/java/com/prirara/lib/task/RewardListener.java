/*
 * Callback that receives a Context, a reward type string and an integer reward amount.
 */
package com.prirara.lib.task;

import android.content.Context;

public interface RewardListener {

    void onReward(Context context, String rewardType, int reward);
}
