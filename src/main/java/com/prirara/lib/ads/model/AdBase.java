package com.prirara.lib.ads.model;

/**
 * One configured ad unit as the listeners see it. page is the placement it was last shown for.
 */
public class AdBase {

    public String name;

    /**
     * "banner", "interstitial", "video", "native" or "offerwall".
     */
    public String type;

    public String adId;

    public String page;

    /**
     * Set on a load error or timeout; AdCacheManager keeps the ad out of the candidates for 60 s.
     */
    public long lastLoadFailedTime;
}
