package com.prirara.lib.nads.adapter;

import android.view.View;

import com.prirara.lib.nads.model.AdData;

/**
 * One network's ad of one type. AdManager binds ad and callback, sets loading and calls load();
 * the adapter sets ready when its SDK has an ad and reports through callback.
 */
public abstract class AdAdapter {

    public AdData ad;

    public AdAdapterCallback callback;

    public boolean ready;

    public boolean loading;

    public String adId;

    public long loadStartTime;

    public abstract void load();

    public void show(String page) {
        if (ad != null) {
            ad.page = page;
        }
    }

    public abstract boolean isReady();

    public abstract String getPlatform();

    public View getView() {
        return null;
    }

    public void pause() {
    }

    public void resume() {
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void destroy() {
    }

    public AdData getAdData() {
        return ad;
    }

    /**
     * The ad last handed to load().
     */
    public AdData getLoadedAd() {
        return getAdData();
    }

    /**
     * True when the load of this ad has run longer than timeoutMs; the ad then counts as failed
     * now and no longer as loading.
     */
    public boolean isLoadTimeout(String adId, long timeoutMs) {
        long now = System.currentTimeMillis();
        if (loading && ad != null && adId.equals(ad.adId) && now - loadStartTime > timeoutMs) {
            ad.lastLoadFailedTime = now;
            loading = false;
            return true;
        }
        return false;
    }
}
