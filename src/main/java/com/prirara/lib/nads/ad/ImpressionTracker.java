package com.prirara.lib.nads.ad;

import com.prirara.lib.nads.adapter.AdAdapter;

/**
 * Reports a banner as shown once per impression id, however often the view refreshes.
 */
public class ImpressionTracker {

    private final AdAdapter owner;
    private String lastId;

    public ImpressionTracker(AdAdapter owner) {
        this.owner = owner;
    }

    public void recordImpression(String impressionId) {
        if (impressionId != null && !impressionId.equals(lastId)) {
            lastId = impressionId;
            owner.callback.onShown(owner.ad);
        }
    }
}
