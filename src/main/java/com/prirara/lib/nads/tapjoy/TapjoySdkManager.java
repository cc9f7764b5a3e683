/*
 * Connects the Tapjoy SDK once and then starts loading Tapjoy ads. init passes the privacy state
 * to the SDK, needs an app key from AdConfig, and calls connect with a TapjoyConnectListener. On
 * success, that listener calls loadTapjoyAds, which asks AdManager to load each ad type that has a
 * Tapjoy entry. The initialized flag is shared with the connect listener and the adapters' load
 * methods, which call init when the SDK is not connected.
 */
package com.prirara.lib.nads.tapjoy;

import android.text.TextUtils;

import com.prirara.lib.util.Logger;
import com.prirara.lib.nads.AdManager;
import com.prirara.lib.nads.model.AdData;
import com.prirara.lib.nads.manager.AdConfig;
import com.prirara.lib.plugin.ActivityHolder;
import com.prirara.lib.plugin.PrivacyState;

import java.util.ArrayList;
import java.util.Hashtable;

public class TapjoySdkManager {
    /**
     * This flag is true from the start of init until a missing key, an exception, or a failed
     * connect clears it; while true, repeated init calls return at once.
     */
    protected static boolean initialized = false;

    public static void init() {
        if (initialized) {
            return;
        }
        // Set before any work, so an init call made while a connect is still pending does not
        // start a second connect.
        initialized = true;
        String gdpr = "0";
        // For example, isEu 1 with confirmGdpr true gives consent "1" and subject true. isEu 1
        // without confirmation gives "0" and true. Any other isEu value gives "0" and false.
        boolean subjectToGdpr = PrivacyState.isEu == 1;
        // GDPR subject true whenever GDPR is required; consent "1" only when it is required and
        // consent was given, otherwise "0".
        if (PrivacyState.isEu == 1 && PrivacyState.confirmGdpr) {
            gdpr = "1";
        }
        try {
            com.tapjoy.Tapjoy.setUserConsent(gdpr);
            com.tapjoy.Tapjoy.subjectToGDPR(subjectToGdpr);

            if (TextUtils.isEmpty(AdConfig.getInstance().tapjoyAppKey)) {
                if (Logger.isDebug()) {
                    Logger.debug("NGAds_TapjoySDK tapjoyAppKey is null!");
                }
                initialized = false;
                return;
            }
            // Already connected: returns with initialized true and does not trigger
            // loadTapjoyAds.
            if (com.tapjoy.Tapjoy.isConnected()) {
                return;
            }
            Hashtable<String, Object> connectFlags = new Hashtable<>();
            if (Logger.isDebug()) {
                // SDK logging follows the app's debug setting.
                connectFlags.put("TJC_OPTION_ENABLE_LOGGING", "true");
            } else {
                connectFlags.put("TJC_OPTION_ENABLE_LOGGING", "false");
            }
            com.tapjoy.Tapjoy.connect(ActivityHolder.activity,
                    AdConfig.getInstance().tapjoyAppKey,
                    connectFlags,
                    new TapjoyConnectListener());
        } catch (Exception e) {
            Logger.logException(e);
            initialized = false;
        }
    }

    static void loadTapjoyAds() {
        // Walks every ad type in adsByType, using valueAt by index, and within each type's list
        // looks for an entry named "tapjoy".
        if (AdConfig.getInstance().adsByType != null) {
            int size = AdConfig.getInstance().adsByType.size();
            if (size > 0) {
                for (int i = 0; i < size; i++) {
                    ArrayList<AdData> lst = AdConfig.getInstance().adsByType.valueAt(i);
                    if (lst != null) {
                        int count = lst.size();
                        if (count > 0) {
                            for (int j = 0; j < count; j++) {
                                AdData ad = lst.get(j);
                                if ("tapjoy".equals(ad.name)) {
                                    // An entry with no adapter is skipped and the search of that
                                    // list goes on.
                                    if (AdManager.getInstance().getAdapter(ad) != null) {
                                        AdManager.getInstance().loadAd(ad.type, "tapjoy");
                                        // Break ends only the inner loop, so each ad type gets at
                                        // most one loadAd call; for example, two types with Tapjoy
                                        // entries give two calls.
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
