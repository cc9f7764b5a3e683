package com.prirara.lib.nads.adapter;

import com.prirara.lib.nads.ad.BannerAdBase;
import com.prirara.lib.nads.model.AdLoadState;

/**
 * Banner won through bidding. AdCacheManager keeps it out of the cache slots and counts it as
 * loading while its bid has no result.
 */
public abstract class FbiddingAdAdapter extends BannerAdBase {

    protected AdLoadState loadState;

    public AdLoadState getLoadState() {
        return loadState;
    }
}
