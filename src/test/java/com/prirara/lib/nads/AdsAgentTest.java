/*
 * Drives the public AdsAgent calls, and some AdManager ones, through the real ad engine, with
 * configs saved by AdsTestBase. Each result is judged from the listener events the base records,
 * or from the views placed in the activity's content frame. It covers one ad loaded per slot,
 * interstitial timing for "before" and "after" calls, the switch-in ad shown after a home press,
 * banner and native views, and cache clearing, flushing and release.
 */
package com.prirara.lib.nads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Gravity;
import android.view.ViewGroup;

import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.prirara.lib.nads.view.AdView;
import com.prirara.lib.plugin.CtrlRule;
import com.prirara.lib.plugin.PrivacyState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** What AdsAgent offers the app, each through the real engine on the SDK stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class AdsAgentTest extends AdsTestBase {

    private static final String SHOW = "show admob interstitial";

    /**
     * Banner and native containers are added as the last child of this frame, which is where the
     * tests look for them.
     */
    private ViewGroup content() {
        return activity.findViewById(android.R.id.content);
    }

    @Test
    public void initAdsLoadsEachConfiguredTypeOneAdPerSlot() {
        // Both interstitials are configured, but admob's score of 100 beats inneractive's 50 for
        // the single interstitial slot.
        start(",\"inneractive_app_id\":\"ia\"", "admob interstitial ca-1 100:30", "inneractive interstitial ia_1 50:30",
                "inneractive banner ia_2 50:99", "appnext video an-1 10:9");
        assertEquals(1, count("ready admob interstitial"));
        assertEquals(1, count("ready inneractive banner"));
        assertEquals(1, count("ready appnext video"));
        // One interstitial slot: the lower score waits.
        assertEquals(3, events.size());
    }

    @Test
    public void interstitialShowsAtOnceBeforeAndAfterItsDelay() throws Exception {
        // With no config saved yet, the show finds no ad and reports nofound for an ad whose name
        // is null.
        AdsAgent.showInterstitial(false, 0, 0, "main", 0);
        assertEquals(1, count("nofound null interstitial"));

        // Every ad here gets a default delay of 300 ms.
        start(",\"show_weight\":{\"default\":\"1|0\"},\"delay_time\":{\"default\":\"300\"}", "admob interstitial ca-1 100:30");
        assertTrue(AdsAgent.isInterstitialReady("main"));
        AdsAgent.showInterstitial(false, 0, 0, "main", 0);
        // Idle runs the show and then the close that follows it.
        idle();
        assertEquals(1, count(SHOW));
        assertEquals(1, count("close admob interstitial"));
        // The shown ad carries the page it was requested for.
        assertEquals("main", shownPage);

        // Re-cached on close; a "before" show goes at once and drops its "after" call.
        AdsAgent.showInterstitial(false, 1, 0, "main", 0);
        AdsAgent.showInterstitial(false, 2, 0, "main", 0);
        idle();
        // The earlier show plus one from this pair gives 2.
        assertEquals(2, count(SHOW));

        AdsAgent.showInterstitial(false, 2, 0, "main", 0);
        // The "after" call waits for the 300 ms delay: nothing at 299 ms, and the third show comes
        // at 300 ms.
        later(299);
        assertEquals(2, count(SHOW));
        later(1);
        assertEquals(3, count(SHOW));

        // A show weight of "0|0" can't be drawn from, so the before call shows.
        startUp();
        start(",\"show_weight\":{\"default\":\"0|0\"}", "admob interstitial ca-1 100:30");
        AdsAgent.showInterstitial(false, 1, 0, "main", 0);
        idle();
        assertEquals(1, count(SHOW));
    }

    /**
     * Acts out leaving with the home key and coming back. The CLOSE_SYSTEM_DIALOGS broadcast with
     * reason homekey is sent between pause and stop, and then start and resume bring the activity
     * back. Each idle runs whatever those steps posted.
     */
    private void homePressAndBack() {
        AdsAgent.onPause(activity);
        activity.sendBroadcast(new Intent("android.intent.action.CLOSE_SYSTEM_DIALOGS").putExtra("reason", "homekey"));
        idle();
        AdsAgent.onStop(activity);
        AdsAgent.onStart(activity);
        AdsAgent.onResume(activity);
        idle();
    }

    @Test
    public void switchInInterstitialAfterHomePressUnlessCtrlBlocksIt() {
        AdsAgent.setLoadTimeout(true);
        start("", "admob interstitial ca-1 100:30");
        // This first resume registers the home-key receiver that the broadcast reaches.
        AdsAgent.onResume(activity);
        homePressAndBack();
        assertEquals(1, count(SHOW));
        // The ad shown on return is tagged with the page switchin.
        assertEquals("switchin", shownPage);

        // A fresh SwitchGuard is set so the guard left by the first switch-in cannot be what stops
        // the second one; only the page=switchin rule can.
        AdManager.getInstance().switchGuard = new SwitchGuard();
        CtrlRule rule = new CtrlRule();
        rule.expression = "page=switchin";
        PrivacyState.ctrlList.add(rule);
        homePressAndBack();
        // The count stays at 1, so the ctrl rule blocked the switch-in show.
        assertEquals(1, count(SHOW));

        // A resume without a stop leaves one home watcher, and the stop takes it down.
        Intent home = new Intent("android.intent.action.CLOSE_SYSTEM_DIALOGS");
        AdsAgent.onPause(activity);
        AdsAgent.onResume(activity);
        // Pausing and then resuming leaves exactly one receiver for the broadcast, not two.
        assertEquals(1, shadowOf(activity.getApplication()).getReceiversForIntent(home).size());
        AdsAgent.onStop(activity);
        // onStop unregisters it.
        assertEquals(0, shadowOf(activity.getApplication()).getReceiversForIntent(home).size());
    }

    @Test
    public void showBannerPutsTheLoadedBannerOnScreenAndCloseBannerTakesItDown() {
        start("", "admob banner ca-b 100:99");
        AdsAgent.showBanner(activity, Gravity.BOTTOM, 0, -1, -2, "main");
        idle();
        // The newest child of the content frame is the banner's AdView wrapper, and it holds the
        // Google AdView as its first child.
        AdView adView = (AdView) content().getChildAt(content().getChildCount() - 1);
        assertTrue(adView.getChildAt(0) instanceof com.google.android.gms.ads.AdView);
        assertEquals(1, count("show admob banner"));

        AdsAgent.closeBanner("main");
        // closeBanner detaches the wrapper from the screen.
        assertNull(adView.getParent());
    }

    @Test
    public void nativeAdShowsInItsContainerAndHides() {
        start("", "adnative native ca-n 100:99");
        assertTrue(AdsAgent.isNativeAdReady("main"));
        AdManager.getInstance().showNative(activity, 10, 20, 300, 250, "main");
        // The native ad sits in a container appended to the content frame, with the
        // UnifiedNativeAdView as its first child.
        ViewGroup box = (ViewGroup) content().getChildAt(content().getChildCount() - 1);
        assertTrue(box.getChildAt(0) instanceof UnifiedNativeAdView);
        assertEquals(1, count("show adnative native"));

        AdManager.getInstance().hideNative(activity);
        // hideNative detaches the whole container.
        assertNull(box.getParent());
    }

    @Test
    public void lifecycleClearCacheFlushAndRelease() {
        start("", "admob video v-1 100:9", "admob banner ca-b 100:99");
        assertTrue(AdsAgent.isVideoReady("main"));
        // onDestroy destroys the adapters' SDK objects; the next query caches again.
        AdsAgent.onDestroy(activity);
        // The query right after onDestroy finds nothing and starts a reload, which idle then runs.
        assertFalse(AdsAgent.isVideoReady("main"));
        idle();
        assertTrue(AdsAgent.isVideoReady("main"));

        // clearCache also drops the cached video, and the same query-then-idle pattern brings it
        // back.
        AdsAgent.clearCache();
        assertFalse(AdsAgent.isVideoReady("main"));
        idle();
        assertTrue(AdsAgent.isVideoReady("main"));

        // A new config with only an appnext video is saved, flushAds reloads from it, and appnext
        // reports ready once.
        save("", "appnext video an-1 100:9");
        AdsAgent.flushAds();
        idle();
        assertEquals(1, count("ready appnext video"));

        AdsAgent.showBanner(activity, Gravity.BOTTOM, 0, -1, -2, "main");
        ViewGroup banner = (ViewGroup) content().getChildAt(content().getChildCount() - 1);
        // assertSame on the class checks for exactly AdView, not a subclass of it.
        assertSame(AdView.class, banner.getClass());
        // releaseAds also takes the banner off the screen.
        AdsAgent.releaseAds(activity);
        assertNull(banner.getParent());
    }
}
