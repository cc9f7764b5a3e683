package com.prirara.lib.nads.manager;

import android.text.TextUtils;

import com.prirara.lib.ads.model.AdBase;
import com.prirara.lib.nads.AdManager;
import com.prirara.lib.nads.AdPlatformChecker;
import com.prirara.lib.nads.adapter.AdAdapter;
import com.prirara.lib.nads.model.AdData;
import com.prirara.lib.util.AdConfigChecker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Which ads may load and which cached ad to show.
 */
public class AdFilter {

    private static class Holder {
        private static final AdFilter INSTANCE = new AdFilter();
    }

    public static AdFilter getInstance() {
        return Holder.INSTANCE;
    }

    public boolean isTypeAllowed(String type, String name) {
        return AdPlatformChecker.isEnabled(name);
    }

    /**
     * An ad needs an id and no "ctrl" rule blocking its type and name.
     */
    public boolean isAdAllowed(String type, String name, String adId) {
        return !TextUtils.isEmpty(adId) && !AdConfigChecker.isBlocked(type, null, name);
    }

    public boolean isAdReady(AdData adData, AdAdapter adapter, String type) {
        return adapter != null && adapter.isReady() && isTypeAllowed(type, adData.name) && isAdAllowed(type, adData.name, adData.adId);
    }

    /**
     * The best cached ad of the type not blocked for the placement ("" for any), a ready one if
     * there is one; null when nothing of the type is cached.
     */
    public AdAdapter getAd(String type, String placement) {
        List<AdBase> loaded = AdManager.getInstance().loadedAds.get(type.hashCode());
        if (loaded == null) {
            return null;
        }
        ArrayList<AdData> ads = new ArrayList<>();
        for (AdBase ad : loaded) {
            ads.add((AdData) ad);
        }
        Collections.sort(ads, AdCacheManager.getInstance().priorityComparator);
        AdAdapter found = null;
        for (AdData ad : ads) {
            if (!TextUtils.isEmpty(placement) && AdConfigChecker.isBlocked(type, placement, ad.name)) {
                continue;
            }
            AdAdapter adapter = AdManager.getInstance().getAdapter(ad);
            if (adapter != null && adapter.isReady()) {
                return adapter;
            }
            if (found == null) {
                found = adapter;
            }
        }
        return found;
    }
}
