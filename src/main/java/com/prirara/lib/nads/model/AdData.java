package com.prirara.lib.nads.model;

import com.prirara.lib.ads.model.AdBase;
import com.prirara.lib.plugin.CtrlRule;

import java.util.ArrayList;
import java.util.List;

/**
 * One "ad_weight" entry of the config: the unit, its score, its daily impression cap and its
 * priority rules.
 */
public class AdData extends AdBase {

    public int score;

    /**
     * Priority of the first matching rule of priorityList, set by AdCacheManager.
     */
    public int current_priority;

    public ImpressionCount current_impressions = new ImpressionCount();

    public String condition;

    public List<CtrlRule> priorityList = new ArrayList<>();

    public boolean isSameOne(AdBase other) {
        return other != null && type.equals(other.type) && name.equals(other.name) && adId.equals(other.adId);
    }

    /**
     * Impressions of one ad today against its cap.
     */
    public static class ImpressionCount {

        public int max_impressions;

        public int had_impressions;
    }
}
