/*
 * Starts the SDK and the script bridge from onCreate. It then forwards each later lifecycle
 * callback of the Cocos2d-x activity to the matching SDKAgent method. The ad listener is set
 * before SDKAgent.onCreate runs, and ClientAndroid.init comes last. On the way up (create, start,
 * restart, resume) the engine runs first and the SDK follows. On the way down (pause, stop,
 * destroy) the SDK runs first and the engine's own teardown comes after.
 */
package org.cocos2dx.javascript;

import android.os.Bundle;

import com.prirara.lib.SDKAgent;
import com.prirara.lib.nads.AdsAgent;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game activity: it hands its lifecycle to the SDK and opens the script bridge.
 */
public class AppActivity extends Cocos2dxActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AdsAgent.setAdListener(new CocosAdListener());
        SDKAgent.onCreate(this);
        ClientAndroid.init(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        SDKAgent.onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SDKAgent.onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SDKAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        // The SDK is told of the pause before the engine's superclass pauses, which is the reverse
        // of the order used in onResume.
        SDKAgent.onPause(this);
        super.onPause();
    }

    @Override
    protected void onStop() {
        SDKAgent.onStop(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        SDKAgent.onDestroy(this);
        super.onDestroy();
    }
}
