/*
 * Holds one Handler bound to the main looper, created when the class loads.
 */
package com.prirara.lib.plugin;

import android.os.Handler;
import android.os.Looper;

public final class UiHandler {

    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private UiHandler() {
    }
}
