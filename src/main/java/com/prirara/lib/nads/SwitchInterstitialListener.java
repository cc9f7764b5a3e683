/*
 * On a home press, sets AdsAgent.showSwitchInAd to whether AdManager's adStates is null, empty or
 * lacks an interstitial entry, which allows a switch-in interstitial on the next resume.
 */
package com.prirara.lib.nads;

import com.prirara.lib.ads.common.AdType;
import com.prirara.lib.nads.view.HomeKeyWatcher;

final class SwitchInterstitialListener implements HomeKeyWatcher.OnHomePressedListener {
    @Override
    public void onHomePressed() {
        AdsAgent.showSwitchInAd = (AdManager.getInstance().adStates == null || AdManager.getInstance().adStates.size() == 0) || AdManager.getInstance().adStates.indexOfKey(AdType.TYPE_INTERSTITIAL_HASH) < 0;
    }
}
