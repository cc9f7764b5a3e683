/*
 * Receives Chartboost SDK events for the default interstitial and rewarded video and turns them
 * into adapter callbacks. Each handler looks up the matching ad config with
 * ChartboostHelper.findAd and finds its adapter through AdManager. It calls the adapter's callback
 * only when an adapter exists, and it also updates the ready flags on the two adapter singletons.
 * For interstitials, caching sends onReady, display sends onShown, a click sends onClicked and
 * dismissal sends onAdClosed. For video, the display query sends onShown, display sends onImpress,
 * completion sends onRewarded and dismissal sends onAdClosed. Load failures send onError with the
 * SDK error's enum name.
 */
package com.prirara.lib.nads.chartboost;

import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;
import com.prirara.lib.util.Logger;
import com.prirara.lib.ads.model.AdBase;
import com.prirara.lib.nads.AdManager;
import com.prirara.lib.nads.adapter.AdAdapter;

final class ChartboostDelegateImpl extends ChartboostDelegate {

    @Override
    public boolean shouldRequestInterstitial(String location) {
        // The log text is built only when logging is enabled, as in the other debug logs here.
        if (Logger.isEnabled()) {
            Logger.debug("ChartBoostSdk " + "interstitial shouldRequestInterstitial");
        }
        // Only logs; the base-class decision on whether to request is returned unchanged.
        return super.shouldRequestInterstitial(location);
    }

    @Override
    public boolean shouldDisplayInterstitial(String location) {
        if (Logger.isEnabled()) {
            Logger.debug("ChartBoostSdk " + "interstitial shouldDisplayInterstitial");
        }
        return super.shouldDisplayInterstitial(location);
    }

    @Override
    public void didCacheInterstitial(String location) {
        super.didCacheInterstitial(location);
        // Marks the singleton ready before notifying, so a show called from onReady passes its
        // ready check.
        ChartboostInterstitialAd.getInstance().setReady(true);
        AdBase cfg = ChartboostHelper.findAd("chartboost", "interstitial");
        AdAdapter impl = AdManager.getInstance().getAdapter(cfg);
        if (impl != null) {
            // The adapter may be absent when no config or adapter is registered for this type; the
            // event is then dropped apart from logging.
            impl.callback.onReady(cfg);
        }

        if (Logger.isEnabled()) {
            Logger.debug("ChartBoostSdk " + "interstitial didCacheInterstitial");
        }
    }

    @Override
    public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
        super.didFailToLoadInterstitial(location, error);
        // Computed before the config lookup, so the same name goes to both the callback and the
        // error log.
        String errorName = ChartboostHelper.getErrorName(error);

