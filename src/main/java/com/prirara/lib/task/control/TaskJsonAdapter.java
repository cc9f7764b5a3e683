/*
 * Turns task JSON objects into `Task`, `TaskContent`, `TaskTacticsBean` and `TaskBranch` beans,
 * and flattens a task back into the JSON object the pages read. Missing fields fall back to the
 * `opt` defaults: zero, an empty string, or the default written at the call. Localized text comes
 * from `getLanguage`, which picks one JSON object of texts per language. `getText` then prefers a
 * key found in those texts over the same key in the raw object. `parseSettings` takes a JSON array
 * of groups and hands the control and display-rule beans to `TaskDataManager`. It stores a changed
 * template in `TaskSettings`.
 */
package com.prirara.lib.task.control;

import android.text.TextUtils;

import com.prirara.lib.task.bean.Task;
import com.prirara.lib.task.bean.TaskBranch;
import com.prirara.lib.task.bean.TaskConfigBean;
import com.prirara.lib.task.bean.TaskContent;
import com.prirara.lib.task.bean.TaskDisplayRule;
import com.prirara.lib.task.bean.TaskTacticsBean;
import com.prirara.lib.task.bean.TaskTemplate;
import com.prirara.lib.task.config.CoinManager;
import com.prirara.lib.task.config.TaskConfig;
import com.prirara.lib.task.util.TaskUtils;
import com.prirara.lib.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the task JSON of the config ("last_app_task") into beans and writes the JSON the pages read.
 */
public class TaskJsonAdapter {

    /**
     * An empty or missing id yields null. Every other field defaults, and `top` is true only for
     * the value 1, so a value of 2 gives false.
     */
    protected Task parseTask(JSONObject o) {
        String id = o.optString("id");
        if (TextUtils.isEmpty(id)) return null;
        Task task = new Task();
        task.setId(id);
        task.setWeight(o.optInt("weight"));
        task.setVersion(o.optInt("version"));
        task.setTaskSaveTime(o.optLong("save_time"));
        task.setExpireTime(o.optString("expire_time"));
        task.setTopTask(o.optInt("top") == 1);
        task.setServiceType(o.optInt("service_type"));
        task.setLocationTypeList(toList(o.optJSONArray("location")));
        return task;
    }

    /**
     * A missing `task_type` yields null. The language texts are resolved once here and reused for
     * `title` and `desc`.
     */
    protected TaskContent parseTaskContent(JSONObject o, HashMap<String, String> lang, String curLang) {
        String taskType = o.optString("task_type");
        if (TextUtils.isEmpty(taskType)) return null;
        JSONObject texts = getLanguage(lang, curLang);
        TaskContent content = new TaskContent();
        content.setTaskType(taskType);
        content.setTitle(getText(texts, o, "title"));
        content.setDesc(getText(texts, o, "desc"));
        content.setIcon(o.optString("icon"));
        content.setTargetId(o.optString("target_id"));
        content.setTargetPkgName(o.optString("target_pkg"));
        content.setTargetFeature(o.optString("target_feature"));
        content.setUri(o.optString("uri"));
        content.setAppStore(o.optString("app_store"));
        content.setAppStoreUri(o.optString("app_store_uri"));
        content.setBrowser(o.optString("browser"));
        content.setWebUrl(o.optString("web_url"));
        content.setSdkBannerStyle(o.optString("sdk_banner_style", "default"));
        content.setSdkBannerImg(o.optString("sdk_banner_img"));
        content.setSdkNativeStyle(o.optString("sdk_native_style", "default"));
        content.setSdkNativePromoteImg(o.optString("sdk_native_img"));
        content.setSdkInterStyle(o.optString("sdk_inter_style", "default"));
        content.setSdkIntersPortraitImg(o.optString("sdk_inter_portrait_img"));
        content.setSdkIntersLandscapeImg(o.optString("sdk_inter_landscape_img"));
        return content;
    }

    /**
     * Without a `tactics` object the result is null, which `TaskRule.checkPolicyRule` treats as
     * not repeating. `ratio` defaults to 100, and `repeat` is true only for 1.
     */
    protected TaskTacticsBean parseTacticsBean(JSONObject o) {
        JSONObject tactics = o.optJSONObject("tactics");
        if (tactics == null) return null;
        TaskTacticsBean bean = new TaskTacticsBean();
        bean.setRatio(tactics.optInt("ratio", 100));
        bean.setRepeat(tactics.optInt("repeat") == 1);
        return bean;
    }

