/*
 * Turns the "adtype_ctrl" object of the app config JSON into lookups for ad units and show rules,
 * and answers queries from the last object that loaded. load parses everything into locals and
 * assigns the fields only once parsing is done, so a config that fails midway leaves the previous
 * state untouched. Ad units are indexed twice: as lists per type, and singly by name plus type.
 * The getters at the end read the stored ctrl object on every call, so they reflect the latest
 * successful load. The banner and delay settings are static, while the rest lives on the single
 * instance.
 */
package com.prirara.lib.nads.manager;

import android.util.SparseArray;
import android.util.SparseIntArray;

import com.prirara.lib.nads.model.AdData;
import com.prirara.lib.nads.model.AdDelayConfig;
import com.prirara.lib.plugin.CtrlRule;
import com.prirara.lib.util.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * The ad part ("adtype_ctrl") of the saved app config: the ad units by type and the show rules.
 */
public class AdConfig {

    /**
     * Copied from "adtype_ctrl" on every successful load, and 0 when the key is absent because
     * optInt defaults to 0; being static, they can be read without the instance.
     */
    public static int bannerMode;
    public static int bannerType;
    public static int adaptiveMode;
    /**
     * Seconds before the native interstitial may be closed; -1 or less also disables back press.
     */
    public static int delaySeconds;

    /**
     * Every "ad_weight" entry by type hash, in config order.
     */
    public SparseArray<ArrayList<AdData>> adsByType = new SparseArray<>();
    /**
     * The first entry for each name and type, keyed by ("chartboost" + name + type).hashCode().
     */
    public SparseArray<AdData> adMap = new SparseArray<>();
    /**
     * Value of each "max_filled" entry, keyed by its type string's hashCode; SparseIntArray.get
     * returns 0 for a type that was not listed.
     */
    public SparseIntArray maxFilled = new SparseIntArray();
    /**
     * True only when "preset_before" is present and its "show" flag is true.
     */
    public boolean presetBefore;
    /**
     * 0 when "preset_before" is missing or has no count.
     */
    public int presetBeforeCount;
    /**
     * Empty string when the config omits the key, as optString returns "" for a missing name.
     */
    public String tapjoyAppKey = "";
    public String inneractiveAppId = "";

    /**
     * Stays null unless "show_weight" or "delay_time" is present in the loaded config.
     */
    private AdDelayConfig delayConfig;
    /**
     * The "adtype_ctrl" object from the last successful load; it starts empty so the getters
     * return their defaults before any load.
     */
    private JSONObject ctrl = new JSONObject();

    /**
     * Holder idiom: the instance is built when getInstance first touches Holder, and class
     * initialisation makes that creation happen once.
     */
    private static class Holder {
        private static final AdConfig INSTANCE = new AdConfig();
    }

    public static AdConfig getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Replaces the whole ad config with the one in cfg (the saved app config JSON). A cfg that
     * cannot be read leaves the previous config in place.
     */
    public void load(String cfg) {
        try {
            // A cfg that is not JSON and one without "adtype_ctrl" both throw here, which goes
            // straight to the catch before any field changes.
            JSONObject ctrl = new JSONObject(cfg).getJSONObject("adtype_ctrl");
            SparseArray<ArrayList<AdData>> byType = new SparseArray<>();
            SparseArray<AdData> map = new SparseArray<>();
            // With no "ad_weight" array the loop never runs, and both indexes end up empty.
            JSONArray weights = ctrl.optJSONArray("ad_weight");
            for (int i = 0; weights != null && i < weights.length(); i++) {
                AdData ad = parseAd(weights.getJSONObject(i));
                // Lists are keyed by the type string's hashCode and keep the entries in config
                // order.
                ArrayList<AdData> list = byType.get(ad.type.hashCode());
                if (list == null) {
                    list = new ArrayList<>();
                    byType.put(ad.type.hashCode(), list);
                }
                list.add(ad);
                // Only the first entry per name and type goes into adMap; a later entry with the
                // same name and type but another ad id is still added to the per-type list.
                int key = ("chartboost" + ad.name + ad.type).hashCode();
                if (map.indexOfKey(key) < 0) {
                    map.put(key, ad);
                }
            }
            SparseIntArray filled = new SparseIntArray();
            // getInt below throws on a value that is not a number, which aborts the whole load.
            JSONObject maxObj = ctrl.optJSONObject("max_filled");
            if (maxObj != null) {
                Iterator<String> it = maxObj.keys();
                while (it.hasNext()) {
                    String type = it.next();
                    filled.put(type.hashCode(), maxObj.getInt(type));
                }
            }
            HashMap<String, String> showWeights = toMap(ctrl.optJSONObject("show_weight"));
            HashMap<String, String> delayTimes = toMap(ctrl.optJSONObject("delay_time"));
            // Stays null when both maps are null, because toMap returns null for a missing object.
            AdDelayConfig delay = null;
            if (showWeights != null || delayTimes != null) {
                delay = new AdDelayConfig();
                delay.showWeights = showWeights;
                delay.delayTimes = delayTimes;
            }
            JSONObject preset = ctrl.optJSONObject("preset_before");

            // No call from here on can throw, so all fields are replaced together only after the
            // whole config has parsed.
            adsByType = byType;
            adMap = map;
            maxFilled = filled;
            delayConfig = delay;
            presetBefore = preset != null && preset.optBoolean("show");
            presetBeforeCount = preset == null ? 0 : preset.optInt("count");
            bannerMode = ctrl.optInt("banner_mode");
            bannerType = ctrl.optInt("banner_type");
            adaptiveMode = ctrl.optInt("adaptive_mode");
            delaySeconds = ctrl.optInt("delay_seconds");
            tapjoyAppKey = ctrl.optString("tapjoy_app_key");
            inneractiveAppId = ctrl.optString("inneractive_app_id");
            this.ctrl = ctrl;
        } catch (Exception e) {
            Logger.error("AdConfig load error", e);
        }
    }

