package com.prirara.lib.nads.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.prirara.lib.R;
import com.prirara.lib.ads.common.AdSize;

public abstract class InterstitialAdBase extends AdAdapter {

    /**
     * Gives the media view of a portrait layout a 16:9 height over the screen width.
     */
    protected void adjustPortraitLayout(ViewGroup adView) {
        View media = adView.findViewById(R.id.magic_nativeAdMedia);
        ViewGroup.LayoutParams params = media.getLayoutParams();
        params.height = AdSize.getWidthPixels() * 9 / 16;
        media.setLayoutParams(params);
    }
}
