package com.prirara.lib.nads.ad;

import com.prirara.lib.nads.adapter.AdAdapter;

public abstract class BannerAdBase extends AdAdapter {

    public ImpressionTracker impressionTracker = new ImpressionTracker(this);

    /**
     * Changes with every load, so each loaded banner is counted once.
     */
    public String getImpressionId() {
        return ad.adId + ":" + loadStartTime;
    }
}