    /**
     * Builds one AdData from an "ad_weight" entry. Its priority rules keep config order, which
     * matters because PriorityManager.getPriority uses the first matching rule.
     */
    private AdData parseAd(JSONObject obj) throws Exception {
        AdData ad = new AdData();
        ad.name = obj.optString("name");
        ad.type = obj.optString("type");
        ad.adId = obj.optString("adid");
        ad.condition = obj.optString("condition");
        // "score:max_impressions", e.g. "100:30"; "0:0" never loads.
        String[] weight = obj.optString("weight", "0:0").split(":");
        // Integer.parseInt throws on a part that is not a number; the exception propagates out of
        // load, which keeps the old config.
        ad.score = Integer.parseInt(weight[0].trim());
        // A weight without a colon, e.g. "50", splits into one part: score 50 and a cap of 0.
        ad.current_impressions.max_impressions = weight.length > 1 ? Integer.parseInt(weight[1].trim()) : 0;
        JSONArray rules = obj.optJSONArray("priority");
        for (int i = 0; rules != null && i < rules.length(); i++) {
            CtrlRule rule = new CtrlRule();
            rule.expression = rules.getJSONObject(i).optString("condition");
            rule.priority = rules.getJSONObject(i).optInt("priority");
            ad.priorityList.add(rule);
        }
        return ad;
    }

    /**
     * Copies each key with its value as text, so a number 5 becomes "5"; a null object gives null,
     * not an empty map.
     */
    private static HashMap<String, String> toMap(JSONObject obj) {
        if (obj == null) {
            return null;
        }
        HashMap<String, String> map = new HashMap<>();
        Iterator<String> it = obj.keys();
        while (it.hasNext()) {
            String key = it.next();
            map.put(key, obj.optString(key));
        }
        return map;
    }

    /**
     * Null when neither "show_weight" nor "delay_time" is configured: interstitials then show at
     * once.
     */
    public AdDelayConfig getDelayConfig() {
        return delayConfig;
    }

    public int getPlacementPriority(String placementName) {
        JSONObject priorities = ctrl.optJSONObject("placement_priority");
        // 0 when "placement_priority" is absent or lacks the placement, since optInt defaults to
        // 0.
        return priorities == null ? 0 : priorities.optInt(placementName);
    }

    /**
     * "video:3,offerwall:1" style weight of the placement, else of "default", else "".
     */
    public String getOfferWeight(String placement) {
        JSONObject weights = ctrl.optJSONObject("offer_weight");
        return weights == null ? "" : weights.optString(placement, weights.optString("default"));
    }

    /**
     * Seconds between banner refreshes, 30 unless configured above 0.
     */
    public int getRefreshInterval(String type) {
        JSONObject intervals = ctrl.optJSONObject("refresh_interval");
        // For example, a configured 45 gives 45, while a missing key, 0 or -5 all give 30.
        int seconds = intervals == null ? 0 : intervals.optInt(type);
        return seconds > 0 ? seconds : 30;
    }

    public String getMaxAdContentRating() {
        // Empty string when the config does not set a rating.
        return ctrl.optString("max_ad_content_rating");
    }
}
