package com.prirara.lib.nads.offer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.prirara.lib.nads.AdManager;
import com.prirara.lib.nads.AdsAgent;
import com.prirara.lib.nads.AdsTestBase;
import com.prirara.lib.nads.tapjoy.TapjoySdkManager;
import com.prirara.lib.plugin.PrivacyState;
import com.tapjoy.Tapjoy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/** Rewarded video and the Tapjoy offer wall through OfferVideoManager, as AdsAgent reaches them. */
@RunWith(RobolectricTestRunner.class)
public class OfferVideoManagerTest extends AdsTestBase {

    @Test
    public void rewardedVideoRewardsTheAppOnlyForARewardedShow() {
        start(",\"offer_weight\":{\"default\":\"video:1\"}", "admob video v-1 100:9");
        // With a video cached, isFrequencyCapped reports true here.
        assertTrue(AdsAgent.isFrequencyCapped("main"));
        // Passing false shows the video without a reward.
        AdManager.getInstance().showVideo("main", false);
        idle();
        assertEquals(1, count("show admob video"));
        assertEquals(0, count("reward admob video"));

        // recordFrequencyCap shows the video as rewarded, so the totals become two shows, one
        // reward and two closes.
        AdsAgent.recordFrequencyCap("main");
        idle();
        assertEquals(2, count("show admob video"));
        assertEquals(1, count("reward admob video"));
        assertEquals(2, count("close admob video"));
    }

    @Test
    public void tapjoyOfferWallShowsAfterConnectAndTheBalanceComesBack() throws Exception {
        start(",\"tapjoy_app_key\":\"key\",\"offer_weight\":{\"default\":\"offerwall:1\"}", "tapjoy offerwall k||wall_1 10:99");
        assertEquals(1, count("ready tapjoy offerwall"));
        assertTrue(AdsAgent.isFrequencyCapped("main"));
        AdsAgent.recordFrequencyCap("main");
        idle();
        assertEquals(1, count("show tapjoy offerwall"));
        assertEquals(1, count("close tapjoy offerwall"));

        // callbackCount goes up once for each balance answer.
        int responses = OfferVideoManager.getInstance().callbackCount;
        // The call returns 0 at once, and the balance answer only arrives on the next idle.
        assertEquals(0, AdsAgent.getFrequencyCapCount());
        idle();
        assertEquals(responses + 1, OfferVideoManager.getInstance().callbackCount);

        // Each later balance counts from the first one: 100, 130 then 150 gives 50.
        OfferVideoManager.getInstance().callbackCount = 0;
        // The first answer, 100, becomes the base, so after 130 and 150 the count is 150 - 100 =
        // 50.
        for (int balance : new int[] {100, 130, 150}) {
            Tapjoy.balance = balance;
            AdsAgent.getFrequencyCapCount();
            idle();
        }
        assertEquals(50, AdsAgent.getFrequencyCapCount());
        Tapjoy.balance = 0;

        // A user in the EU who has not consented is subject to GDPR and gives no consent.
        Field initialized = TapjoySdkManager.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        initialized.set(null, false);
        PrivacyState.isEu = 1;
        PrivacyState.confirmGdpr = false;
        TapjoySdkManager.init();
        assertTrue(Tapjoy.subjectToGdpr);
        assertEquals("0", Tapjoy.userConsent);
    }

    @Test
    public void aZeroVideoWeightShowsTheOfferWallFirst() {
        start(",\"tapjoy_app_key\":\"key\",\"offer_weight\":{\"default\":\"video:0,offerwall:1\"}",
                "admob video v-1 100:9", "tapjoy offerwall k||wall_1 10:99");
        // The video is ready, but its weight of 0 leaves the offer wall as the choice.
        assertTrue(AdsAgent.isVideoReady("main"));
        AdsAgent.recordFrequencyCap("main");
        idle();
        assertEquals(1, count("show tapjoy offerwall"));
        assertEquals(0, count("show admob video"));
    }
}
