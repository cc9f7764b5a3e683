package com.prirara.lib.nads.adapter;

public abstract class BaseRewardedVideo extends AdAdapter {

    /**
     * Set by AdManager.showVideo before the show; the reward is reported only when it is set.
     */
    public boolean rewarded;
}