        AdBase cfg = ChartboostHelper.findAd("chartboost", "interstitial");
        AdAdapter impl = AdManager.getInstance().getAdapter(cfg);
        if (impl != null) {
            // The message is "error: " plus the enum name from getErrorName, or just "error: " for
            // an unrecognised error type.
            impl.callback.onError(cfg, "error: " + errorName, null);
        }
        // Cleared after onError, so a callback that reads the ready flag during onError still sees
        // its earlier value.
        ChartboostInterstitialAd.getInstance().setReady(false);
        Logger.error("ChartBoostSdk" + " interstitial didFailToLoadInterstitial,error:" + errorName);
    }

    @Override
    public void willDisplayInterstitial(String location) {
        super.willDisplayInterstitial(location);
        if (Logger.isEnabled()) {
            Logger.debug("ChartBoostSdk " + "interstitial willDisplayInterstitial");
        }
    }

    @Override
    public void didDismissInterstitial(String location) {
        super.didDismissInterstitial(location);
        // The flag stays false until a later didCacheInterstitial; the adapter's isReady requests
        // that cache when none is present.
        ChartboostInterstitialAd.getInstance().setReady(false);

        AdBase cfg = ChartboostHelper.findAd("chartboost", "interstitial");
        AdAdapter impl = AdManager.getInstance().getAdapter(cfg);
        if (impl != null) {
            impl.callback.onAdClosed(cfg);
        }
        if (Logger.isEnabled()) {
            Logger.debug("ChartBoostSdk " + "interstitial didDismissInterstitial");
        }
    }

    @Override
    public void didCloseInterstitial(String location) {
        // Only logs; closing does not send onAdClosed, which comes from didDismissInterstitial.
        super.didCloseInterstitial(location);
        if (Logger.isEnabled()) {
            Logger.debug("ChartBoostSdk " + "interstitial didCloseInterstitial");
        }
    }

    @Override
    public void didClickInterstitial(String location) {
        super.didClickInterstitial(location);

        // Each click event is forwarded, so repeated clicks produce repeated onClicked calls.
        AdBase cfg = ChartboostHelper.findAd("chartboost", "interstitial");
        AdAdapter impl = AdManager.getInstance().getAdapter(cfg);
        if (impl != null) {
            impl.callback.onClicked(cfg);
        }

        if (Logger.isEnabled()) {
            Logger.debug("ChartBoostSdk " + "interstitial didClickInterstitial");
        }
    }

    @Override
    public void didDisplayInterstitial(String location) {
        super.didDisplayInterstitial(location);
        // For interstitials, onShown is sent on display, not from willDisplayInterstitial.
        ChartboostInterstitialAd.getInstance().setReady(false);

        AdBase cfg = ChartboostHelper.findAd("chartboost", "interstitial");
        AdAdapter impl = AdManager.getInstance().getAdapter(cfg);
        if (impl != null) {
            impl.callback.onShown(cfg);

        }
        if (Logger.isEnabled()) {
            Logger.debug("ChartBoostSdk " + "interstitial didDisplayInterstitial");
        }
    }

    @Override
    public void didFailToRecordClick(String location, CBError.CBClickError error) {
        super.didFailToRecordClick(location, error);
        String errorName = ChartboostHelper.getErrorName(error);
        // Click-recording failures are logged only and reach no adapter callback.
        Logger.error("ChartBoostSdk" + " didFailToRecordClick,error:" + errorName);
    }


    /**
     * For videos, onShown is sent here, whenever the SDK asks, before the base-class answer is
     * returned unchanged.
     */
    @Override
    public boolean shouldDisplayRewardedVideo(String location) {

        AdBase cfg = ChartboostHelper.findAd("chartboost", "video");
        AdAdapter impl = AdManager.getInstance().getAdapter(cfg);
        if (impl != null) {
            impl.callback.onShown(cfg);
        }

        if (Logger.isEnabled()) {
            Logger.debug("ChartBoostSdk " + "video shouldDisplayRewardedVideo");
        }
        return super.shouldDisplayRewardedVideo(location);
    }

    @Override
    public void didCacheRewardedVideo(String location) {
        super.didCacheRewardedVideo(location);

        // Sets the flag that the video singleton's show method checks before calling the SDK.
        ChartboostRewardedAd.getInstance().setReady(true);

        AdBase cfg = ChartboostHelper.findAd("chartboost", "video");
        AdAdapter impl = AdManager.getInstance().getAdapter(cfg);
        if (impl != null) {
            impl.callback.onReady(cfg);
        }

        if (Logger.isEnabled()) {
            Logger.debug("ChartBoostSdk " + "video didCacheRewardedVideo");
        }
    }


    @Override
    public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error) {
        super.didFailToLoadRewardedVideo(location, error);
        String errorName = ChartboostHelper.getErrorName(error);

        // Cleared before onError here, unlike the interstitial handler, which clears it
        // afterwards.
        ChartboostRewardedAd.getInstance().setReady(false);

        AdBase cfg = ChartboostHelper.findAd("chartboost", "video");
        AdAdapter impl = AdManager.getInstance().getAdapter(cfg);
        if (impl != null) {
            impl.callback.onError(cfg, "error: " + errorName, null);
        }

        Logger.error("ChartBoostSdk" + " video didFailToLoadRewardedVideo,error:" + errorName);
    }

    @Override
    public void didDismissRewardedVideo(String location) {
        super.didDismissRewardedVideo(location);
        // The flag stays false until the next didCacheRewardedVideo.
        ChartboostRewardedAd.getInstance().setReady(false);
        AdBase cfg = ChartboostHelper.findAd("chartboost", "video");
        AdAdapter impl = AdManager.getInstance().getAdapter(cfg);
        if (impl != null) {
            impl.callback.onAdClosed(cfg);
        }
        if (Logger.isEnabled()) {
            Logger.debug("ChartBoostSdk " + "video didDismissRewardedVideo");
        }
    }

    @Override
    public void didCloseRewardedVideo(String location) {
        // Only logs; onAdClosed is sent from didDismissRewardedVideo.
        super.didCloseRewardedVideo(location);
        if (Logger.isEnabled()) {
            Logger.debug("ChartBoostSdk " + "video didCloseRewardedVideo");
        }
    }

    @Override
    public void didClickRewardedVideo(String location) {
        super.didClickRewardedVideo(location);

        AdBase cfg = ChartboostHelper.findAd("chartboost", "video");
        AdAdapter impl = AdManager.getInstance().getAdapter(cfg);
        if (impl != null) {
            impl.callback.onClicked(cfg);
        }

        if (Logger.isEnabled()) {
            Logger.debug("ChartBoostSdk " + "video didClickRewardedVideo");
        }

    }

    @Override
    public void didCompleteRewardedVideo(String location, int rewards) {
        // The SDK's reward count is only logged; onRewarded carries no amount.
        super.didCompleteRewardedVideo(location, rewards);

        // Looked up after the super call; if no adapter is found, the reward is only logged.
        AdBase cfg = ChartboostHelper.findAd("chartboost", "video");
        AdAdapter impl = AdManager.getInstance().getAdapter(cfg);
        if (impl != null) {
            impl.callback.onRewarded(cfg);
        }

        if (Logger.isEnabled()) {
            Logger.debug("ChartBoostSdk " + "video didCompleteRewardedVideo,rewards:" + rewards);
        }
    }

    @Override
    public void didDisplayRewardedVideo(String location) {
        // The video ready flag is not touched here; ChartboostRewardedAd.show already cleared it
        // when it asked the SDK to show.
        super.didDisplayRewardedVideo(location);

        AdBase cfg = ChartboostHelper.findAd("chartboost", "video");
        AdAdapter impl = AdManager.getInstance().getAdapter(cfg);
        if (impl != null) {
            // Video display reports onImpress; onShown was already sent from
            // shouldDisplayRewardedVideo.
            impl.callback.onImpress(cfg);
        }

        if (Logger.isEnabled()) {
            Logger.debug("ChartBoostSdk " + "video didDisplayRewardedVideo");
        }
    }

    @Override
    public void willDisplayVideo(String location) {
        // Only logs; no callback is sent for the pre-display video event.
        super.willDisplayVideo(location);
        if (Logger.isEnabled()) {
            Logger.debug("ChartBoostSdk " + "video willDisplayVideo");
        }
    }

    @Override
    public void didInitialize() {
        super.didInitialize();
        // Sets the shared flag that both adapters' isReady checks; init may already have set it
        // before the SDK reported.
        ChartboostHelper.isInitialized = true;
        if (Logger.isEnabled()) {
            Logger.debug("ChartBoostSdk " + "init");
        }
    }

    @Override
    protected void finalize() throws Throwable {
        // Only logs collection of the delegate object.
        if (Logger.isEnabled()) {
            Logger.debug("ChartBoostSdk " + "finalize");
        }
        super.finalize();

    }
}