    /**
     * A task in specifyMap gives its own reward to the parsed branches.
     */
    protected ArrayList<TaskBranch> parseTaskBranches(HashMap<String, Task> specifyMap, JSONObject o,
                                                      HashMap<String, String> lang, String curLang, String taskId) {
        // A missing or empty array returns null, not an empty list.
        JSONArray array = o.optJSONArray("branches");
        if (array == null || array.length() <= 0) return null;
        JSONObject texts = getLanguage(lang, curLang);
        // When `specifyMap` holds a task under this id, its branch's reward name and count replace
        // those of every branch parsed below.
        TaskBranch specify = specifyMap == null ? null : TaskUtils.getTaskBranch(specifyMap.get(taskId));
        ArrayList<TaskBranch> branches = new ArrayList<>(array.length());
        for (int i = 0; i < array.length(); i++) {
            JSONObject b = array.optJSONObject(i);
            if (b == null) continue;
            TaskBranch branch = new TaskBranch();
            // Without `index`, the 1-based position is used, so the third entry gets 3. Null
            // entries are skipped but still advance `i`, so they count toward the position.
            branch.setBranchIndex(b.optInt("index", i + 1));
            branch.setRewardsCount(b.optInt("rewards_count"));
            String rewardsName = getText(texts, b, "rewards_name");
            // An empty reward name falls back to the coin unit.
            branch.setRewardsName(TextUtils.isEmpty(rewardsName) ? CoinManager.getInstance().getCoinUnit() : rewardsName);
            if (specify != null) {
                branch.setRewardsName(specify.getRewardsName());
                branch.setRewardsCount(specify.getRewardsCount());
            }
            branch.setExperienceTime(b.optLong("experience_time"));
            branch.setDetailCopy(getText(texts, b, "detail_copy"));
            branch.setShowDetail(b.optInt("show_detail") == 1);
            branch.setVerificationByApp("app".equals(b.optString("verify")));
            branches.add(branch);
        }
        return branches;
    }

