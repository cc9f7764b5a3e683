/*
 * Keeps process-wide settings as static fields and builds the config server's request URLs from
 * them. buildConfigUrl and buildAppInfoUrl both go through buildUrl, which normalises the server
 * with base and then appends appkey, token and session query parameters, sending an empty value
 * for any null. resolveUrl leaves absolute http or https paths untouched and joins relative ones
 * onto the normalised base. setGeoConfig reads baseUrl, so baseUrl must hold its final value
 * before the geo spec is set. Fields are plain statics with no locking.
 */
package com.prirara.lib.plugin;

import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Process-wide state filled from the store, the manifest and the remote config, and the URLs of
 * the config server.
 */
public final class PrivacyState {

    /**
     * Root of the config server; setGeoConfig reads its host at call time.
     */
    public static String baseUrl = "https://adconfig.example";

    public static String appKey = "";

    public static String deviceToken;

    public static String sessionId;

    public static String ip;

    public static String ipFeature;

    public static int isEu;

    public static long totalMemory;

    public static boolean agreePolicy;

    public static boolean confirmGdpr;

    /**
     * Starts true, while the other boolean fields here start false.
     */
    public static boolean gdprEnabled = true;

    public static String accountToken;

    public static String pubId = "";

    public static String lastAppVersion;

    public static Set<String> installedPkgs = new HashSet<String>();

    public static String categoryTags;

    public static String ages;

    public static String tags;

    public static String categories;

    public static String sex;

    public static String category;

    public static String serversUrl;

    public static String pubAccount;

    public static String appFeature;

    public static String icon;

    public static List<CtrlRule> ctrlList = new ArrayList<CtrlRule>();

    public static String appId = "";

    public static AliyunLogConfig aliyunLogConfig;

    public static int pushInterval = 86400;

    public static int startInterval = 0;

    public static int geoInterval = 86400;

    public static int resumeInterval = 7200;

    public static long firstStartTime;

    public static int adDelay;

    public static HashMap<String, Integer> bizLogSwitch;

    public static String adjustPurchaseToken;

    public static String adjustSkuToken;

    public static int taskType;

    public static int sysLogCtrl;

    public static int ngAdsCtrl;

    public static Map<String, AppInfo> appInfos = new HashMap<String, AppInfo>();

    public static boolean appInfoLoaded;

    public static int networkTimeout = 10000;

    public static String defaultAdPubId = "";

    public static int serviceTaskType;

    /**
     * "host/path:weight,..." with $DM$ standing for the config host.
     */
    public static String geoConfig;

    /**
     * Never instantiated; every member is static.
     */
    private PrivacyState() {
    }

    public static String buildConfigUrl(String server, String appKey, String token, String session) {
        return buildUrl(server, "config", appKey, token, session);
    }

    public static String buildAppInfoUrl(String server, String appKey, String token, String session) {
        return buildUrl(server, "appinfo", appKey, token, session);
    }

    /**
     * Uri.Builder percent-encodes each query value, so keys and tokens may hold reserved
     * characters.
     */
    private static String buildUrl(String server, String path, String appKey, String token, String session) {
        return Uri.parse(base(server) + "/" + path).buildUpon()
                .appendQueryParameter("appkey", appKey == null ? "" : appKey)
                .appendQueryParameter("token", token == null ? "" : token)
                .appendQueryParameter("session", session == null ? "" : session)
                .build().toString();
    }

    public static String resolveUrl(String base, String path) {
        if (TextUtils.isEmpty(path) || path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        }
        return base(base) + "/" + path.replaceFirst("^/+", "");
    }

    public static void setGeoConfig(String spec) {
        // String.replace swaps every $DM$, not just the first; a null spec clears the field.
        geoConfig = spec == null ? null : spec.replace("$DM$", Uri.parse(baseUrl).getHost());
    }

    private static String base(String server) {
        String url = server.replaceAll("/+$", "");
        return url.contains("://") ? url : "https://" + url;
    }
}
