/*
 * Handles the test-device config requested by ConfigManager.updateTestConfigs. Unlike
 * AdConfigCallback it has no version check and saves no version: any cfg passing
 * isValidWeightConfig is saved with its campaign, task and fetch time. Both the failure path and
 * the response path end in loadAppConfig, so the saved config is applied either way.
 */
package com.prirara.lib.plugin;

import android.util.Log;

import com.prirara.lib.util.DeviceUtil;
import com.prirara.lib.util.Logger;
import com.prirara.lib.util.RandomUtils;
import com.prirara.lib.util.http.HttpCallback;
import com.prirara.lib.util.http.HttpRequest;
import com.prirara.lib.util.http.HttpResponse;

import java.io.IOException;

import org.json.JSONObject;

class TestConfigCallback implements HttpCallback {

    final ConfigManager owner;

    TestConfigCallback(ConfigManager owner) {
        this.owner = owner;
    }

    @Override
    public void onFailure(HttpRequest request, IOException e) {
        if (Logger.isDebug()) {
            // Writes straight through android.util.Log under a fixed tag, and only in debug mode.
            Log.d("SDK_3953", "update cfg data onFailure");
        }
        owner.loadAppConfig();
    }

    @Override
    public void onResponse(HttpResponse response) {
        try {
            String sCodeJson = new String(response.body, "utf-8");
            String debugJson = RandomUtils.decode(sCodeJson, PrivacyState.appKey);
            // 启用配置开关打印服务器返回的测试配置
            if (DeviceUtil.isSwitchOn("SHOW_ADCONFIGS_JSON")) {
                Logger.debug("[adconfigs_getRemoteTestData]" + "\n" + debugJson);
            }
            JSONObject jsonObj = new JSONObject(debugJson);
            String cfg = jsonObj.optString("cfg");

            // An invalid weight config leaves last_app_cfg untouched, so loadAppConfig falls back
            // to the earlier saved config.
            if (owner.isValidWeightConfig(cfg)) {
                String campaign = jsonObj.optString("campaign");
                String task = jsonObj.optString("task");

                ActivityHolder.ExtrasStore.putString("last_app_cfg", cfg);
                ActivityHolder.ExtrasStore.putString("last_app_campaign", campaign);
                ActivityHolder.ExtrasStore.putString("last_app_task", task);
                long updateTimeSeconds = System.currentTimeMillis() / 1000L;
                ActivityHolder.ExtrasStore.putLong("update_data_time", updateTimeSeconds);
            } else {
                if (Logger.isDebug()) {
                    Logger.warn("--- the test remote_ad weight configs is error, use location configs ---");
                }
                // Same backdating as in AdConfigCallback: now minus (resumeInterval − 3600)
                // seconds, e.g. resumeInterval 3600 saves the current time.
                long updateTimeSeconds = System.currentTimeMillis() / 1000L - PrivacyState.resumeInterval + 60 * 60;
                ActivityHolder.ExtrasStore.putLong("update_data_time", updateTimeSeconds);
            }
        } catch (Exception e) {
            Logger.error("update cfg data error", e);
        }
        // Runs after success, rejection or a caught exception.
        owner.loadAppConfig();
    }
}
