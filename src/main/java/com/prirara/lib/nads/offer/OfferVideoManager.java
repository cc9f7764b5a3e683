/*
 * Chooses between a video ad and an offerwall for a placement, using a per-placement weight string
 * from AdConfig such as "video:3,offerwall:1". hasOfferVideo reports whether an enabled kind is
 * available. showOfferVideo draws a kind with resolveOfferNum, shows it through AdManager, and
 * falls back to the other kind when isTypeEnabled allows it. It also keeps the Tapjoy currency
 * balance that CurrencyBalanceListener writes into its fields.
 */
package com.prirara.lib.nads.offer;

import android.text.TextUtils;

import com.prirara.lib.util.AdConfigChecker;
import com.prirara.lib.util.DeviceUtil;
import com.prirara.lib.util.Logger;
import com.prirara.lib.nads.AdManager;
import com.prirara.lib.nads.manager.AdConfig;
import com.tapjoy.Tapjoy;

import java.util.Random;

/**
 * Description : 负责视频和offerwall之间的互相权重配转换
 */

public class OfferVideoManager {

    /**
     * balance, firstBalance and callbackCount are updated by CurrencyBalanceListener; balance
     * holds the first raw balance and afterwards the gain since then.
     */
    int balance;
    int firstBalance;
    int callbackCount;
    public int offerNum = 0;

    private static class Holder {
        private static final OfferVideoManager INSTANCE = new OfferVideoManager();
    }

    public static OfferVideoManager getInstance() {
        return Holder.INSTANCE;
    }

    private OfferVideoManager() {
        balance = 0;
        callbackCount = 0;
    }

    /**
     * 获取offerwall货币余额
     */
    public int fetchBalance() {
        // The response comes through the listener, so the returned value is whatever was stored
        // when this call returns, e.g. 0 if no response has been handled yet; since every listener
        // shares these counters, firstBalance comes from the first response handled.
        Tapjoy.getCurrencyBalance(new CurrencyBalanceListener(this));
        return balance;
    }

    public void setOfferNum(int offerNum) {
        this.offerNum = offerNum;
    }

    /**
     * 是否存在视频/offerwall广告
     */
    public boolean hasOfferVideo(String placement) {
        try {
            // No network, or an offerwall block on the placement, gives false before any weight is
            // read.
            if (!DeviceUtil.isNetworkAvailable()) {
                return false;
            }
            if (AdConfigChecker.isBlocked("offerwall", placement, null)) {
                return false;
            }

            String offerWeight = AdConfig.getInstance().getOfferWeight(placement);
            if (Logger.isDebug()) {
                Logger.debug("hasOfferVideo_offerWeight: " + offerWeight);
            }

            // Without a weight string only video is considered; with one, video is tried first and
            // the offerwall only when video is disabled or unavailable.
            if (TextUtils.isEmpty(offerWeight)) {
                return AdManager.getInstance().hasVideo(placement);
            } else {
                if (isTypeEnabled(offerWeight, "video") && AdManager.getInstance().hasVideo(placement)) {
                    return true;
                } else if (isTypeEnabled(offerWeight, "offerwall") && AdManager.getInstance().hasOffer(placement)) {
                    return true;
                }
            }
        } catch (Exception e) {
            // Any exception is logged and reported as no ad.
            Logger.error("NGAds_hasGift e", e);
        }
        return false;
    }

    /**
     * 显示视频/offerwall广告
     */
    public void showOfferVideo(String placement) {
        String offerWeight = AdConfig.getInstance().getOfferWeight(placement);
        int num = resolveOfferNum(offerWeight);
        if (Logger.isDebug()) {
            Logger.debug("showOfferVideo num: " + num + "_offerWeight: " + offerWeight);
        }
        // With an empty weight, num is 0 and isTypeEnabled returns false, so only a video can be
        // shown; num -1 shows nothing.
        if (num == 0) {
            if (AdManager.getInstance().hasVideo(placement)) {
                AdManager.getInstance().showVideo(placement, true);
                return;
            }

            if (isTypeEnabled(offerWeight, "offerwall")) {
                if (Logger.isDebug()) {
                    Logger.debug("showOfferVideo num: 0_hasVideo: false, will try offer!!!");
                }
                AdManager.getInstance().showOffer(placement);
            }
        } else if (num == 1) {
            if (AdManager.getInstance().hasOffer(placement)) {
                AdManager.getInstance().showOffer(placement);
                return;
            }

            if (isTypeEnabled(offerWeight, "video")) {
                if (Logger.isDebug()) {
                    Logger.debug("showOfferVideo  num: 1_hasOffer: false, will try video!!!");
                }
                AdManager.getInstance().showVideo(placement, true);
            }
        }
    }

