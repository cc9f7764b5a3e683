/*
 * Handles the app-info response requested by ConfigManager. The body is decoded, applied to the
 * in-memory user profile, and saved under last_app_info so initGlobalState can rebuild the profile
 * on a later start. A failed request only logs and leaves the saved data as it was.
 */
package com.prirara.lib.plugin;

import com.prirara.lib.util.Logger;
import com.prirara.lib.util.RandomUtils;
import com.prirara.lib.util.http.HttpCallback;
import com.prirara.lib.util.http.HttpRequest;
import com.prirara.lib.util.http.HttpResponse;

import java.io.IOException;

class AppInfoCallback implements HttpCallback {

    final ConfigManager owner;

    AppInfoCallback(ConfigManager owner) {
        this.owner = owner;
    }

    @Override
    public void onFailure(HttpRequest request, IOException e) {
        Logger.error(e);
    }

    @Override
    public void onResponse(HttpResponse response) {
        try {
            String sContent = new String(response.body, "utf-8");
            String content = RandomUtils.decode(sContent, "YOUR_DECODE_SEED");
            owner.applyUserProfile(content);
            ActivityHolder.ExtrasStore.putString("last_app_info", content);
        } catch (Exception e) {
            Logger.error(e);
        }
    }
}
