package com.prirara.lib.ads.common;

/**
 * Ad settings the host sets through AdsAgent.
 */
public final class AdConstants {

    public static int cacheSize;

    public static String appId;

    public static String appKey;

    public static boolean versionCheckEnabled;

    /**
     * Gates the switch-in interstitial (AdsAgent.onResume); set through AdsAgent.setLoadTimeout.
     */
    public static boolean switchInEnabled;

    public static String channel;

    public static int mode;

    public static boolean autoLoad;

    public static boolean debugMode;

    public static boolean coppaEnabled;

    public static boolean childDirected;

    public static String testDeviceId;

    private AdConstants() {
    }
}
