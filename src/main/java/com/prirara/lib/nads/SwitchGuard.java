package com.prirara.lib.nads;

/**
 * Holds back the switch-in interstitial for a while after the user returns from an ad or a click
 * on one.
 */
public class SwitchGuard {

    private long activeUntil;

    public boolean isActive() {
        return System.currentTimeMillis() < activeUntil;
    }

    public void arm(long millis) {
        activeUntil = System.currentTimeMillis() + millis;
    }
}
