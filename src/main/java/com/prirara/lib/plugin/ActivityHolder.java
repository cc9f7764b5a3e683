package com.prirara.lib.plugin;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.prirara.lib.common.PluginStorage;

/**
 * What the library holds of its host: the current activity, the application context, the store,
 * the main-thread handler and the hook run after each applied config. SDKAgent sets them.
 */
public class ActivityHolder {

    public interface InitCallback {
        void onCall();
    }

    public static Activity activity;

    public static Context context;

    public static PluginStorage ExtrasStore;

    public static Handler uiHandler = UiHandler.mainHandler;

    public static InitCallback initCallback;
}