    /**
     * 解析广告权重 (0: 视频, 1: offerwall, -1: 都不展示)
     */
    private int resolveOfferNum(String weight) {
        // Labels are stripped and the rest is split on commas; the label that appears first in the
        // string owns the first number.
        if (!TextUtils.isEmpty(weight)) {
            int offerIndex = weight.indexOf("offerwall:");
            int videoIndex = weight.indexOf("video:");
            if (offerIndex >= 0 && videoIndex >= 0) {
                String[] weights = weight.replace("offerwall:", "").
                        replace("video:", "").split(",");

                if (weights.length == 2) {
                    try {
                        int videoNum;
                        int offerNum;
                        if (offerIndex > videoIndex) {
                            videoNum = Integer.parseInt(weights[0]);
                            offerNum = Integer.parseInt(weights[1]);
                        } else {
                            videoNum = Integer.parseInt(weights[1]);
                            offerNum = Integer.parseInt(weights[0]);
                        }

                        // Example "video:3,offerwall:1": both are positive, so nextInt(4) picks
                        // the offerwall (1) only on a draw of 3, one time in 4, and otherwise
                        // falls through to video (0). A -1 on one side forces the other kind, and
                        // both at 0 or below give -1.
                        if (videoNum <= 0 && offerNum <= 0) {
                            return -1;
                        } else if (videoNum == -1) {
                            return 1;
                        } else if (offerNum == -1) {
                            return 0;
                        } else if (new Random().nextInt(offerNum + videoNum) >= videoNum) {
                            return 1;
                        }
                    } catch (NumberFormatException e) {
                        if (Logger.isDebug()) {
                            Logger.error(e);
                        }
                        return 1;
                    }
                }
            } else if (offerIndex >= 0 && videoIndex < 0) {
                String[] weights = weight.replace("offerwall:", "").split(",");

                try {
                    // With only one label, a positive first number picks that kind and zero or
                    // below gives -1; a parse error picks the offerwall here and video in the
                    // video-only branch.
                    int weightNum = Integer.parseInt(weights[0]);
                    if (weightNum > 0) {
                        return 1;
                    }
                    return -1;
                } catch (NumberFormatException e) {
                    Logger.error(e);
                    return 1;
                }
            } else if (offerIndex < 0 && videoIndex >= 0) {
                String[] weights = weight.replace("video:", "").split(",");

                try {
                    int weightNum = Integer.parseInt(weights[0]);
                    if (weightNum > 0) {
                        return 0;
                    }
                    return -1;
                } catch (NumberFormatException e) {
                    Logger.error(e);
                    return 0;
                }
            }
        }

        // Also reached when the pair does not split into exactly two parts, or when the draw picks
        // video.
        return 0;
    }

    /**
     * 考虑offerwall/video是否支持
     */
    private boolean isTypeEnabled(String weight, String type) {
        // Parses the pair the same way as resolveOfferNum but reports whether the asked kind's
        // number is positive; a parse error counts as enabled, while a kind not named in the
        // string, or a pair that is not two parts, counts as disabled.
        if (!TextUtils.isEmpty(weight)) {
            int offerIndex = weight.indexOf("offerwall:");
            int videoIndex = weight.indexOf("video:");
            if (offerIndex >= 0 && videoIndex >= 0) {
                String[] weights = weight.replace("offerwall:", "").
                        replace("video:", "").split(",");

                if (weights.length == 2) {
                    try {
                        int videoNum;
                        int offerNum;
                        if (offerIndex > videoIndex) {
                            videoNum = Integer.parseInt(weights[0]);
                            offerNum = Integer.parseInt(weights[1]);
                        } else {
                            videoNum = Integer.parseInt(weights[1]);
                            offerNum = Integer.parseInt(weights[0]);
                        }

                        if ("video".equals(type)) {
                            return videoNum > 0;
                        } else if ("offerwall".equals(type)) {
                            return offerNum > 0;
                        }
                    } catch (NumberFormatException e) {
                        if (Logger.isDebug()) {
                            Logger.error(e);
                        }
                        return true;
                    }
                }
            } else if (offerIndex >= 0 && videoIndex < 0) {
                if ("offerwall".equals(type)) {
                    // Unlike resolveOfferNum, the whole rest of the string is parsed, so
                    // "offerwall:2,x" fails to parse here and counts as enabled.
                    String offerWeight = weight.replace("offerwall:", "");

                    try {
                        int num = Integer.parseInt(offerWeight);
                        return num > 0;
                    } catch (NumberFormatException e) {
                        Logger.error(e);
                        return true;
                    }
                }
            } else if (offerIndex < 0 && videoIndex >= 0) {
                if ("video".equals(type)) {
                    String videoWeight = weight.replace("video:", "");

                    try {
                        int num = Integer.parseInt(videoWeight);
                        return num > 0;
                    } catch (NumberFormatException e) {
                        Logger.error(e);
                        return true;
                    }
                }
            }
        }

        return false;
    }
}
