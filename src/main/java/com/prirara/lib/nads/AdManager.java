/*
 * Runs the ad engine. init sizes the screen, starts Chartboost and calls refreshAds, which loads
 * the saved config into AdConfig and caches every configured type. cache takes the ads that
 * AdCacheManager allows given the failed list, and startLoad creates or reuses each network's
 * adapter and calls its load. Adapters report back through the AdAdapterCallback methods, which
 * keep the loading, failed and on-screen lists and forward events to the AdListener. Show calls
 * take a ready adapter from AdFilter or report onAdNoFound. All state lives in the singleton, and
 * release clears it.
 */
package com.prirara.lib.nads;

import android.app.Activity;
import android.content.Context;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.prirara.lib.AdListener;
import com.prirara.lib.ads.common.AdSize;
import com.prirara.lib.ads.model.AdBase;
import com.prirara.lib.nads.ad.BaseNative;
import com.prirara.lib.nads.adapter.AdAdapter;
import com.prirara.lib.nads.adapter.AdAdapterCallback;
import com.prirara.lib.nads.adapter.BaseRewardedVideo;
import com.prirara.lib.nads.chartboost.ChartboostHelper;
import com.prirara.lib.nads.chartboost.ChartboostInterstitialAd;
import com.prirara.lib.nads.chartboost.ChartboostRewardedAd;
import com.prirara.lib.nads.manager.AdCacheManager;
import com.prirara.lib.nads.manager.AdConfig;
import com.prirara.lib.nads.manager.AdFilter;
import com.prirara.lib.nads.model.AdData;
import com.prirara.lib.nads.tapjoy.TapjoySdkManager;
import com.prirara.lib.nads.view.AdView;
import com.prirara.lib.plugin.ActivityHolder;
import com.prirara.lib.plugin.PrivacyState;
import com.prirara.lib.util.AdConfigChecker;
import com.prirara.lib.util.DeviceUtil;
import com.prirara.lib.util.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * The ad engine behind AdsAgent. It builds the network adapters from AdConfig, caches ads by
 * AdCacheManager's rules, shows them and passes their events on to the app's AdListener.
 */
public class AdManager implements AdAdapterCallback {

    /**
     * Adapter class (under com.prirara.lib.nads) by "name:type"; chartboost uses its singletons.
     */
    private static final HashMap<String, String> ADAPTER_CLASSES = new HashMap<>();

    static {
        // Each key pairs a network name with a type, so a network gets no adapter for a type it
        // has no entry for. Names are resolved with Class.forName, so a network class missing from
        // the app only logs an error when creation is tried.
        ADAPTER_CLASSES.put("admob:banner", "admob.AdmobBanner");
        ADAPTER_CLASSES.put("admob:interstitial", "admob.AdmobInterstitial");
        ADAPTER_CLASSES.put("admob:video", "admob.AdmobRewardedVideo");
        ADAPTER_CLASSES.put("admob:native", "admob.AdmobMediumRectangle");
        ADAPTER_CLASSES.put("adnative:banner", "admob.AdmobNativeBanner");
        ADAPTER_CLASSES.put("adnative:interstitial", "admob.AdNativeInterstitial");
        ADAPTER_CLASSES.put("adnative:native", "admob.AdmobNativeAd");
        ADAPTER_CLASSES.put("inneractive:banner", "inneractive.InneractiveBannerAdapter");
        ADAPTER_CLASSES.put("inneractive:interstitial", "inneractive.InneractiveInterstitialAdapter");
        ADAPTER_CLASSES.put("inneractive:video", "inneractive.InneractiveVideoAdapter");
        ADAPTER_CLASSES.put("inneractive:native", "inneractive.InneractiveNativeAdapter");
        ADAPTER_CLASSES.put("appnext:video", "appnext.AppnextRewardedAd");
        ADAPTER_CLASSES.put("tapjoy:interstitial", "tapjoy.TapjoyInterstitial");
        ADAPTER_CLASSES.put("tapjoy:video", "tapjoy.TapjoyVideo");
        ADAPTER_CLASSES.put("tapjoy:offerwall", "tapjoy.TapjoyOfferWall");
        ADAPTER_CLASSES.put("facebook:banner", "adapter.facebook.BannerFacebookAdapter");
        ADAPTER_CLASSES.put("fbidding:banner", "adapter.fbidding.FbiddingAdapter");
    }

