/*
 * Lets web pages call Java through prompt. register maps each JsModule's name to its class.
 * handleJsPrompt parses the JSON message, finds the class and calls by reflection the first public
 * static method with that name and an (Activity, String) signature. An unknown module or method, a
 * bad message or a failing call all yield an empty string.
 */
package com.prirara.lib.base.bridge;

import android.app.Activity;
import android.webkit.WebView;

import com.prirara.lib.common.bridge.JsModule;
import com.prirara.lib.util.Logger;

import org.json.JSONObject;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;

/**
 * Answers the pages' prompt({module, method, params}) calls: the module's public static
 * (Activity, String) method of that name runs, and its result comes back as text.
 */
public final class JsBridge {

    private static final HashMap<String, Class<?>> modules = new HashMap<>();

    private JsBridge() {
    }

    public static void register(JsModule module) {
        // Registering a second module under the same name replaces the first class.
        modules.put(module.getModuleName(), module.getClass());
    }

    public static String handleJsPrompt(Activity activity, WebView view, String message) {
        try {
            JSONObject json = new JSONObject(message);
            Class<?> cls = modules.get(json.optString("module"));
            if (cls == null) {
                return "";
            }
            String name = json.optString("method");
            Object params = json.opt("params");
            for (Method method : cls.getMethods()) {
                Class<?>[] types = method.getParameterTypes();
                // The first parameter may be any Activity type. The activity is passed only when
                // it is an instance of that type, otherwise null. params is passed as its JSON
                // text, or as an empty string when it is absent.
                if (method.getName().equals(name) && Modifier.isStatic(method.getModifiers())
                        && types.length == 2 && Activity.class.isAssignableFrom(types[0])
                        && types[1] == String.class) {
                    Object ret = method.invoke(null, types[0].isInstance(activity) ? activity : null,
                            params == null ? "" : params.toString());
                    return ret == null ? "" : String.valueOf(ret);
                }
            }
        } catch (Exception e) {
            Logger.error(e);
        }
        return "";
    }

    public static void onPageFinished(WebView view) {
        if (Logger.isDebug()) Logger.debug("JsBridge page ready:" + view.getUrl());
    }
}
