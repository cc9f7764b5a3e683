/*
 * Builds the AdRequest used for AdMob loads and caches it, so the settings read on first use stay
 * fixed afterwards. buildAdRequest sets the test device and child-directed tag from AdConstants.
 * It collects AdMob network extras in a bundle that is created only when the families flag,
 * missing policy consent or a max content rating calls for it.
 */
package com.prirara.lib.nads.admob;

import android.os.Bundle;
import android.text.TextUtils;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.prirara.lib.util.AdConfigChecker;
import com.prirara.lib.util.Logger;
import com.prirara.lib.ads.common.AdConstants;
import com.prirara.lib.nads.manager.AdConfig;
import com.prirara.lib.plugin.PrivacyState;

public class AdRequestFactory {

    /**
     * Built once; later changes to consent or configuration do not reach it.
     */
    private static AdRequest cachedRequest;

    /**
     * The first check avoids locking once a request exists, and the second, inside the lock, makes
     * threads racing on the first call build only one request.
     */
    public static  AdRequest getAdRequest() {
        if (cachedRequest == null) {
            synchronized (AdRequestFactory.class) {
                if(cachedRequest==null){
                    cachedRequest = buildAdRequest();
                }
            }
        }
        return cachedRequest;
    }

    /**
     * Public, so a caller can also get a fresh request that bypasses the cache.
     */
    public static  AdRequest buildAdRequest(){
        Bundle bundle = null;
        AdRequest.Builder builder = new AdRequest.Builder();
        if (!TextUtils.isEmpty(AdConstants.testDeviceId)) {
            builder.addTestDevice(AdConstants.testDeviceId);
        }
        if (Logger.isEnabled()) {
            Logger.log("admob_childDirected: " + AdConstants.childDirected);
        }
        if (AdConstants.childDirected) {
            builder.tagForChildDirectedTreatment(true);
        }
        if (AdConfigChecker.isDesignedForFamilies()) {
            bundle = new Bundle();
            bundle.putBoolean("is_designed_for_families", true);
        }
        // Without policy agreement, npa set to "1" asks AdMob for non-personalized ads.
        if (!PrivacyState.agreePolicy) {
            if (bundle == null) {
                bundle = new Bundle();
            }
            bundle.putString("npa", "1");
        }
        String maxAdContentRating = AdConfig.getInstance().getMaxAdContentRating();
        if (Logger.isEnabled()) {
            Logger.log("admob_max_rating: " + maxAdContentRating);
        }

        // A non-empty rating also tags the request as under the age of consent, and the rating is
        // upper-cased, so "pg" is sent as "PG".
        if (!TextUtils.isEmpty(maxAdContentRating)) {
            if (bundle == null) {
                bundle = new Bundle();
            }
            bundle.putBoolean("tag_for_under_age_of_consent", true);
            bundle.putString("max_ad_content_rating", maxAdContentRating.toUpperCase());
        }

        // The extras are attached only when at least one of the cases above created the bundle.
        return bundle != null ? builder.addNetworkExtrasBundle(AdMobAdapter.class, bundle).build() : builder.build();
    }
}
