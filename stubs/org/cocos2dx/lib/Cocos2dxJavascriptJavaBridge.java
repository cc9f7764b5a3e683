/* Stand-in for the Cocos2d-x engine: Cocos2dxJavascriptJavaBridge. There is no JavaScript engine
 * here: evalString records the script in scripts, in call order, prints it to System.out and to
 * the log with the tag "Cocos2dxJavascriptJavaBridge", and returns 1 for a non-empty script and 0
 * otherwise. */
package org.cocos2dx.lib;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Cocos2dxJavascriptJavaBridge {

    private static final String TAG = "Cocos2dxJavascriptJavaBridge";

    public static final List<String> scripts = Collections.synchronizedList(new ArrayList<>());

    private Cocos2dxJavascriptJavaBridge() {
    }

    public static int evalString(String js) {
        scripts.add(js);
        String line = "evalString on " + Thread.currentThread().getName() + ": " + js;
        System.out.println(TAG + " " + line);
        Log.i(TAG, line);
        return js == null || js.isEmpty() ? 0 : 1;
    }
}