    /**
     * How long the switch-in interstitial stays held back after a click or a close.
     */
    private static final long SWITCH_GUARD_MILLIS = 5000;

    /**
     * release clears this flag, so init can run again after the ads were torn down.
     */
    private static boolean initialized;

    /**
     * The ad of each type that is on screen, by type hash.
     */
    public SparseArray<AdAdapter> adStates = new SparseArray<>();
    /**
     * Ads handed to their adapter (loading, loaded or failed), by type hash; AdCacheManager only
     * expires failures of a type that has some.
     */
    public SparseArray<List<AdBase>> loadedAds = new SparseArray<>();
    /**
     * Armed by onClicked and onAdClosed for SWITCH_GUARD_MILLIS.
     */
    public SwitchGuard switchGuard = new SwitchGuard();

    /**
     * Adapters by (name + type + adId).hashCode().
     */
    private SparseArray<AdAdapter> adapters = new SparseArray<>();
    /**
     * Ads whose load failed, by type hash; AdCacheManager lets them go after 60 s.
     */
    private SparseArray<List<AdBase>> failedAds = new SparseArray<>();
    private AdListener adListener;
    /**
     * The config text last loaded into AdConfig; refreshAds reloads only when the stored text
     * differs from it.
     */
    private String loadedCfg;
    /**
     * Local date, as yyyyMMdd, of the last daily reset of the impression counts.
     */
    private String impressionDay;
    private AdView bannerView;
    private ViewGroup nativeView;

    /**
     * The singleton is built on the first getInstance call, through class initialization of this
     * holder.
     */
    private static class Holder {
        private static final AdManager INSTANCE = new AdManager();
    }

    public static AdManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Runs once, after the start has set the holders; AdPlatformChecker calls it on every check,
     * also from inside this method.
     */
    public static void init() {
        // Without a context the call returns and leaves the flag false, so a later call still
        // runs. The flag is set before refreshAds, so a nested call returns at once.
        if (initialized || ActivityHolder.context == null) {
            return;
        }
        initialized = true;
        AdSize.init(ActivityHolder.context);
        ChartboostHelper.init();
        getInstance().refreshAds();
    }

    public static String getConfigValue(Context context, String key) {
        return DeviceUtil.getMetaData(key);
    }

    /**
     * Logs a warning when the SDK on the class path is not the version the adapters were written
     * for.
     */
    public static void checkVersion(String version, String expected, String platform) {
        // Versions are compared as exact strings, so "9.0" and "9.0.0" count as different.
        if (!expected.equals(version)) {
            Logger.warn("NGAds_" + platform + " SDK version " + version + " is not " + expected);
        }
    }

