/*
 * Receives the result of the Tapjoy.connect call made by TapjoySdkManager.init. On success it
 * loads every configured Tapjoy ad type; on failure it clears initialized so that a later init
 * call tries to connect again.
 */
package com.prirara.lib.nads.tapjoy;

import com.prirara.lib.util.Logger;
import com.tapjoy.TJConnectListener;

final class TapjoyConnectListener implements TJConnectListener {
    @Override
    public void onConnectSuccess() {
        if (Logger.isDebug()) {
            Logger.debug("NGAds_TapjoySDK onConnectSuccess --");
        }
        TapjoySdkManager.loadTapjoyAds();
    }

    @Override
    public void onConnectFailure() {
        if (Logger.isDebug()) {
            Logger.debug("NGAds_TapjoySDK onConnectFailure --");
        }
        TapjoySdkManager.initialized = false;
    }
}
