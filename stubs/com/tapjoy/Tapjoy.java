/* Stand-in for the Tapjoy SDK 12.x: Tapjoy, the static SDK entry point. connect with a non-empty
 * SDK key answers onConnectSuccess (and the SDK is connected from then on), an empty key answers
 * onConnectFailure. getCurrencyBalance answers the balance held in memory, which starts at 0 and
 * which a test may set.
 * No network is used. */
package com.tapjoy;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.Hashtable;

public class Tapjoy {

    private static final String CURRENCY_NAME = "Coins";

    private static boolean connected;
    public static int balance;

    private Tapjoy() {
    }

    public static String getVersion() {
        return "12.2.0";
    }

    public static boolean connect(Context context, String sdkKey, Hashtable<String, ?> connectFlags, final TJConnectListener listener) {
        final boolean valid = !TextUtils.isEmpty(sdkKey);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (valid) {
                connected = true;
            }
            if (listener == null) {
                return;
            }
            if (valid) {
                listener.onConnectSuccess();
            } else {
                listener.onConnectFailure();
            }
        });
        return valid;
    }

    public static boolean isConnected() {
        return connected;
    }

    // Consent is only kept, and the activity lifecycle changes nothing in this stand-in: it sends
    // no data and shows no screens.
    public static String userConsent;
    public static boolean subjectToGdpr;

    public static void setUserConsent(String consent) {
        userConsent = consent;
    }

    public static void subjectToGDPR(boolean gdprApplicable) {
        subjectToGdpr = gdprApplicable;
    }

    public static void setActivity(Activity activity) {
    }

    public static void onActivityStart(Activity activity) {
    }

    public static void onActivityStop(Activity activity) {
    }

    public static TJPlacement getPlacement(String placementName, TJPlacementListener listener) {
        return new TJPlacement(placementName, listener);
    }

    public static void getCurrencyBalance(final TJGetCurrencyBalanceListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) {
                return;
            }
            if (connected) {
                listener.onGetCurrencyBalanceResponse(CURRENCY_NAME, balance);
            } else {
                listener.onGetCurrencyBalanceResponseFailure("Tapjoy is not connected");
            }
        });
    }
}
