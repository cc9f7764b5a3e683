package com.prirara.lib.nads.offer;

import com.prirara.lib.AdListener;
import com.prirara.lib.ads.model.AdBase;
import com.prirara.lib.nads.AdManager;
import com.prirara.lib.nads.adapter.AdAdapter;
import com.prirara.lib.nads.manager.AdFilter;

/**
 * Interstitial notices to the app's listener that do not come from an adapter.
 */
public class AdListenerHub {

    private static class Holder {
        private static final AdListenerHub INSTANCE = new AdListenerHub();
    }

    public static AdListenerHub getInstance() {
        return Holder.INSTANCE;
    }

    public void notifyShown(String placement) {
        AdListener listener = AdManager.getInstance().getAdListener();
        if (listener != null) {
            AdBase ad = new AdBase();
            ad.type = "interstitial";
            ad.page = placement;
            listener.onAdShow(ad);
        }
    }

    /**
     * True when an interstitial for the placement is cached and ready. Starts no loading.
     */
    public boolean tryCache(String placement) {
        AdAdapter adapter = AdFilter.getInstance().getAd("interstitial", placement);
        return adapter != null && adapter.isReady();
    }
}
