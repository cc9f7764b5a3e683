/*
 * Reports task events to the configured server. Each call adds the event fields plus the app key,
 * device token and session as query parameters of servers_url, then hands the URL to
 * HttpClient.enqueue. A failure is only logged, and a success is logged in debug mode. The
 * bizLogSwitch map in PrivacyState decides for each event whether anything is sent.
 */
package com.prirara.lib.data;

import android.net.Uri;
import android.text.TextUtils;

import com.prirara.lib.plugin.PrivacyState;
import com.prirara.lib.util.Logger;
import com.prirara.lib.util.http.HttpCallback;
import com.prirara.lib.util.http.HttpClient;
import com.prirara.lib.util.http.HttpRequest;
import com.prirara.lib.util.http.HttpResponse;

import java.io.IOException;

/**
 * The library's own analytics: task events go to the config's servers_url.
 */
public final class DataAgent {

    private DataAgent() {
    }

    /**
     * Sent unless biz_log_ctrl switches the event (or, for events it does not name, its "default")
     * off.
     */
    public static void trackTaskEvent(String enterType, String event, String page, String eventId,
                                      String targetId, String taskType, String adPubId) {
        // An event is dropped when its switch is off or when serversUrl is empty.
        if (!isSwitchOn(event) || TextUtils.isEmpty(PrivacyState.serversUrl)) {
            return;
        }
        String url = Uri.parse(PrivacyState.serversUrl).buildUpon()
                .appendQueryParameter("enter_type", value(enterType))
                .appendQueryParameter("event", value(event))
                .appendQueryParameter("page", value(page))
                .appendQueryParameter("event_id", value(eventId))
                .appendQueryParameter("target_id", value(targetId))
                .appendQueryParameter("task_type", value(taskType))
                .appendQueryParameter("ad_pubid", value(adPubId))
                .appendQueryParameter("appkey", value(PrivacyState.appKey))
                .appendQueryParameter("token", value(PrivacyState.deviceToken))
                .appendQueryParameter("session", value(PrivacyState.sessionId))
                .build().toString();
        HttpClient.enqueue(url, new HttpCallback() {
            @Override
            public void onFailure(HttpRequest request, IOException e) {
                Logger.error("task event " + request.url, e);
            }

            @Override
            public void onResponse(HttpResponse response) {
                if (Logger.isDebug()) {
                    Logger.debug("task event sent " + response.request.url);
                }
            }
        });
    }

    /**
     * An event named in the map uses its own value; any other event uses the "default" entry. No
     * map, or no entry at all, means on, and otherwise only 1 counts as on. Example: with
     * {"default": 0, "click": 1}, "click" is sent and "show" is not.
     */
    private static boolean isSwitchOn(String event) {
        Integer on = null;
        if (PrivacyState.bizLogSwitch != null) {
            on = PrivacyState.bizLogSwitch.containsKey(event) ? PrivacyState.bizLogSwitch.get(event)
                    : PrivacyState.bizLogSwitch.get("default");
        }
        return on == null || on == 1;
    }

    /**
     * Null fields go out as empty parameters.
     */
    private static String value(String s) {
        return s == null ? "" : s;
    }

    /**
     * Seconds since the app's first start.
     */
    public static long getAppUseTime() {
        long first = PrivacyState.firstStartTime;
        // A first start time of 0 or less gives 0. Otherwise the result is the elapsed
        // milliseconds divided by 1000, so 90500 ms gives 90.
        return first <= 0 ? 0 : (System.currentTimeMillis() - first) / 1000L;
    }
}
