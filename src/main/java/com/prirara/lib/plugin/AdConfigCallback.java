/*
 * Handles the ad-config response that ConfigManager.updateAdConfigs requests. The body is decoded
 * with the app key. On a test device it is handed off to ConfigManager.updateTestConfigs.
 * Otherwise a new, valid cfg is saved with its version, campaign, task and fetch time. Every other
 * outcome, including a failed request, ends by applying the saved config through loadAppConfig.
 */
package com.prirara.lib.plugin;

import android.text.TextUtils;

import com.prirara.lib.util.DeviceUtil;
import com.prirara.lib.util.Logger;
import com.prirara.lib.util.RandomUtils;
import com.prirara.lib.util.http.HttpCallback;
import com.prirara.lib.util.http.HttpRequest;
import com.prirara.lib.util.http.HttpResponse;

import java.io.IOException;

import org.json.JSONObject;

class AdConfigCallback implements HttpCallback {

    final ConfigManager owner;

    AdConfigCallback(ConfigManager owner) {
        this.owner = owner;
    }

    @Override
    public void onFailure(HttpRequest request, IOException e) {
        Logger.error(e);
        // A network failure still applies the config saved from an earlier run.
        owner.loadAppConfig();
    }

    @Override
    public void onResponse(HttpResponse response) {

        try {

            String sContent = new String(response.body, "utf-8");
            String content = RandomUtils.decode(sContent, PrivacyState.appKey);
            // 启用配置开关打印服务器配置
            if (DeviceUtil.isSwitchOn("SHOW_ADCONFIGS_JSON")) {
                Logger.debug("[adconfigs_updateData]" + "\n" + content);
            }

            JSONObject jsonObject = new JSONObject(content);
            String cfg = jsonObject.optString("cfg");
            boolean isTestDevice = owner.isTestDevice(ActivityHolder.context);
            if (Logger.isDebug()) {
                Logger.debug("[isTestDeviceDebugModle] is DebugModle: " + isTestDevice);
            }
            // The return skips loadAppConfig here; TestConfigCallback calls it once the test
            // config arrives.
            if (isTestDevice) {
                owner.updateTestConfigs();
                return;
            } else {
                String ver = jsonObject.optString("version");
                // Nothing is saved when the version is empty or equals the last one; loadAppConfig
                // below then reapplies the saved cfg.
                if (!TextUtils.isEmpty(ver) && !ver.equals(PrivacyState.lastAppVersion)) {

                    if (owner.isValidWeightConfig(cfg)) {
                        String campaign = jsonObject.optString("campaign");
                        String task = jsonObject.optString("task");

                        ActivityHolder.ExtrasStore.putString("last_app_cfg", cfg);
                        ActivityHolder.ExtrasStore.putString("last_app_version", ver);
                        // Also updated in memory, so later responses in this session compare
                        // against the new version.
                        PrivacyState.lastAppVersion = ver;
                        ActivityHolder.ExtrasStore.putString("last_app_campaign", campaign);
                        ActivityHolder.ExtrasStore.putString("last_app_task", task);
                        long updateTimeSeconds = System.currentTimeMillis() / 1000L;
                        ActivityHolder.ExtrasStore.putLong("update_data_time", updateTimeSeconds);
                    } else {
                        if (Logger.isDebug()) {
                            Logger.warn("--- the remote_ad weight configs is error, use location configs ---");
                        }
                        // Instead of now, it saves a time backdated by resumeInterval minus 3600
                        // s, e.g. resumeInterval 7200 saves now − 3600.
                        long updateTimeSeconds = System.currentTimeMillis() / 1000L - PrivacyState.resumeInterval + 60 * 60;
                        ActivityHolder.ExtrasStore.putLong("update_data_time", updateTimeSeconds);
                    }
                }
            }
        } catch (Exception e) {
            //If error, use location config
            Logger.error("Receive cfg data Error!!!", e);
        }
        // Reached after success, rejection or any caught exception, but not on the test-device
        // path.
        owner.loadAppConfig();
    }
}
