package com.prirara.lib.nads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.Gravity;

import com.prirara.lib.nads.adapter.AdAdapter;
import com.prirara.lib.nads.manager.AdConfig;
import com.tapjoy.TJPlacement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Every network adapter loads and shows on its SDK stand-in, as AdManager drives it. */
@RunWith(RobolectricTestRunner.class)
public class NetworkAdaptersTest extends AdsTestBase {

    /**
     * App-level keys that the inneractive and tapjoy adapters need. They are appended inside
     * adtype_ctrl.
     */
    private static final String KEYS = ",\"inneractive_app_id\":\"ia\",\"tapjoy_app_key\":\"key\"";

    /**
     * Each entry is "name type adid", and the weight is appended in the test.
     */
    private static final String[] ADAPTERS = {
            "admob banner ca-b", "admob interstitial ca-i", "admob video ca-v", "admob native ca-m",
            "adnative banner ca-nb", "adnative native ca-n", "appnext video an-1",
            "chartboost interstitial cb", "chartboost video cb", "facebook banner fb_1",
            "inneractive banner ia_1", "inneractive interstitial ia_2", "inneractive video ia_3", "inneractive native ia_4",
            "tapjoy interstitial k||int_1", "tapjoy video k||vid_1", "tapjoy offerwall k||wall_1",
    };

    /**
     * Any type that is not banner, interstitial, video or native is shown as an offer wall.
     */
    private void show(String type) {
        if ("banner".equals(type)) {
            AdsAgent.showBanner(activity, Gravity.BOTTOM, 0, -1, -2, "p");
        } else if ("interstitial".equals(type)) {
            AdsAgent.showInterstitial(false, 0, 0, "p", 0);
        } else if ("video".equals(type)) {
            AdManager.getInstance().showVideo("p", true);
        } else if ("native".equals(type)) {
            AdManager.getInstance().showNative(activity, 0, 0, 300, 250, "p");
        } else {
            AdManager.getInstance().showOffer("p");
        }
    }

    @Test
    public void everyAdapterLoadsAndShows() throws Exception {
        for (String ad : ADAPTERS) {
            // The engine is reset for each adapter, so each loop pass sees one ad and one count of
            // events.
            startUp();
            // A weight of 1:9 completes the entry.
            save(KEYS, ad + " 1:9");
            AdsAgent.initAds(activity);
            String[] p = ad.split(" ");
            String which = p[0] + " " + p[1];
            boolean banner = "banner".equals(p[1]);
            // The banner view goes up at once and fills when its banner loads.
            if (banner) {
                show(p[1]);
            }
            idle();
            // The name and type pair is the assertion message, so a failure names the adapter.
            assertTrue(which, count("ready " + which) > 0);
            if (!banner) {
                show(p[1]);
                idle();
            }
            // Exactly one show, whether it came before or after the load.
            assertEquals(which, 1, count("show " + which));
        }
    }

    private AdAdapter adapter(String type) {
        // Takes the first configured ad of the type from the map keyed by the String hashCode of
        // the type name, and returns its adapter.
        return AdManager.getInstance().getAdapter(AdConfig.getInstance().adsByType.get(type.hashCode()).get(0));
    }

    @Test
    public void aLoadThatFindsNoAdIsAnErrorAndItsShowDoesNothing() throws Exception {
        TJPlacement.noFill = true;
        start(KEYS, "tapjoy interstitial k||int_1 1:9", "tapjoy video k||vid_1 1:9", "tapjoy offerwall k||wall_1 1:9");
        for (String type : new String[] {"interstitial", "video", "offerwall"}) {
            // After the failed load, no adapter is left marked as loading.
            assertFalse(type, adapter(type).loading);
            assertTrue(type, count("error tapjoy " + type) > 0);
        }

        // An inneractive id without its placement part requests nothing; a show then does nothing.
        startUp();
        start(KEYS, "inneractive video ia 1:9");
        // Calling the adapter directly shows that the adapter itself, not only the agent, does
        // nothing.
        adapter("video").show("p");
        idle();
        assertEquals(0, count("show inneractive video"));
    }

    @Test
    public void nativeInterstitialDialogClosesOnBackOnlyAfterItsDelay() throws Exception {
        // delay_seconds of 1 sets how long the dialog ignores back presses.
        start(",\"delay_seconds\":1", "adnative interstitial ca-ni 1:9");
        AdsAgent.showInterstitial(false, 0, 0, "p", 0);
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(1, count("show adnative interstitial"));

        // A back press inside the first second is ignored.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        // The delay is measured against real time, so this test sleeps for 1.1 s instead of
        // advancing the looper clock.
        Thread.sleep(1100);
        dialog.onBackPressed();
        assertFalse(dialog.isShowing());
        assertEquals(1, count("close adnative interstitial"));
    }

    @Test
    public void facebookBannerReloadsThroughRefreshFacebookBanners() {
        // The bidding banner is configured but never cached at start.
        start("", "facebook banner fb_1 1:9", "fbidding banner fb_2 1:9");
        assertEquals(1, count("ready facebook banner"));
        // A bidding banner is never cached; it loads only when its bid is asked for.
        assertEquals(0, count("ready fbidding banner"));
        // After refreshFacebookBanners, the plain banner reports its second ready and the bidding
        // banner its first.
        AdsAgent.refreshFacebookBanners();
        idle();
        assertEquals(2, count("ready facebook banner"));
        assertEquals(1, count("ready fbidding banner"));
    }
}
