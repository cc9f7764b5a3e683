/*
 * Singleton with no instance state that fills the static PrivacyState from values saved in
 * ActivityHolder.ExtrasStore and from server responses. initGlobalState restores saved values at
 * startup. updateAdConfigs, when online, sends two requests. The app-info request goes to
 * AppInfoCallback and then applyUserProfile. The config request goes to AdConfigCallback, which
 * may switch to updateTestConfigs and TestConfigCallback. Both config callbacks save a checked cfg
 * and then call loadAppConfig. loadAppConfig applies the saved cfg and finally fires
 * ActivityHolder.initCallback.
 */
package com.prirara.lib.plugin;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.prirara.lib.util.AdConfigChecker;
import com.prirara.lib.util.DeviceUtil;
import com.prirara.lib.util.HttpLoader;
import com.prirara.lib.util.Logger;
import com.prirara.lib.util.MemoryUtils;
import com.prirara.lib.util.RandomUtils;
import com.prirara.lib.util.http.HttpClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ConfigManager {

    private ConfigManager() {

    }

    /**
     * The instance is created on the first getInstance call, made thread-safe by
     * class-initialisation rules.
     */
    private static class InstanceHolder {
        private static final ConfigManager INSTANCE = new ConfigManager();
    }

    public static ConfigManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Requires ActivityHolder.ExtrasStore and ActivityHolder.context to be set.
     */
    public void initGlobalState() {
        PrivacyState.deviceToken = RandomUtils.getDeviceToken();
        PrivacyState.ip = ActivityHolder.ExtrasStore.getString("ip");
        PrivacyState.ipFeature = ActivityHolder.ExtrasStore.getString("ipfeature");
        // Read as an int; 0 marks outside the EU for the GDPR default below.
        PrivacyState.isEu = ActivityHolder.ExtrasStore.getInt("is_eu");
        PrivacyState.sessionId = RandomUtils.getSessionId();
        PrivacyState.totalMemory = MemoryUtils.getTotalMemory(ActivityHolder.context);
        Logger.debug("total_memory: " + PrivacyState.totalMemory);

        PrivacyState.agreePolicy = ActivityHolder.ExtrasStore.getBoolean("agree_policy");
        PrivacyState.confirmGdpr = ActivityHolder.ExtrasStore.getBoolean("confirm_gdpr");
        String accountToken = DeviceUtil.getMetaData("ACCOUNT_TOKEN");
        // Missing ACCOUNT_TOKEN meta-data shows a toast and leaves accountToken unchanged;
        // otherwise every '@' is stripped, e.g. "@abc@" → "abc".
        if (TextUtils.isEmpty(accountToken)) {
            Toast.makeText(ActivityHolder.context, "ACCOUNT_TOKEN is null!", Toast.LENGTH_LONG).show();
        } else {
            PrivacyState.accountToken = accountToken.replace("@", "");
        }
        //不是欧盟地区，默认不用同意
        if (PrivacyState.gdprEnabled && 0 == PrivacyState.isEu) {
            PrivacyState.agreePolicy = true;
            PrivacyState.confirmGdpr = true;
        }
        if (Logger.isDebug()) {
            Logger.debug("gdpr info confirm_gdpr=" + PrivacyState.confirmGdpr + ",iseu=" + PrivacyState.isEu + ",agree=" + PrivacyState.agreePolicy);
        }
        String pubId = ActivityHolder.ExtrasStore.getString("pubid");
        // A saved pubid overrides only when non-empty; loadAppConfig may replace it again.
        if (!TextUtils.isEmpty(pubId)) {
            PrivacyState.pubId = pubId;
        }
        // Default geo setting; loadAppConfig replaces it when the config has geo_update_url.
        PrivacyState.setGeoConfig("geo.$DM$/g:50,g.$DM$/g:50");
        try {
            //取出上次保存的app信息
            String appData = ActivityHolder.ExtrasStore.getString("last_app_info");
            // Empty saved data returns early; lastAppVersion is restored so AdConfigCallback can
            // skip a config whose version has not changed.
            applyUserProfile(appData);
            PrivacyState.lastAppVersion = ActivityHolder.ExtrasStore.getString("last_app_version");
        } catch (Exception e) {
            Logger.error("appData error", e);
        }
    }

    /**
     * 更新广告参数配置
     */
    public void updateAdConfigs() {
        // Offline there is no request and no loadAppConfig call, so PrivacyState keeps what
        // initGlobalState restored. Online, the two requests run independently, with no order
        // between their callbacks.
        if (DeviceUtil.isNetworkAvailable()) {
            //默认都进行更新app信息
            requestAppInfo();
            if (Logger.isDebug()) {
                Logger.debug("adconfigs_[updatedata] --------");
            }
            final String url = PrivacyState.buildConfigUrl(PrivacyState.baseUrl, PrivacyState.appKey, PrivacyState.deviceToken, PrivacyState.sessionId);
            HttpClient.enqueue(url, new AdConfigCallback(this));
        }
    }

    /**
     * True unless cfg fails to parse, lacks adtype_ctrl or ad_weight (the resulting exception
     * yields false), or holds a single entry whose weight is empty or "0:0". Two or more entries,
     * or an empty array, pass unchecked. e.g. [{"weight":"0:0"}] → false, [{"weight":"3:1"}] →
     * true.
     */
    boolean isValidWeightConfig(String str) {
        boolean valid = false;
        try {
            JSONObject jsonObject = new JSONObject(str);
            jsonObject = jsonObject.optJSONObject("adtype_ctrl");
            JSONArray ad_weight = jsonObject.optJSONArray("ad_weight");
            if (ad_weight.length() == 1) {
                //当开关关闭时，weight只有一条数据，并且为：0:0
                JSONObject obj = (JSONObject) ad_weight.get(0);
                String weight = obj.optString("weight");
                valid = !TextUtils.isEmpty(weight) && !"0:0".equals(weight);
            } else {
                valid = true;
            }
        } catch (Exception e) {
            Logger.error(e);
            valid = false;
        }
        return valid;
    }

    /**
     * Builds the interest and sex profile only from infos entries whose package is in
     * installedPkgs; because parsing happens before clearUserProfile, bad JSON leaves the previous
     * profile in place.
     */
    void applyUserProfile(String appData) {
        if (TextUtils.isEmpty(appData)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(appData);
            JSONArray infos = jsonObject.optJSONArray("infos");
            if (null == infos) {
                return;
            }
            List<AppUsageInfo> appUsageInfos = new ArrayList<AppUsageInfo>();
            for (int i = 0; i < infos.length(); i++) {
                AppUsageInfo appUsageInfo = new AppUsageInfo();
                JSONObject object = (JSONObject) infos.get(i);
                appUsageInfo.pkgname = object.optString("pkgname");
                appUsageInfo.category = object.optString("category");
                appUsageInfo.tags = object.optString("tags");
                appUsageInfo.ages = object.optString("ages");
                appUsageInfo.sex = object.optString("sex");
                appUsageInfos.add(appUsageInfo);
            }
            List<AppUsageInfo> matchedInfos = new ArrayList<AppUsageInfo>();
            for (AppUsageInfo appInfo : appUsageInfos) {
                if (PrivacyState.installedPkgs.contains(appInfo.pkgname)) {
                    matchedInfos.add(appInfo);
                }
            }
            Map<String, Integer> groupSexs = new HashMap<String, Integer>();
            // Once parsing succeeds, old values are dropped even when nothing matches; then the
            // string fields become "" and sex stays null.
            clearUserProfile();
            {
                StringBuilder categoryTagBuilder = new StringBuilder();
                StringBuilder agesBuilder = new StringBuilder();
                StringBuilder tagsBuilder = new StringBuilder();
                StringBuilder categoriesBuilder = new StringBuilder();
                for (AppUsageInfo appInfo : matchedInfos) {
                    // Each match adds a leading comma, e.g. categories game and tool give
                    // ",game,tool"; categoryTags interleaves category and tags.
                    categoryTagBuilder.append(",").append(appInfo.category).append(",").append(appInfo.tags);
                    agesBuilder.append(",").append(appInfo.ages);
                    tagsBuilder.append(",").append(appInfo.tags);
                    categoriesBuilder.append(",").append(appInfo.category);
                    Integer count = groupSexs.get(appInfo.sex);
                    if (count == null) {
                        count = 1;
                    } else {
                        count = count + 1;
                    }
                    groupSexs.put(appInfo.sex, count);
                }
                PrivacyState.categoryTags = categoryTagBuilder.toString();
                PrivacyState.ages = agesBuilder.toString();
                PrivacyState.tags = tagsBuilder.toString();
                PrivacyState.categories = categoriesBuilder.toString();
            }
            // sex is set only for a unique highest count: m=3, f=1 gives "m"; m=2, f=2 leaves it
            // null.
            if (groupSexs.size() > 0) {
                Object[] counts = groupSexs.values().toArray();
                // Sorted ascending, so the last element is the highest count.
                Arrays.sort(counts);
                int max = (int) counts[counts.length - 1];
                List<String> maxSexes = new ArrayList<String>();
                Set<String> sexes = groupSexs.keySet();
                for (String sex : sexes) {
                    if (max == groupSexs.get(sex)) {
                        maxSexes.add(sex);
                    }
                }
                if (maxSexes.size() == 1) {
                    PrivacyState.sex = maxSexes.get(0);
                }
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    private void clearUserProfile() {
        PrivacyState.categoryTags = null;
        PrivacyState.ages = null;
        PrivacyState.sex = null;
        PrivacyState.tags = null;
        PrivacyState.categories = null;
    }

    final void updateTestConfigs() {
        if (Logger.isDebug()) {
            Logger.debug("adconfigs_[testdata] --------");
        }
        // Same request shape as the live config but sent to a separate host; TestConfigCallback
        // saves and applies the result.
        final String url = PrivacyState.buildConfigUrl("test.adconfig.example", PrivacyState.appKey, PrivacyState.deviceToken, PrivacyState.sessionId);
        HttpClient.enqueue(url, new TestConfigCallback(this));
    }

    /**
     * Package whose presence isTestDevice checks.
     */
    private static final String OPEN_TEST_DEVICE = "com.yifans.test.device";

    /**
     * 判断是否为测试设备。
     * 当媒体音量为3且安装了测试应用时，表示当前为测试设备
     */
    public boolean isTestDevice(Context context) {
        if (Logger.isDebug()) {
            Logger.debug("[isTestDeviceDebugModle] start check device modle");
        }
        if (context == null) {
            return false;
        }
        try {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            int current = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (Logger.isDebug()) {
                Logger.debug("[isTestDeviceDebugModle] current = " + current);
            }
            // A missing package makes getApplicationInfo throw, which lands in the catch and
            // returns false; so appInfo is non-null whenever the next line runs.
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo appInfo = packageManager.getApplicationInfo(OPEN_TEST_DEVICE, PackageManager.GET_UNINSTALLED_PACKAGES);
            boolean isTestDevice = current == 3 && appInfo != null;
            if (Logger.isDebug()) {
                Logger.debug("[isTestDeviceDebugModle] Device has open debugModle: " + isTestDevice);
            }
            return isTestDevice;
        } catch (Exception ignored) {
        }
        return false;
    }

    /**
     * Keyed by name, so a duplicate name keeps the last entry; a JSONException stops the loop but
     * returns the entries read so far.
     */
    private Map<String, AppInfo> parseAppInfos(JSONArray ary) {
        Map<String, AppInfo> appInfos = new HashMap<String, AppInfo>();
        if (ary == null || ary.length() == 0) {
            return appInfos;
        }
        try {
            for (int i = 0; i < ary.length(); i++) {
                JSONObject obj = (JSONObject) ary.get(i);
                AppInfo info = new AppInfo();
                info.name = obj.optString("name");
                info.pkgname = obj.optString("pkgname");
                info.uri = obj.optString("uri");
                info.weburl = obj.optString("weburl");
                appInfos.put(info.name, info);
            }
        } catch (JSONException e) {
            Logger.error(e);
        }
        return appInfos;
    }

    /**
     * Entries without a priority default to 1; a null array yields an empty list, and a
     * JSONException keeps the rules read before it.
     */
    private List<CtrlRule> parseCtrlList(JSONArray ctrlListObj) {
        List<CtrlRule> ctrlList = new ArrayList<CtrlRule>();
        if (ctrlListObj == null) {
            return ctrlList;
        }
        try {
            for (int i = 0; i < ctrlListObj.length(); i++) {
                JSONObject obj = (JSONObject) ctrlListObj.get(i);
                CtrlRule rule = new CtrlRule();
                rule.expression = obj.optString("condition");
                rule.priority = obj.optInt("priority", 1);
                ctrlList.add(rule);
            }
        } catch (JSONException e) {
            Logger.error(e);
        }
        return ctrlList;
    }

    /**
     * Applies the cfg last saved by AdConfigCallback or TestConfigCallback. With nothing saved it
     * returns before setting appInfoLoaded or calling initCallback; an exception part way also
     * skips those final steps.
     */
    public void loadAppConfig() {
        String cfg = ActivityHolder.ExtrasStore.getString("last_app_cfg");
        if (TextUtils.isEmpty(cfg)) {
            return;
        }
        try {
            Logger.debug("init app cfg");
            JSONObject obj = new JSONObject(cfg);
            int debug = obj.optInt("debug");
            // Only turns debug logging on; any other value leaves the current setting.
            if (1 == debug) {
                Logger.setDebug(Boolean.TRUE);
            }
            PrivacyState.category = obj.optString("category");
            PrivacyState.serversUrl = obj.optString("servers_url");
            PrivacyState.pubAccount = obj.optString("pubaccount");
            PrivacyState.appFeature = obj.optString("appfeature");
            PrivacyState.icon = obj.optString("icon");

            JSONArray ctrlListObj = obj.optJSONArray("ctrl");
            PrivacyState.ctrlList = parseCtrlList(ctrlListObj);

            //预加载ICON
            if (!TextUtils.isEmpty(PrivacyState.icon)) {
                // The icon path is resolved against baseUrl and fetched ahead of use.
                PrivacyState.icon = PrivacyState.resolveUrl(PrivacyState.baseUrl, PrivacyState.icon);
                HttpLoader.getInstance().load(PrivacyState.icon);
            }

            // Unlike initGlobalState, a missing pubid or appid here resets the field to "".
            String pubId = obj.optString("pubid");
            if (!TextUtils.isEmpty(pubId)) {
                PrivacyState.pubId = pubId;
            } else {
                PrivacyState.pubId = "";
            }
            String appid = obj.optString("appid");
            if (!TextUtils.isEmpty(appid)) {
                PrivacyState.appId = appid;

                // appid is also saved under _pid when the store exists.
                if (ActivityHolder.ExtrasStore != null) {
                    ActivityHolder.ExtrasStore.putString("_pid", appid);
                }
            } else {
                PrivacyState.appId = "";
            }
            JSONObject aliyun_log_service = obj.optJSONObject("aliyun_log_service");
            if (aliyun_log_service != null) {
                // The log-service settings object is created once; its fields are overwritten on
                // each load.
                if (PrivacyState.aliyunLogConfig == null) {
                    PrivacyState.aliyunLogConfig = new AliyunLogConfig();
                }
                PrivacyState.aliyunLogConfig.accessKeyId = aliyun_log_service.optString("access_key_id");
                PrivacyState.aliyunLogConfig.accessKeySecret = aliyun_log_service.optString("access_key_secret");
                PrivacyState.aliyunLogConfig.endpoint = aliyun_log_service.optString("endpoint");
                PrivacyState.aliyunLogConfig.logTopic = aliyun_log_service.optString("log_topic");
                PrivacyState.aliyunLogConfig.logSource = aliyun_log_service.optString("log_source");
                PrivacyState.aliyunLogConfig.projectName = aliyun_log_service.optString("project_name");
            }

            JSONObject updateObj = obj.optJSONObject("update");
            if (updateObj != null) {
                int push = updateObj.optInt("push");
                // Intervals change only for positive values; zero or a missing key keeps the
                // previous value.
                if (push > 0) {
                    PrivacyState.pushInterval = push;
                }
                int start = updateObj.optInt("start");
                if (start > 0) {
                    PrivacyState.startInterval = start;
                }
                int geo = updateObj.optInt("geo");
                if (geo > 0) {
                    PrivacyState.geoInterval = geo;
                }
                int onResume = updateObj.optInt("onresume");
                if (onResume > 0) {
                    PrivacyState.resumeInterval = onResume;
                }
            }

            JSONObject adtypeObj = obj.optJSONObject("adtype_ctrl");
            if (adtypeObj != null) {

                int ad_delay = adtypeObj.optInt("ad_delay");
                // The first-start time is saved once and reused on later loads.
                PrivacyState.firstStartTime = ActivityHolder.ExtrasStore.getLong("app_first_start_time");
                if (PrivacyState.firstStartTime <= 0) {
                    PrivacyState.firstStartTime = System.currentTimeMillis();
                    ActivityHolder.ExtrasStore.putLong("app_first_start_time", PrivacyState.firstStartTime);
                }

                PrivacyState.adDelay = ad_delay;

                //Statistics log switch
                String logSwitch = adtypeObj.optString("biz_log_ctrl");

                if (PrivacyState.bizLogSwitch == null) {
                    PrivacyState.bizLogSwitch = new HashMap<String, Integer>();
                }
                // Rebuilt on every load, with "default" set to 1. Entries are name:value pairs,
                // e.g. "click:0,show:1" adds click=0 and show=1. Items without exactly one colon
                // are skipped. A non-numeric value throws and ends the whole load through the
                // outer catch.
                PrivacyState.bizLogSwitch.clear();

                PrivacyState.bizLogSwitch.put("default", 1);
                if (!TextUtils.isEmpty(logSwitch)) {
                    String[] events = logSwitch.split(",");
                    String[] item = null;
                    for (String s : events) {
                        item = s.split(":");
                        if (item.length == 2) {
                            PrivacyState.bizLogSwitch.put(item[0], Integer.valueOf(item[1]));
                            if (Logger.isDebug()) {
                                Logger.debug("Statistics logSwitch: " + item[0] + " - " + Integer.valueOf(item[1]));
                            }
                        }
                    }
                }

                if (adtypeObj.has("geo_update_url")) {
                    PrivacyState.setGeoConfig(adtypeObj.optString("geo_update_url"));
                }

                PrivacyState.adjustPurchaseToken = adtypeObj.optString("adjust_purchase_token");
                PrivacyState.adjustSkuToken = adtypeObj.optString("adjust_sku_token");

                // Any positive value becomes 1 and anything else 0; the field is left unchanged
                // when the key is absent.
                if (adtypeObj.has("task_type")) {
                    int taskType = adtypeObj.optInt("task_type");
                    if (taskType > 0) {
                        PrivacyState.taskType = 1;
                    } else {
                        PrivacyState.taskType = 0;
                    }
                }

                // sysLogCtrl is 1 only when the value passes AdConfigChecker.isValid; an absent or
                // empty value gives 0.
                if (adtypeObj.has("sys_log_ctrl")) {
                    String sysLogStr = adtypeObj.optString("sys_log_ctrl");
                    if (TextUtils.isEmpty(sysLogStr)) {
                        PrivacyState.sysLogCtrl = 0;
                    } else {
                        boolean isSysLog = AdConfigChecker.isValid(sysLogStr, "", "", "");
                        PrivacyState.sysLogCtrl = isSysLog ? 1 : 0;
                    }
                } else {
                    PrivacyState.sysLogCtrl = 0;
                }

                // optInt gives 0 when the key is missing.
                PrivacyState.ngAdsCtrl = adtypeObj.optInt("ngads_ctrl");

            }
            JSONArray infos = obj.optJSONArray("appinfo");
            PrivacyState.appInfos = parseAppInfos(infos);
            // The flag and callback come last, so reaching them means every earlier step
            // completed.
            PrivacyState.appInfoLoaded = true;
            if (ActivityHolder.initCallback != null) {
                ActivityHolder.initCallback.onCall();
            }
        } catch (Exception e) {
            Logger.error("loadAppInfo error", e);
        }
    }

    private void requestAppInfo() {
        // The response is handled by AppInfoCallback.
        String url = PrivacyState.buildAppInfoUrl(PrivacyState.baseUrl, PrivacyState.appKey, PrivacyState.deviceToken, PrivacyState.sessionId);
        HttpClient.enqueue(url, new AppInfoCallback(this));
    }
}
