package com.prirara.lib.nads.adapter.fbidding;

import com.prirara.lib.nads.adapter.FbiddingAdAdapter;
import com.prirara.lib.nads.model.AdLoadState;

/**
 * Facebook banner won through bidding; its load state stays pending until the banner answers.
 * reload() asks for a new bid and banner.
 */
public class FbiddingAdapter extends FbiddingAdAdapter {

    @Override
    public void load() {
        loadState = new AdLoadState();
        loadBanner(loadState);
    }

    @Override
    public String getPlatform() {
        return "fbidding";
    }
}