    public static void checkVersionByClass(String className, String field, String expected, String platform) {
        try {
            // Reads the public static field of the SDK class. A missing class or field logs an
            // unknown version instead of throwing.
            checkVersion(String.valueOf(Class.forName(className).getField(field).get(null)), expected, platform);
        } catch (Exception e) {
            Logger.warn("NGAds_" + platform + " SDK version unknown: " + e);
        }
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    /**
     * Chartboost gets the event only once its helper has started. Every created adapter gets it
     * too, whatever its state.
     */
    public void onPause(Activity activity) {
        if (ChartboostHelper.isInitialized) {
            ChartboostHelper.onPause(activity);
        }
        for (int i = 0; i < adapters.size(); i++) {
            adapters.valueAt(i).pause();
        }
    }

    public void onResume(Activity activity) {
        if (ChartboostHelper.isInitialized) {
            ChartboostHelper.onResume(activity);
        }
        for (int i = 0; i < adapters.size(); i++) {
            adapters.valueAt(i).resume();
        }
    }

    public void onStart(Activity activity) {
        if (ChartboostHelper.isInitialized) {
            ChartboostHelper.onStart(activity);
        }
        for (int i = 0; i < adapters.size(); i++) {
            adapters.valueAt(i).onStart();
        }
    }

    public void onStop(Activity activity) {
        if (ChartboostHelper.isInitialized) {
            ChartboostHelper.onStop(activity);
        }
        for (int i = 0; i < adapters.size(); i++) {
            adapters.valueAt(i).onStop();
        }
    }

    public void onDestroy(Activity activity) {
        if (ChartboostHelper.isInitialized) {
            ChartboostHelper.onDestroy(activity);
        }
        // Destroying the activity also releases every adapter and both ad views.
        release();
    }

    // No SDK here needs restart, post-resume, activity results or back presses; the native
    // interstitial handles back in its own dialog.
    public void onRestart(Activity activity) {
    }

    public void onPostResume(Activity activity) {
    }

    public void onActivityResult(Activity activity, int requestCode) {
    }

    public void onBackPressed() {
    }

    /**
     * Destroys every adapter, takes the banner and native views down and forgets all state, so a
     * later initAds starts afresh.
     */
    public void release() {
        // Adapters are destroyed before the maps are cleared. closeBanner and hideNative accept
        // null because neither reads its argument.
        for (int i = 0; i < adapters.size(); i++) {
            adapters.valueAt(i).destroy();
        }
        closeBanner(null);
        hideNative(null);
        bannerView = null;
        adapters.clear();
        loadedAds.clear();
        failedAds.clear();
        adStates.clear();
        loadedCfg = null;
        initialized = false;
    }

    /**
     * The adapter of this ad, created on first use when its network is enabled; null otherwise.
     */
    public AdAdapter getAdapter(AdBase ad) {
        if (ad == null) {
            return null;
        }
        // The key mixes network, type and unit id, so units of the same network and type get
        // separate adapters. Example: admob, banner and unit "1" use "admobbanner1".hashCode().
        int key = (ad.name + ad.type + ad.adId).hashCode();
        AdAdapter adapter = adapters.get(key);
        // A disabled network gets no new adapter, but an adapter created earlier is still
        // returned.
        if (adapter == null && AdPlatformChecker.isEnabled(ad.name)) {
            adapter = createAdapter(ad.name, ad.type);
            if (adapter != null) {
                // Only an AdData is stored as the adapter's ad.
                if (ad instanceof AdData) {
                    adapter.ad = (AdData) ad;
                }
                adapter.callback = this;
                adapters.put(key, adapter);
            }
        }
        return adapter;
    }

    private AdAdapter createAdapter(String name, String type) {
        // Chartboost does not use the class table, and any type other than interstitial and video
        // gets null.
        if ("chartboost".equals(name)) {
            // The Chartboost delegate changes the flags of the two singletons.
            if ("interstitial".equals(type)) {
                return ChartboostInterstitialAd.getInstance();
            }
            return "video".equals(type) ? ChartboostRewardedAd.getInstance() : null;
        }
        String className = ADAPTER_CLASSES.get(name + ":" + type);
        if (className == null) {
            return null;
        }
        try {
            // Creation needs a public no-argument constructor. Any failure to find or build the
            // class is logged and gives null, so the ad is skipped.
            return (AdAdapter) Class.forName("com.prirara.lib.nads." + className).newInstance();
        } catch (Exception e) {
            Logger.error("NGAds_create adapter " + className + " error", e);
            return null;
        }
    }

    public AdAdapter findAdapter(AdData adData) {
        return getAdapter(adData);
    }

    /**
     * The best ready ad of the type for the placement, or null.
     */
    public AdAdapter getAdapter(String type, String placement) {
        AdAdapter adapter = AdFilter.getInstance().getAd(type, placement);
        // A picked adapter that is not ready gives null.
        return adapter != null && adapter.isReady() ? adapter : null;
    }

    /**
     * Starts loading the ads AdCacheManager picks for the type.
     */
    public void requestAd(String type, String placement) {
        // Caching works per type; the placement plays no part in which ads load.
        cache(type, null);
    }

    /**
     * As requestAd, but only the picked ads of the named network.
     */
    public void loadAd(String type, String name) {
        cache(type, name);
    }

    private void cache(String type, String name) {
        // On a new day the impression counts are reset before AdCacheManager picks the ads.
        resetImpressionsDaily();
        // The failed list of the type is passed along so AdCacheManager can leave recent failures
        // out. A null result means there is nothing to load.
        List<AdData> ads = AdCacheManager.getInstance().getAbleAds(type, listOf(failedAds, type));
        if (ads == null) {
            return;
        }
        // Loops over a copy, so the loop is not affected if the returned list changes while the
        // loads run.
        for (AdData ad : new ArrayList<>(ads)) {
            if (name == null || name.equals(ad.name)) {
                startLoad(ad);
            }
        }
    }

    /**
     * The adapter is marked loading, with a start time, before load, so the callbacks can clear
     * the flag. The ad is recorded in loadedAds only once. A load that throws goes through
     * onError, the same as a failed callback.
     */
    private void startLoad(AdData ad) {
        AdAdapter adapter = getAdapter(ad);
        if (adapter == null) {
            return;
        }
        adapter.ad = ad;
        adapter.callback = this;
        adapter.loading = true;
        adapter.loadStartTime = System.currentTimeMillis();
        List<AdBase> loaded = listOf(loadedAds, ad.type);
        if (!loaded.contains(ad)) {
            loaded.add(ad);
        }
        try {
            adapter.load();
        } catch (Exception e) {
            onError(ad, "load error", e);
        }
    }

    /**
     * The first time a type is seen, an empty list is created and stored, so callers can add to it
     * at once.
     */
    private static List<AdBase> listOf(SparseArray<List<AdBase>> map, String type) {
        List<AdBase> list = map.get(type.hashCode());
        if (list == null) {
            list = new ArrayList<>();
            map.put(type.hashCode(), list);
        }
        return list;
    }

    /**
     * The impression caps count per day: the counts start again on a new date.
     */
    private void resetImpressionsDaily() {
        // The first call ever, and the first call of each new local day, reset had_impressions to
        // 0 for every configured ad.
        String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        if (today.equals(impressionDay)) {
            return;
        }
        impressionDay = today;
        SparseArray<ArrayList<AdData>> all = AdConfig.getInstance().adsByType;
        for (int i = 0; i < all.size(); i++) {
            for (AdData ad : all.valueAt(i)) {
                ad.current_impressions.had_impressions = 0;
            }
        }
    }

    public void initSdk(AdData adData) {
        if ("tapjoy".equals(adData.name)) {
            TapjoySdkManager.init();
        }
    }

    /**
     * Frees the slot of the banner last shown, so the next refresh shows another one.
     */
    public void releaseAd(String type) {
        // Does nothing when no ad of the type is on screen.
        int key = type.hashCode();
        AdAdapter shown = adStates.get(key);
        if (shown != null) {
            adStates.remove(key);
            List<AdBase> loaded = loadedAds.get(key);
            if (loaded != null) {
                loaded.remove(shown.ad);
            }
        }
    }

    /**
     * Drops the ads of the type that are neither ready nor loading (shown or failed).
     */
    public void clearAd(String type) {
        List<AdBase> loaded = loadedAds.get(type.hashCode());
        if (loaded == null) {
            return;
        }
        for (AdBase ad : new ArrayList<>(loaded)) {
            AdAdapter adapter = getAdapter(ad);
            // Loops over a copy because it removes from loaded while looping. An ad whose network
            // is disabled has no adapter, so it is dropped as well.
            if (adapter == null || !adapter.isReady() && !adapter.loading) {
                loaded.remove(ad);
            }
        }
    }

    private boolean isReady(String type, String placement) {
        if (getAdapter(type, placement) != null) {
            return true;
        }
        // A miss also starts caching the type, so a later check may find an ad, but this call
        // still returns false.
        requestAd(type, placement);
        return false;
    }

    public boolean isInterstitialReady(String placement) {
        return isReady("interstitial", placement);
    }

    public boolean isBannerReady(String placement) {
        return isReady("banner", placement);
    }

    public boolean isNativeAdReady(String placement) {
        return isReady("native", placement);
    }

    public boolean isVideoReady(String placement) {
        return isReady("video", placement);
    }

    public boolean hasVideo(String placement) {
        return isVideoReady(placement);
    }

    public boolean hasOffer(String placement) {
        return isReady("offerwall", placement);
    }

    /**
     * When nothing is ready, the listener gets onAdNoFound with a bare AdBase that carries only
     * the type; callers just check for null.
     */
    private AdAdapter readyOrNotify(String type, String placement) {
        AdAdapter adapter = getAdapter(type, placement);
        if (adapter == null) {
            notifyAdFailed(type, "no ad");
        }
        return adapter;
    }

    public void showInterstitial(String placement) {
        AdAdapter adapter = readyOrNotify("interstitial", placement);
        if (adapter != null) {
            showInterstitialAd(adapter, placement);
        }
    }

    public void showInterstitialAd(AdAdapter adapter, String placement) {
        // The ready state is checked again because the adapter may come from the caller rather
        // than from getAdapter.
        if (adapter.isReady()) {
            adapter.show(placement);
        } else {
            notifyAdFailed("interstitial", "no ad");
        }
    }

    public void showVideo(String placement, boolean rewarded) {
        AdAdapter adapter = readyOrNotify("video", placement);
        if (adapter != null) {
            // The rewarded flag is set only on a BaseRewardedVideo; other video adapters show
            // without it.
            if (adapter instanceof BaseRewardedVideo) {
                ((BaseRewardedVideo) adapter).rewarded = rewarded;
            }
            adapter.show(placement);
        }
    }

    public void showOffer(String placement) {
        AdAdapter adapter = readyOrNotify("offerwall", placement);
        if (adapter != null) {
            adapter.show(placement);
        }
    }

    public void notifyAdFailed(String type, String msg) {
        if (Logger.isDebug()) {
            Logger.debug("NGAds_" + type + " " + msg);
        }
        if (adListener != null) {
            AdBase ad = new AdBase();
            ad.type = type;
            adListener.onAdNoFound(ad);
        }
    }

    /**
     * True when a "ctrl" rule blocks the placement or, for a gap show, the ad delay since the
     * first start has not passed yet.
     */
    public boolean shouldSkipInterstitial(String placement, boolean gap) {
        // Example: with adDelay 30 and a first start 10 s ago, a gap interstitial stays held back
        // for 20 s more. A show that is not a gap ignores the delay.
        return AdConfigChecker.isBlocked("interstitial", placement, null)
                || gap && System.currentTimeMillis() - PrivacyState.firstStartTime < PrivacyState.adDelay * 1000L;
    }

    public void loadBanner(String placement, boolean force) {
        // Only starts caching banners; force and the placement do not change the request.
        requestAd("banner", placement);
    }

    /**
     * Puts the banner view into the activity's content with the given gravity and bottom margin;
     * with a positive width and height it is then scaled to fit that area.
     */
    public void showBanner(Activity activity, int viewAlignment, int bottomMargin, final int width, final int height, String placement) {
        // One banner view is reused across calls and moved to the new parent. The scaling is
        // posted, so it runs after the view is attached.
        final AdView view = placeBanner((ViewGroup) activity.findViewById(android.R.id.content), viewAlignment, bottomMargin);
        view.setBannerGravity(viewAlignment);
        if (width > 0 && height > 0) {
            view.post(new Runnable() {
                @Override
                public void run() {
                    view.scaleToFit(width, height);
                }
            });
        }
    }

    public void attachBanner(ViewGroup parentView, int bottomMargin, String placement) {
        placeBanner(parentView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, bottomMargin);
    }

    private AdView placeBanner(ViewGroup parent, int gravity, int bottomMargin) {
        if (bannerView == null) {
            bannerView = new AdView(parent.getContext());
        }
        // The view is detached from any old parent first, because addView throws for a view that
        // already has a parent.
        closeBanner(null);
        // The banner size of AdView until a banner sets its own.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (320 * AdSize.density), (int) (50 * AdSize.density), gravity);
        params.bottomMargin = bottomMargin;
        parent.addView(bannerView, params);
        return bannerView;
    }

    /**
     * Takes the banner view down; it stops refreshing once detached.
     */
    public void closeBanner(String placement) {
        // Only detaches the view; the AdView itself is kept for the next showBanner.
        if (bannerView != null && bannerView.getParent() != null) {
            ((ViewGroup) bannerView.getParent()).removeView(bannerView);
        }
    }

    /**
     * Shows the best native ad in a new container at x, y (pixels) of the activity's content.
     */
    public void showNative(Activity activity, int x, int y, int width, int height, String placement) {
        // When no native ad is ready, nothing is shown and no container is made.
        AdAdapter adapter = readyOrNotify("native", placement);
        if (adapter == null) {
            return;
        }
        // Any earlier native container is removed first, so no more than one is on screen.
        hideNative(activity);
        RelativeLayout container = new RelativeLayout(activity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        params.leftMargin = x;
        params.topMargin = y;
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(container, params);
        nativeView = container;
        // The container and the size are handed to the adapter before show.
        BaseNative nativeAd = (BaseNative) adapter;
        nativeAd.container = container;
        nativeAd.width = width;
        nativeAd.height = height;
        adapter.show(placement);
    }

    public void hideNative(Activity activity) {
        if (nativeView != null && nativeView.getParent() != null) {
            // The children are cleared before the container is detached, and the reference is
            // dropped even when the container was already detached.
            nativeView.removeAllViews();
            ((ViewGroup) nativeView.getParent()).removeView(nativeView);
        }
        nativeView = null;
    }

    /**
     * Takes up a new saved config if there is one, then caches every configured type.
     */
    public void refreshAds() {
        // The stored text is compared with the text last loaded, so the same config is parsed only
        // once. A missing store or key keeps the current AdConfig.
        String cfg = ActivityHolder.ExtrasStore == null ? null : ActivityHolder.ExtrasStore.getString("last_app_cfg");
        if (cfg != null && !cfg.equals(loadedCfg)) {
            loadedCfg = cfg;
            AdConfig.getInstance().load(cfg);
        }
        SparseArray<ArrayList<AdData>> all = AdConfig.getInstance().adsByType;
        for (int i = 0; i < all.size(); i++) {
            // The type of each list is read from its first ad, so each list is expected to hold at
            // least one ad. The type also serves as the placement.
            String type = all.valueAt(i).get(0).type;
            requestAd(type, type);
        }
    }

    /**
     * Drops the cache, then refreshes from the saved config.
     */
    public void flushAds() {
        // Clearing first means every type is requested afresh, with no failures held back.
        clearCache();
        refreshAds();
    }

    public void clearCache() {
        loadedAds.clear();
        failedAds.clear();
        for (int i = 0; i < adapters.size(); i++) {
            // Adapters are kept but marked not ready, so getAdapter(type, placement) finds none
            // until they load again.
            adapters.valueAt(i).ready = false;
        }
    }

    private void log(String event, AdBase ad) {
        if (Logger.isDebug()) {
            Logger.debug("NGAds_" + ad.name + "_" + ad.type + "_" + ad.adId + " " + event);
        }
    }

    @Override
    public void onRequest(AdBase ad) {
        log("request", ad);
    }

    @Override
    public void onLoaded(AdBase ad) {
        log("loaded", ad);
    }

    @Override
    public void onReady(AdBase ad) {
        // Clearing the loading flag and the failure time lets the ad count as good again for
        // AdCacheManager.
        AdAdapter adapter = getAdapter(ad);
        if (adapter != null) {
            adapter.loading = false;
        }
        ad.lastLoadFailedTime = 0;
        log("ready", ad);
        if (adListener != null) {
            adListener.onAdLoadSucceeded(ad);
        }
    }

    @Override
    public void onNotReady(AdBase ad) {
        log("not ready", ad);
    }

    @Override
    public void onError(AdBase ad, String msg, Exception e) {
        AdAdapter adapter = getAdapter(ad);
        if (adapter != null) {
            adapter.loading = false;
        }
        // The failure time and the failed list both feed AdCacheManager. The ad is added to the
        // list only once, however often it fails.
        ad.lastLoadFailedTime = System.currentTimeMillis();
        List<AdBase> failed = listOf(failedAds, ad.type);
        if (!failed.contains(ad)) {
            failed.add(ad);
        }
        log("error: " + msg, ad);
        if (adListener != null) {
            adListener.onAdError(ad, msg, e);
        }
    }

    @Override
    public void onImpress(AdBase ad) {
        log("impression", ad);
    }

    @Override
    public void onShown(AdBase ad) {
        // Records the shown adapter as the on-screen ad of the type. For an AdData ad, it also
        // adds one to the daily impression count.
        adStates.put(ad.type.hashCode(), getAdapter(ad));
        if (ad instanceof AdData) {
            ((AdData) ad).current_impressions.had_impressions++;
        }
        log("shown", ad);
        if (adListener != null) {
            adListener.onAdShow(ad);
        }
    }

    @Override
    public void onClicked(AdBase ad) {
        switchGuard.arm(SWITCH_GUARD_MILLIS);
        log("clicked", ad);
        if (adListener != null) {
            adListener.onAdClicked(ad);
        }
    }

    @Override
    public void onAdClosed(AdBase ad) {
        // The slot is freed and the switch guard armed before the listener hears of the close. The
        // type is then cached again, with the type as the placement.
        adStates.remove(ad.type.hashCode());
        switchGuard.arm(SWITCH_GUARD_MILLIS);
        log("closed", ad);
        if (adListener != null) {
            adListener.onAdClosed(ad);
        }
        requestAd(ad.type, ad.type);
    }

    @Override
    public void onRewarded(AdBase ad) {
        log("rewarded", ad);
        if (adListener != null) {
            adListener.onRewarded(ad);
        }
    }

    @Override
    public void onVideoCompleted(AdBase ad) {
        log("video completed", ad);
    }
}
