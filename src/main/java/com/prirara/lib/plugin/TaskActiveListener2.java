package com.prirara.lib.plugin;

import android.content.Context;

/**
 * Receives the reward of completed tasks when no RewardListener is set.
 */
public interface TaskActiveListener2 {

    void onReward(Context context, int reward);
}
