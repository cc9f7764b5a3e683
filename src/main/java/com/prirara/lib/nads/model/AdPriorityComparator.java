package com.prirara.lib.nads.model;

import java.util.Comparator;

/**
 * Best first: by score plus 10000 per priority level.
 */
public class AdPriorityComparator implements Comparator<AdData> {

    @Override
    public int compare(AdData a, AdData b) {
        return Integer.compare(b.score + b.current_priority * 10000, a.score + a.current_priority * 10000);
    }
}
