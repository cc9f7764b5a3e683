/*
 * Static logging front over android.util.Log with one tag. A single volatile flag, set by setDebug
 * and read by isDebug and its alias methods, gates debug, warn and the structured log lines. The
 * error methods ignore the flag. Names such as log, logEvent, event, logError and logException
 * only forward to these few writers.
 */
package com.prirara.lib.util;

import android.util.Log;

/**
 * The one log front for the library. Debug output is off until the remote config or
 * AdsAgent.setDebugMode turns it on; errors are always written.
 */
public final class Logger {

    private static final String TAG = "prirara";

    /**
     * Volatile, so a switch made on one thread is seen by logging calls on other threads.
     */
    private static volatile boolean debug = false;

    private Logger() {
    }

    public static void setDebug(boolean on) {
        debug = on;
    }

    public static boolean isDebug() {
        return debug;
    }

    public static boolean isDebugEnabled() {
        return isDebug();
    }

    public static boolean isEnabled() {
        return isDebug();
    }

    public static boolean isLoggable() {
        return isDebug();
    }

    public static void debug(String msg) {
        if (debug) {
            // String.valueOf turns a null message into the text "null".
            Log.d(TAG, String.valueOf(msg));
        }
    }

    public static void log(String msg) {
        debug(msg);
    }

    public static void log(String tag, String action, String adName, String adType, String page, String msg) {
        if (debug) {
            // For example, log("ad","load","x","banner","home","ok") writes "ad/load name=x
            // type=banner page=home ok".
            Log.d(TAG, tag + "/" + action + " name=" + adName + " type=" + adType + " page=" + page + " " + msg);
        }
    }

    public static void logEvent(String tag, String action, String adName, String adType, String page, String msg) {
        log(tag, action, adName, adType, page, msg);
    }

    public static void event(String tag, String action, String adName, String adType, String page, String msg) {
        log(tag, action, adName, adType, page, msg);
    }

    public static void warn(String msg) {
        if (debug) {
            Log.w(TAG, String.valueOf(msg));
        }
    }

    public static void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void error(Throwable t) {
        // The throwable's toString becomes the message, and its stack trace is attached.
        Log.e(TAG, String.valueOf(t), t);
    }

    public static void error(String msg, Throwable t) {
        Log.e(TAG, String.valueOf(msg), t);
    }

    public static void logError(String msg, Throwable t) {
        error(msg, t);
    }

    public static void logException(Throwable t) {
        error(t);
    }
}
