/*
 * Sets up the Inneractive SDK once for all adapters. Each call sets GDPR consent from
 * PrivacyState. When the extras store, the app id from AdConfig and the activity are all present,
 * it initializes the SDK and sets the static flag, so later calls return early. Any missing input
 * or an exception leaves the flag false, so the next call tries again.
 */
package com.prirara.lib.nads.inneractive;

import android.text.TextUtils;

import com.fyber.inneractive.sdk.external.InneractiveAdManager;
import com.prirara.lib.util.Logger;
import com.prirara.lib.nads.manager.AdConfig;
import com.prirara.lib.plugin.ActivityHolder;
import com.prirara.lib.plugin.PrivacyState;

public class InneractiveSdkInitializer {
    /**
     * The banner and interstitial adapters read this before calling initialize. It is true only
     * after a successful initialization.
     */
    protected static boolean initialized;

    public static void initialize() {
        if (initialized) {
            if(Logger.isEnabled()) Logger.log("InnerActiveSDK", "init", "inneractive", null, null, "inneractive had inited");
            return;
        }

        // Consent is true only when isEu equals 1 and confirmGdpr is set. For example, isEu 1
        // without confirmation gives false. It is set on every attempt that gets past the early
        // return, failed ones included.
        boolean isGDPRSubject = PrivacyState.isEu == 1 && PrivacyState.confirmGdpr;
        if (isGDPRSubject)
            InneractiveAdManager.setGdprConsent(true);
        else
            InneractiveAdManager.setGdprConsent(false);

        if(ActivityHolder.ExtrasStore!=null){
            String innerActiveAppID=AdConfig.getInstance().inneractiveAppId;
            if (!TextUtils.isEmpty(innerActiveAppID) && ActivityHolder.activity!=null){
                try {
                    if(Logger.isEnabled()) Logger.log("InnerActiveSDK", "init", "inneractive", null, null, "inneractive init innerActiveAppID: " + innerActiveAppID);
                    InneractiveAdManager.initialize(ActivityHolder.activity, innerActiveAppID);
                    // The SDK log level is raised to 2 only while this library's logging is on.
                    if(Logger.isEnabled()) InneractiveAdManager.setLogLevel(2);
                    initialized = true;
                    if(Logger.isEnabled()) Logger.log("InnerActiveSDK", "init", "inneractive", null, null, "inneractive init success");
                    return;
                } catch (Exception ex) {
                    Logger.logError( "inneractive init erro", ex);
                }
            }
        }
        // Reached when the extras store is null, the app id is empty, the activity is null, or
        // initialization threw.
        initialized = false;
        if(Logger.isEnabled()) Logger.log("InnerActiveSDK", "init", "inneractive", null, null, "inneractive init fail");
    }
}
