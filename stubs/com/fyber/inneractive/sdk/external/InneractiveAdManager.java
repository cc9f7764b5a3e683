/* Stand-in for the Fyber Inneractive SDK 7.x: InneractiveAdManager, the static SDK entry point. initialize with a
 * non-empty app id marks the SDK initialised; ad spots fail their requests until then. */
package com.fyber.inneractive.sdk.external;

import android.content.Context;
import android.text.TextUtils;

public class InneractiveAdManager {

    private static boolean initialized;

    private InneractiveAdManager() {
    }

    public static String getVersion() {
        return "7.2.1";
    }

    public static void initialize(Context context, String appId) {
        if (!TextUtils.isEmpty(appId)) {
            initialized = true;
        }
    }

    public static boolean wasInitialized() {
        return initialized;
    }

    // Consent and logging change nothing in this stand-in: it sends no data.
    public static void setGdprConsent(boolean consent) {
    }

    public static void setLogLevel(int level) {
    }
}
