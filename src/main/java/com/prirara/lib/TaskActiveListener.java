package com.prirara.lib;

import android.content.Context;

/**
 * Receives the reward of completed tasks when no RewardListener is set.
 */
public interface TaskActiveListener {

    void onReward(Context context, int reward);
}
