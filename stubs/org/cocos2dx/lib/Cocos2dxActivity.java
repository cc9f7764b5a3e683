/* Stand-in for the Cocos2d-x engine: Cocos2dxActivity, the base of the game activity. There is no
 * GL view here; runOnGLThread runs each Runnable in order on one dedicated "GL" thread. */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Handler;
import android.os.HandlerThread;

public class Cocos2dxActivity extends Activity {

    private static Handler glHandler;

    public Cocos2dxActivity() {
    }

    public void runOnGLThread(Runnable runnable) {
        getGLHandler().post(runnable);
    }

    private static synchronized Handler getGLHandler() {
        if (glHandler == null) {
            HandlerThread glThread = new HandlerThread("GL");
            glThread.start();
            glHandler = new Handler(glThread.getLooper());
        }
        return glHandler;
    }
}
