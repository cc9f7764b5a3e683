package com.prirara.lib.nads.offer;

import com.prirara.lib.ads.common.AdConstants;
import com.prirara.lib.util.AdConfigChecker;

/**
 * Whether an interstitial is shown when the app comes back to the front (see AdsAgent.onResume).
 */
public class AdSwitchConfig {

    private static class Holder {
        private static final AdSwitchConfig INSTANCE = new AdSwitchConfig();
    }

    public static AdSwitchConfig getInstance() {
        return Holder.INSTANCE;
    }

    public boolean isEnabled() {
        return AdConstants.switchInEnabled && !AdConfigChecker.isBlocked("interstitial", "switchin", null);
    }
}
