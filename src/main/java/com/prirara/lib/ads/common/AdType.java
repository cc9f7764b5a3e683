package com.prirara.lib.ads.common;

/**
 * Keys of the per-type maps, which are keyed by the type string's hashCode.
 */
public final class AdType {

    public static final int TYPE_BANNER_HASH = "banner".hashCode();

    public static final int TYPE_INTERSTITIAL_HASH = "interstitial".hashCode();

    private AdType() {
    }
}
