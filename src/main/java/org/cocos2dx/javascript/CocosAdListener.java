/*
 * Forwards ad lifecycle callbacks to GameAnalytics design events and turns a rewarded video into a
 * hint for the game. The load, click and show callbacks each build an id "Ads:<type>:<stage>" from
 * the ad's type. An unrecognised type leaves only the bare "Ads:" prefix, which is still sent.
 * adName is static and shared by all instances, and a reward is paid only when it equals "notips".
 */
package org.cocos2dx.javascript;

import com.prirara.lib.AdListener;
import com.prirara.lib.ads.model.AdBase;

public class CocosAdListener extends AdListener {
    /**
     * 广告位名字
     */
    private static String adName;

    public CocosAdListener() {
        ClientAndroid.showDebugInfo("CocosAdListener:CocosAdListener");
    }

    /**
     * 设置广告位名字
     * @param name 广告位名字
     */
    public static void setAdName(String name) {
        adName = name;
    }

    @Override
    public void onAdLoadSucceeded(AdBase adBase) {
        String eventName = "Ads:";
        // equals is called on adBase.type, so a null type throws here.
        if (adBase.type.equals("banner")) {
            eventName += "banner:filling_ready";
        } else if (adBase.type.equals("interstitial")) {
            eventName += "interstitial:filling_ready";
        } else if (adBase.type.equals("video")) {
            eventName += "video:filling_ready";
        }
        ClientAndroid.GA_DesignEvent(eventName);
        ClientAndroid.showDebugInfo(eventName);
    }

    @Override
    public void onAdClicked(AdBase adBase) {
        super.onAdClicked(adBase);
        String eventName = "Ads:";
        if (adBase.type.equals("banner")) {
            eventName += "banner:click";
        } else if (adBase.type.equals("interstitial")) {
            eventName += "interstitial:click";
        } else if (adBase.type.equals("video")) {
            eventName += "video:click";
        }
        ClientAndroid.GA_DesignEvent(eventName);
        ClientAndroid.showDebugInfo(eventName);
    }

    @Override
    public void onAdShow(AdBase adBase) {
        super.onAdShow(adBase);
        String eventName = "Ads:";
        if (adBase.type.equals("banner")) {
            eventName += "banner:display";
        } else if (adBase.type.equals("interstitial")) {
            eventName += "interstitial:display";
        } else if (adBase.type.equals("video")) {
            eventName += "video:display";
        }
        ClientAndroid.GA_DesignEvent(eventName);
        ClientAndroid.showDebugInfo(eventName);
    }
    /**
     * Errors are ignored, so no analytics event is sent and the script is not notified.
     */
    @Override
    public void onAdError(AdBase adBase, String msg, Exception e) {
    }

    /**
     * A missing ad is likewise ignored, with no event and no callback.
     */
    @Override
    public void onAdNoFound(AdBase adBase) {
    }

    @Override
    public void onRewarded(AdBase adBase) {
        super.onRewarded(adBase);
        // Only video ads can pay out, and each payout grants exactly one hint on the GL thread
        // through ClientAndroid.
        if (adBase.type.equals("video")) {
            if ("notips".equals(adName)) {
                // 领取金币
                ClientAndroid.vedioRewardByHint(1);
            }
        }
    }
}
