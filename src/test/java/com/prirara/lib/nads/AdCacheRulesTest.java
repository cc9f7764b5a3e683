/*
 * Checks how the saved ad config controls caching. It covers a per-ad cap on loads, zero weights,
 * how many interstitials may be filled at once and which ads get the slots, the 60 s wait after a
 * failed load, hung loads when a config refresh arrives, and the delay ranges before a show. Each
 * test saves a config through AdsTestBase.start, drives the Robolectric main looper and counts the
 * recorded listener events.
 */
package com.prirara.lib.nads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.prirara.lib.nads.manager.AdConfig;
import com.prirara.lib.nads.model.AdData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The caching and delay rules the config drives. */
@RunWith(RobolectricTestRunner.class)
public class AdCacheRulesTest extends AdsTestBase {

    @Test
    public void anAdStopsLoadingAtItsImpressionCapAndZeroWeightNeverLoads() {
        // Admob's weight 100:1 lets it load and show once; inneractive's 0:0 keeps it from ever
        // loading.
        start("", "admob interstitial ca-1 100:1", "inneractive interstitial ia_1 0:0");
        AdsAgent.showInterstitial(false, 0, 0, "main", 0);
        idle();
        // The show runs during idle and ends in exactly one close.
        assertEquals(1, count("close admob interstitial"));
        assertFalse(AdsAgent.isInterstitialReady("main"));
        // A second idle gives any reload a chance to run, yet admob does not cache again after
        // reaching its cap.
        idle();
        assertFalse(AdsAgent.isInterstitialReady("main"));
        assertEquals(1, count("ready admob interstitial"));
        assertEquals(0, count("ready inneractive interstitial"));
    }

    @Test
    public void maxFilledSlotsGoToTheHighestPriorityThenScore() throws Exception {
        // Everything after the weight in this entry is appended to the ad_weight object by save,
        // so it adds a priority list to the inneractive ad.
        String ads = "inneractive interstitial ia_1 50:9 ,\"priority\":[{\"condition\":\"page=video\",\"priority\":5},"
                + "{\"condition\":\"page=interstitial\",\"priority\":1}]";
        start(",\"inneractive_app_id\":\"ia\"", "admob interstitial ca-1 100:9", ads);
        assertEquals(1, count("ready inneractive interstitial"));
        // With the default of one interstitial slot, the only event is inneractive's ready, even
        // though admob has the higher score of 100.
        assertEquals(1, events.size());

        // startUp resets the engine, so the second config starts from nothing.
        startUp();
        // With max_filled set to 2 for interstitials, both ads fill a slot.
        start(",\"inneractive_app_id\":\"ia\",\"max_filled\":{\"interstitial\":2}", "admob interstitial ca-1 100:9", ads);
        assertEquals(1, count("ready inneractive interstitial"));
        assertEquals(1, count("ready admob interstitial"));
    }

    @Test
    public void aFailedAdWaitsSixtySecondsBeforeItLoadsAgain() throws Exception {
        start(",\"tapjoy_app_key\":\"key\"", "tapjoy interstitial k 10:9");
        // This entry's first load ends in an error, which stamps lastLoadFailedTime.
        assertEquals(1, count("error tapjoy interstitial"));
        assertFalse(AdsAgent.isInterstitialReady("main"));
        // Idling again within the wait starts no new load, so the error count stays at 1.
        idle();
        assertEquals(1, count("error tapjoy interstitial"));

        AdData ad = AdConfig.getInstance().adsByType.get("interstitial".hashCode()).get(0);
        // Moving the failure time back by 61 s puts it past the 60 s wait. The readiness query
        // below then starts a new load, which fails again.
        ad.lastLoadFailedTime -= 61000;
        AdsAgent.isInterstitialReady("main");
        idle();
        assertEquals(2, count("error tapjoy interstitial"));

        // A load that hangs past 30 s when a new config arrives counts as failed and waits too.
        startUp();
        save("", "admob interstitial ca-1 100:9");
        AdsAgent.initAds(activity);
        AdData hung = AdConfig.getInstance().adsByType.get("interstitial".hashCode()).get(0);
        // Moving the load start back by 31 s makes the pending load look hung.
        AdManager.getInstance().getAdapter(hung).loadStartTime -= 31000;
        // The new config has one interstitial slot. refreshAds reads it, and the hung load is
        // dropped rather than left blocking the slot.
        save(",\"max_filled\":{\"interstitial\":1}", "admob interstitial ca-1 100:9");
        AdsAgent.refreshAds();
        idle();
        assertEquals(1, count("ready admob interstitial"));
    }

    @Test
    public void delayTimeIsARandomRangeByNetworkOrTheCallersDelayForMinusOne() throws Exception {
        start(",\"delay_time\":{\"admob\":\"200-800\",\"default\":\"0\"}", "admob interstitial ca-1 100:9");
        AdsAgent.showInterstitial(false, 2, 500, "main", 0);
        // 199 ms is below the 200 ms floor of admob's "200-800" range, so nothing has shown yet.
        later(199);
        assertEquals(0, count("show admob interstitial"));
        // 199 + 601 = 800 ms, the top of the range, so the show must have happened by now.
        later(601);
        assertEquals(1, count("show admob interstitial"));

        startUp();
        start(",\"delay_time\":{\"default\":\"-1\"}", "admob interstitial ca-1 100:9");
        AdsAgent.showInterstitial(false, 2, 500, "main", 0);
        // A default of -1 makes the caller's own 500 ms delay apply: nothing shows at 499 ms, and
        // the show comes at exactly 500.
        later(499);
        assertEquals(0, count("show admob interstitial"));
        later(1);
        assertEquals(1, count("show admob interstitial"));
    }
}
