package com.prirara.lib.nads.adapter;

import com.prirara.lib.nads.adapter.facebook.BannerFacebookAdapter;
import com.prirara.lib.nads.model.AdLoadState;

/**
 * Facebook banner won through bidding. AdCacheManager keeps it out of the cache slots and counts it
 * as loading while its bid has no result.
 */
public abstract class FbiddingAdAdapter extends BannerFacebookAdapter {

    protected AdLoadState loadState;

    public AdLoadState getLoadState() {
        return loadState;
    }
}