    /**
     * The first task group holding "control", "display_rule" or "template" gives the settings.
     */
    public void parseSettings(String json) {
        // The search stops at the first matching group. For groups
        // `[{"a":1},{"template":{}},{"control":{}}]` the second is taken, so the third's control
        // is ignored. Invalid JSON is logged and leaves `group` null.
        JSONObject group = null;
        try {
            JSONArray groups = new JSONArray(json);
            for (int i = 0; i < groups.length() && group == null; i++) {
                JSONObject g = groups.optJSONObject(i);
                if (g != null && (g.has("control") || g.has("display_rule") || g.has("template"))) {
                    group = g;
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        // With no matching group, both `parseControl` and `parseDisplayRule` get null and return
        // null, so `TaskDataManager` receives null control and persona.
        if (group == null) group = new JSONObject();
        TaskDataManager.getInstance().setTaskControl(parseControl(group.optJSONObject("control")));
        TaskDataManager.getInstance().setTaskPersona(parseDisplayRule(group.optJSONObject("display_rule")));
        JSONObject template = group.optJSONObject("template");
        // A template without a path leaves the stored one alone. Otherwise the stored value is
        // replaced when it is absent, is not a `TaskTemplate`, or differs in path or version.
        if (template != null && !TextUtils.isEmpty(template.optString("path"))) {
            String path = template.optString("path");
            int version = template.optInt("version");
            Object stored = TaskSettings.getInstance().getSettingObject("defaultTemplateKey");
            if (!(stored instanceof TaskTemplate) || !path.equals(((TaskTemplate) stored).getTemplatePath())
                    || version != ((TaskTemplate) stored).getVersion()) {
                TaskSettings.getInstance().putSetting("defaultTemplateKey", new TaskTemplate(path, version, true));
            }
        }
    }

    /**
     * Null input gives a null bean. A missing `max_daily` takes the `TaskConfig` default, and a
     * value of -3 is clamped to 0.
     */
    private TaskConfigBean parseControl(JSONObject o) {
        if (o == null) return null;
        TaskConfigBean bean = new TaskConfigBean();
        // A negative maximum would break the today-list building.
        bean.setTaskMaxDaily(Math.max(0, o.optInt("max_daily", TaskConfig.getInstance().getDefaultMaxDaily())));
        bean.setBannerTaskType(o.optInt("banner_type"));
        bean.setNativeTaskType(o.optInt("native_type"));
        bean.setInterstitialTaskType(o.optInt("inter_type"));
        bean.setTaskDelayTime(o.optLong("delay"));
        bean.setTaskOfferShowDelay(o.optLong("offer_delay"));
        // Each key of `follow_max` is copied with `optInt`, so a non-numeric value becomes 0.
        // Without the object, no map is set.
        JSONObject follow = o.optJSONObject("follow_max");
        if (follow != null) {
            HashMap<String, Integer> map = new HashMap<>();
            Iterator<String> keys = follow.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, follow.optInt(key));
            }
            bean.setTaskFollowMaxMap(map);
        }
        return bean;
    }

    /**
     * Missing `hide_types` or `hide_ids` arrays add nothing, because `toList` returns an empty
     * list for null.
     */
    private TaskDisplayRule parseDisplayRule(JSONObject o) {
        if (o == null) return null;
        TaskDisplayRule rule = new TaskDisplayRule();
        rule.getHideTaskTypes().addAll(toList(o.optJSONArray("hide_types")));
        rule.getHideTaskIds().addAll(toList(o.optJSONArray("hide_ids")));
        return rule;
    }

    /**
     * One task as the pages read it.
     */
    public JSONObject toJson(Task task, TaskConfigBean config) {
        // A null content or branch just leaves its keys out. A `JSONException` is logged and the
        // partly filled object is returned.
        JSONObject json = new JSONObject();
        TaskContent content = task.getTaskContent();
        TaskBranch branch = TaskUtils.getTaskBranch(task);
        try {
            json.put("id", task.getId());
            // The state is written as its enum ordinal, so reordering `TaskState` changes the
            // numbers the pages see.
            json.put("state", task.getTaskState().ordinal());
            json.put("weight", task.getWeight());
            json.put("top", task.isTopTask());
            json.put("adPubId", task.getAdPubId());
            json.put("enterType", task.getEnterType());
            json.put("locationType", task.getShowLocationType());
            json.put("expireTime", task.getExpireTime());
            json.put("maxDaily", config != null ? config.getTaskMaxDaily() : TaskConfig.getInstance().getDefaultMaxDaily());
            json.put("coinUnit", CoinManager.getInstance().getCoinUnit());
            json.put("rewardsIcon", CoinManager.getInstance().getRewardsIcon());
            if (content != null) {
                json.put("taskType", content.getTaskType());
                json.put("title", content.getTitle());
                json.put("desc", content.getDesc());
                json.put("icon", content.getIcon());
                json.put("targetId", content.getTargetId());
                json.put("targetPkg", content.getTargetPkgName());
                json.put("targetFeature", content.getTargetFeature());
                json.put("webUrl", content.getWebUrl());
                json.put("sdkBannerStyle", content.getSdkBannerStyle());
                json.put("sdkBannerImg", content.getSdkBannerImg());
                json.put("sdkNativeStyle", content.getSdkNativeStyle());
                json.put("sdkNativePromoteImg", content.getSdkNativePromoteImg());
                json.put("sdkInterStyle", content.getSdkInterStyle());
                json.put("sdkIntersPortraitImg", content.getSdkIntersPortraitImg());
                json.put("sdkIntersLandscapeImg", content.getSdkIntersLandscapeImg());
            }
            if (branch != null) {
                json.put("branchIndex", branch.getBranchIndex());
                json.put("rewardsName", branch.getRewardsName());
                // The count comes from `TaskUtils.calculateRewardCount` using the task, branch and
                // config, not the branch's raw count.
                json.put("rewardsCount", TaskUtils.calculateRewardCount(task, branch, config));
                json.put("experienceTime", branch.getExperienceTime());
                json.put("detailCopy", branch.getDetailCopy());
                json.put("showDetail", branch.isShowDetail());
            }
        } catch (JSONException e) {
            Logger.logException(e);
        }
        return json;
    }

    /**
     * The texts of the current language, else English.
     */
    private JSONObject getLanguage(HashMap<String, String> lang, String curLang) {
        // When the current language is present it is used even if its text is empty, which gives
        // null with no English fallback. For `{"de":""}` with `"de"`, the result is null. An
        // absent language uses `"en"`, and invalid JSON gives null.
        String text = lang == null ? null : lang.containsKey(curLang) ? lang.get(curLang) : lang.get("en");
        if (TextUtils.isEmpty(text)) return null;
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * A key present in the texts wins even when its value is empty. With texts `{"title":""}`, the
     * title is empty even if the raw object has one.
     */
    private String getText(JSONObject texts, JSONObject o, String key) {
        return texts != null && texts.has(key) ? texts.optString(key) : o.optString(key);
    }

    /**
     * A null array yields an empty list, and each element is converted to a string by `optString`.
     */
    private ArrayList<String> toList(JSONArray array) {
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.optString(i));
        }
        return list;
    }
}
