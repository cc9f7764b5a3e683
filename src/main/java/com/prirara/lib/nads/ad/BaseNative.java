package com.prirara.lib.nads.ad;

import android.view.ViewGroup;

import com.prirara.lib.nads.adapter.AdAdapter;

public abstract class BaseNative extends AdAdapter {

    /**
     * The host view, set by AdManager.showNative with the size the app asked for.
     */
    public ViewGroup container;

    public int width;

    public int height;
}
