/*
 * Holds per-network weights that decide whether an ad is shown, and per-network delay values, both
 * read from string maps with a "default" fallback entry. shouldShowAd first uses up the preset
 * counter in AdConfig, then draws against a "show|skip" weight pair. getDelayTime turns a
 * "min-max" range or a single number into an int. Both methods fall back to a fixed answer (show,
 * or 0) when an entry is missing or does not parse.
 */
package com.prirara.lib.nads.model;

import android.text.TextUtils;

import com.prirara.lib.util.Logger;
import com.prirara.lib.util.RandomUtils;
import com.prirara.lib.nads.manager.AdConfig;

import java.util.HashMap;
import java.util.Random;

/**
 * Description : 广告展示权重及延时配置
 */

public class AdDelayConfig {

    /**
     * showWeights and delayTimes are keyed by network name, with "default" as the fallback entry.
     */
    public HashMap<String, String> showWeights;
    /**
     * Values are "min-max" ranges or single integers, read by getDelayTime.
     */
    public HashMap<String, String> delayTimes;
    public HashMap<String, String> configMap;

    /**
     * 是否需要展示前条广告
     */
    public boolean shouldShowAd(String adName) {
        // While AdConfig.presetBeforeCount is positive, each call uses one count and returns
        // AdConfig.presetBefore without reading the weights; e.g. a count of 2 fixes the next two
        // answers.
        if (AdConfig.getInstance().presetBeforeCount > 0) {
            AdConfig.getInstance().presetBeforeCount -= 1;

            return AdConfig.getInstance().presetBefore;
        }

        // Missing, empty, unsplittable or unparsable weights, or two that sum to 0 or less,
        // default to showing.
        if (showWeights == null || showWeights.isEmpty()) {
            if (Logger.isDebug()) {
                Logger.debug("NGAds_AdDelay_hasBefore_posweightMap is empty!!! default before out");
            }
            return true;
        }

        String weight;
        // Networks without an entry use the "default" key.
        if (showWeights.containsKey(adName)) {
            weight = showWeights.get(adName);
        } else {
            weight = showWeights.get("default");
        }

        if (TextUtils.isEmpty(weight)) {
            if (Logger.isDebug()) {
                Logger.debug("NGAds_AdDelay_hasBefore_weight String is empty!!! default before out");
            }
            return true;
        } else {
            if (Logger.isDebug()) {
                Logger.debug("NGAds_AdDelay_hasBefore_weight: " + weight);
            }
        }

        String[] weights = weight.split("\\|");
        if (weights.length == 2) {
            try {
                int hasResult = Integer.parseInt(weights[0]);
                int noResult = Integer.parseInt(weights[1]);

                // For "3|1" the draw runs from 0 to 3 and values 0 to 2 return true, so the ad
                // shows 3 times in 4; catching IllegalArgumentException also covers the
                // NumberFormatException from parsing.
                if (new Random().nextInt(hasResult + noResult) < hasResult) {
                    return true;
                }
            } catch (IllegalArgumentException e) {
                Logger.error(e);
                return true;
            }
        } else {
            if (Logger.isDebug()) {
                Logger.debug("NGAds_AdDelay_weight config is error!!! default before out" + weight);
            }
            return true;
        }

        return false;
    }

    /**
     * 获取广告展示延时
     */
    public int getDelayTime(String adName) {
        int defaultDelayTime = 0;
        if (delayTimes == null || delayTimes.isEmpty()) {
            if (Logger.isDebug()) {
                Logger.debug("NGAds_AdDelay_getDelayTime_delaytimeMap is empty!!! DelayTime = 0");
            }
            return defaultDelayTime;
        }

        String delayTime;
        if (delayTimes.containsKey(adName)) {
            delayTime = delayTimes.get(adName);
        } else {
            delayTime = delayTimes.get("default");
        }

        // A network with no entry and no "default" entry yields null here, which also ends in 0.
        if (TextUtils.isEmpty(delayTime)) {
            if (Logger.isDebug()) {
                Logger.debug("NGAds_AdDelay_getDelayTime_delayTime String is empty!!! DelayTime = 0");
            }
            return defaultDelayTime;
        } else {
            if (Logger.isDebug()) {
                Logger.debug("NGAds_AdDelay_getDelayTime_delayTime: " + delayTime);
            }
        }

        // "min-max" picks a value in the range: for "2-5", a draw below 4 adds 0 to 3, giving 2
        // to 5. A single number is used as is.
        String[] times = delayTime.split("(?<=\\d)-");
        if (times.length == 2) {
            try {
                int min = Integer.parseInt(times[0]);
                int max = Integer.parseInt(times[1]);

                int offset = RandomUtils.nextInt(max - min + 1);
                defaultDelayTime = min + offset;
            } catch (NumberFormatException e) {
                Logger.error(e);
                return defaultDelayTime;
            }
        } else {
            if (times.length == 1) {
                try {
                    defaultDelayTime = Integer.valueOf(times[0]);
                } catch (NumberFormatException e) {
                    Logger.error(e);
                    return defaultDelayTime;
                }
            } else {
                return defaultDelayTime;
            }
        }

        return defaultDelayTime;
    }
}
