/*
 * Static helpers that read connectivity, the application's manifest meta-data and the screen size
 * class from ActivityHolder.context. Every manifest read goes through getMetaDataBundle, which
 * returns null on any failure. Each public reader turns that null into its own default: null for
 * text, 0 for int and false for a switch.
 */
package com.prirara.lib.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.prirara.lib.plugin.ActivityHolder;

/**
 * Device and manifest queries against ActivityHolder.context.
 */
public final class DeviceUtil {

    private DeviceUtil() {
    }

    /**
     * True when no context or manager can be had, so the request itself decides.
     */
    public static boolean isNetworkAvailable() {
        // A null ActivityHolder.context or a missing manager throws here, and the catch maps that
        // case to true.
        try {
            ConnectivityManager cm = (ConnectivityManager) ActivityHolder.context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            // No active network gives false.
            return info != null && info.isConnected();
        } catch (Exception e) {
            return true;
        }
    }

    private static Bundle getMetaDataBundle() {
        try {
            Context context = ActivityHolder.context;
            // GET_META_DATA is needed; without that flag the returned info carries no metaData.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData;
        } catch (Exception e) {
            return null;
        }
    }

    public static String getMetaData(String key) {
        Bundle metaData = getMetaDataBundle();
        // Any stored type is turned into text, so an integer 1 becomes "1" and a boolean true
        // becomes "true".
        Object value = metaData == null ? null : metaData.get(key);
        return value == null ? null : String.valueOf(value);
    }

    public static int getMetaDataInt(String key) {
        Bundle metaData = getMetaDataBundle();
        // Bundle.getInt also yields 0 when the key is missing or holds a non-int value.
        return metaData == null ? 0 : metaData.getInt(key);
    }

    public static boolean isSwitchOn(String key) {
        String value = getMetaData(key);
        // For example, a manifest boolean true arrives as "true" through getMetaData and counts as
        // on, while "yes" counts as off.
        return "true".equals(value) || "1".equals(value);
    }

    public static boolean isTablet() {
        return isPad(ActivityHolder.context);
    }

    public static boolean isPad(Context context) {
        // Masks out the size bits of screenLayout; LARGE and XLARGE both count as a pad, and a
        // null context gives false.
        return context != null && (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
