/*
 * Provides a singleton that parses the per-language task texts from JSON into a map and returns
 * fixed English texts for the page labels.
 */
package com.prirara.lib.task.config;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

/**
 * The task texts by language, and the fixed texts of the pages.
 */
public class TaskLanguageManager {
    private static final TaskLanguageManager instance = new TaskLanguageManager();

    private TaskLanguageManager() {
    }

    public static TaskLanguageManager getInstance() {
        return instance;
    }

    /**
     * lang_str, {"en":{...},"de":{...}}, as language to the JSON text of its texts.
     */
    public HashMap<String, String> getLanguageMap(String langStr) {
        HashMap<String, String> map = new HashMap<>();
        // A null or empty input gives an empty map, not null.
        if (TextUtils.isEmpty(langStr)) {
            return map;
        }
        try {
            // If the input is not valid JSON, the constructor throws before anything is added, so
            // the result is an empty map.
            JSONObject json = new JSONObject(langStr);
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Entries whose value is not a JSON object are skipped.
                JSONObject texts = json.optJSONObject(key);
                if (texts != null) {
                    // Keys are lowercased, so "EN" and "en" share one entry, and the one iterated
                    // later wins. For example, {"EN":{"a":"b"},"x":1} gives {en={"a":"b"}}.
                    map.put(key.toLowerCase(), texts.toString());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }

    public String getCopySuccessMsg() {
        return "Copied";
    }

    public String getHeadTitle() {
        return "Tasks";
    }

    public String getEarnRewardsText() {
        return "Earn rewards";
    }

    public String getCopyButtonText() {
        return "Copy";
    }

    public String getHeadDetailText() {
        return "Complete a task to get its reward";
    }
}
