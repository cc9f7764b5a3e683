/*
 * Gives every ad test the same starting point and the same tools. startUp sets the engine's
 * statics back to their defaults and builds a new Robolectric activity, and its listener turns
 * each callback into a string in events. save writes an ad config in the app's stored JSON form,
 * and start saves and then initialises. idle and later advance the main looper, and count tallies
 * matching events. Subclasses also call startUp partway through a test to begin a second scenario.
 */
package com.prirara.lib.nads;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.prirara.lib.AdListener;
import com.prirara.lib.ads.common.AdConstants;
import com.prirara.lib.ads.model.AdBase;
import com.prirara.lib.common.PluginStorage;
import com.prirara.lib.plugin.ActivityHolder;
import com.prirara.lib.plugin.PrivacyState;
import com.tapjoy.TJPlacement;

import org.junit.Before;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The start as the app does it: holders, store, the app's AdListener, then a saved ad config. */
public abstract class AdsTestBase {

    /**
     * A new activity is built on each startUp, and the holders and initAds use it.
     */
    protected Activity activity;
    /** "kind name type" of every AdListener call, e.g. "show admob interstitial". */
    protected final List<String> events = new ArrayList<>();
    /**
     * The page of the most recently shown ad, set in onAdShow.
     */
    protected String shownPage;

    @Before
    public void startUp() throws Exception {
        // releaseAds(null) clears whatever the previous test or scenario left in the engine's
        // singletons.
        AdsAgent.releaseAds(null);
        events.clear();
        // These statics are set back to their defaults so that no scenario sees another's
        // switch-in, ctrl, EU, delay or no-fill settings.
        AdManager.getInstance().switchGuard = new SwitchGuard();
        PrivacyState.ctrlList = new ArrayList<>();
        PrivacyState.adDelay = 0;
        PrivacyState.isEu = 0;
        AdConstants.switchInEnabled = false;
        AdsAgent.showSwitchInAd = false;
        TJPlacement.noFill = false;
        // delayedShowFlag is private, so reflection is needed to reset it to false.
        Field flag = AdsAgent.class.getDeclaredField("delayedShowFlag");
        flag.setAccessible(true);
        flag.set(null, false);
        // setup() takes the activity through create, start and resume before the ads use it.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityHolder.activity = activity;
        ActivityHolder.context = activity.getApplicationContext();
        // The store must exist before save writes into it.
        ActivityHolder.ExtrasStore = new PluginStorage(ActivityHolder.context);
        AdsAgent.setAdListener(new AdListener() {
            @Override
            public void onAdLoadSucceeded(AdBase ad) {
                record("ready", ad);
            }

            @Override
            public void onAdShow(AdBase ad) {
                shownPage = ad.page;
                record("show", ad);
            }

            @Override
            public void onAdClicked(AdBase ad) {
                record("click", ad);
            }

            @Override
            public void onAdClosed(AdBase ad) {
                record("close", ad);
            }

            @Override
            public void onAdError(AdBase ad, String msg, Exception e) {
                record("error", ad);
            }

            @Override
            public void onAdNoFound(AdBase ad) {
                record("nofound", ad);
            }

            @Override
            public void onRewarded(AdBase ad) {
                record("reward", ad);
            }
        });
    }

    private void record(String kind, AdBase ad) {
        // The record reads "kind name type", for example "ready admob interstitial".
        events.add(kind + " " + ad.name + " " + ad.type);
    }

    /**
     * Saves the app config: ad_weight entries "name type adid weight [more entry members]" and more
     * adtype_ctrl members.
     */
    protected static void save(String more, String... ads) {
        StringBuilder weights = new StringBuilder();
        for (String ad : ads) {
            // Appending a space and splitting at most five ways always gives a fifth part. For
            // "admob interstitial ca-1 100:9", p[4] is "", and any extra members after the weight
            // stay whole in p[4].
            String[] p = (ad + " ").split(" ", 5);
            // The result is {"name":"admob","type":"interstitial","adid":"ca-1","weight":"100:9"}
            // with the trimmed p[4] placed just before the closing brace, so any extra text must
            // begin with a comma.
            weights.append(weights.length() > 0 ? "," : "").append("{\"name\":\"").append(p[0]).append("\",\"type\":\"")
                    .append(p[1]).append("\",\"adid\":\"").append(p[2]).append("\",\"weight\":\"").append(p[3])
                    .append("\"").append(p[4].trim()).append("}");
        }
        // The more text goes right after the ad_weight array inside adtype_ctrl, so it too must
        // begin with a comma. The config lands under last_app_cfg, where initAds reads it.
        ActivityHolder.ExtrasStore.putString("last_app_cfg",
                "{\"adtype_ctrl\":{\"ad_weight\":[" + weights + "]" + more + "}}");
    }

    /** Saves the config and starts the ads as SDKAgent does, then lets the stand-ins answer. */
    protected void start(String more, String... ads) {
        save(more, ads);
        AdsAgent.initAds(activity);
        idle();
    }

    protected static void idle() {
        // Runs every task now due on the main looper without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void later(long millis) {
        // Moves the looper clock forward and runs tasks as they come due, so calls add up:
        // later(199) then later(601) reaches 800 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Counts exact matches only, so "show admob banner" does not match "show admob interstitial".
     */
    protected int count(String event) {
        int n = 0;
        for (String e : events) {
            n += e.equals(event) ? 1 : 0;
        }
        return n;
    }
}
