/*
 * Decides which ads of a given type should be loaded next. getAbleAds first has classifyAds
 * rebuild the loading and loaded lists from the adapters' live state and move stalled loads into
 * the caller's failed list. It then asks collectCanCacheAds for eligible ads that are not already
 * tracked, sorts them, drops later entries that repeat a network name and cuts the list to the
 * free slots given by getMaxFilled. When no slot is free it returns at most one ad, and only if
 * that ad outscores every loaded one. Ads and slot limits are looked up in AdConfig by the
 * hashCode of the type string, and the single shared instance is reached through getInstance.
 */
package com.prirara.lib.nads.manager;

import android.text.TextUtils;

import com.prirara.lib.ads.model.AdBase;
import com.prirara.lib.util.AdConfigChecker;
import com.prirara.lib.util.Logger;
import com.prirara.lib.nads.AdManager;
import com.prirara.lib.nads.adapter.AdAdapter;
import com.prirara.lib.nads.adapter.FbiddingAdAdapter;
import com.prirara.lib.nads.model.AdData;
import com.prirara.lib.nads.model.AdLoadState;
import com.prirara.lib.nads.model.AdPriorityComparator;
import com.prirara.lib.nads.util.AdMapUtils;
import com.tapjoy.Tapjoy;
import com.vungle.warren.Vungle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Description : 负责缓存模块
 */

public class AdCacheManager {

    /**
     * Orders the candidate ads in getAbleAds before duplicates are dropped and the list is
     * truncated, so it decides which ads win the free slots.
     */
    public AdPriorityComparator priorityComparator;

    /**
     * The instance is built once, when Holder is first initialized on the first getInstance call,
     * because the JVM runs a class's initialization only once.
     */
    private static class Holder {
        private static final AdCacheManager INSTANCE = new AdCacheManager();
    }

    public static AdCacheManager getInstance() {
        return Holder.INSTANCE;
    }

    private AdCacheManager() {
        priorityComparator = new AdPriorityComparator();
    }

    /**
     * 获取等待下载的广告
     */
    public List<AdData> getAbleAds(String adType, List<AdBase> tempFailedList) {
        // Returns null when nothing should load; a non-null result may be a subList view backed by
        // the sorted candidate list, so changes to it show through to that list.
        if (TextUtils.isEmpty(adType)) {
            if (Logger.isDebug()) {
                Logger.debug("NGAds_AdCacheManager_ableAds_allAdDatas adType is empty!!!");
            }
            return null;
        }

        // allAdDatas and loadedAds are keyed by the type's hashCode.
        int typeHash = adType.hashCode();
        if (AdConfig.getInstance().adsByType == null || !AdMapUtils.containsKey(AdConfig.getInstance().adsByType, typeHash)) {
            if (Logger.isDebug()) {
                Logger.debug("NGAds_AdCacheManager_ableAds_allAdDatas is null or has not " + adType);
            }
            return null;
        }

        ArrayList<AdData> allAdDatas = AdConfig.getInstance().adsByType.get(typeHash);
        if (allAdDatas == null || allAdDatas.isEmpty()) {
            if (Logger.isDebug()) {
                Logger.debug("NGAds_AdCacheManager_ableAds_" + adType + " ads are null!");
            }
            return null;
        }

        //记录当前正在加载中的广告
        ArrayList<AdBase> onLoadingAds = new ArrayList<>(4);
        //加载成功了的广告
        ArrayList<AdBase> loadSuccessAds = new ArrayList<>(4);
        // When the caller passes its own failed list, classifyAds adds timed-out loads to it and
        // expires old ones, so failures carry over between calls; with null a fresh list is used
        // and nothing carries over.
        if (tempFailedList == null) {
            tempFailedList = new ArrayList<>(4);
        }

        //整理广告
        classifyAds(adType, allAdDatas, onLoadingAds, loadSuccessAds, tempFailedList);

        // fbidding ads are dropped from the loading and loaded lists so they do not use up any of
        // the maxNum slots counted below.
        ArrayList<AdBase> removeAds = null;
        for (AdBase adBase : onLoadingAds) {
            if (isFbidding(adBase)) {
                if (removeAds == null) {
                    removeAds = new ArrayList<>(1);
                }
                removeAds.add(adBase);
            }
        }

        if (removeAds != null) {
            if (Logger.isDebug()) {
                Logger.debug("NGAds_AdCacheManager_getAbleAds_remove all fbid ads from onLoadingAds");
            }
            onLoadingAds.removeAll(removeAds);
        }

        removeAds = null;
        for (AdBase adBase : loadSuccessAds) {
            if (isFbidding(adBase)) {
                if (removeAds == null) {
                    removeAds = new ArrayList<>(1);
                }
                removeAds.add(adBase);
            }
        }

        if (removeAds != null) {
            if (Logger.isDebug()) {
                Logger.debug("NGAds_AdCacheManager_getAbleAds_remove all fbid ads from successAds");
            }
            loadSuccessAds.removeAll(removeAds);
        }

        int maxNum = getMaxFilled(adType);
        int allSize = allAdDatas.size();
        int cachedSize = onLoadingAds.size() + loadSuccessAds.size();
        int failedSize = tempFailedList.size();
        // Example: maxNum 3 with one ad loading and one loaded gives cacheNum 1; a negative result
        // means the slots are overfilled and is clamped to 0 below.
        int cacheNum = maxNum - cachedSize;

        if (Logger.isDebug()) {
            Logger.debug("NGAds_AdCacheManager_ableAds_Max_Filled：" + maxNum
                    + "_needCacheNum: " + cacheNum
                    + "_type: " + adType
                    + "_allSize: " + allSize
                    + "_cacheSize: " + cachedSize
                    + "_successSize: " + loadSuccessAds.size()
                    + "_failSize: " + failedSize);
        }

        if (cacheNum <= 0) {
            cacheNum = 0;
        }

        //获取可以加载的广告集合
        ArrayList<AdData> canCacheAds = collectCanCacheAds(adType, allAdDatas, onLoadingAds, loadSuccessAds, tempFailedList);

        int canCacheSize = canCacheAds.size();
        if (canCacheSize < 1) {
            if (Logger.isDebug()) {
                Logger.debug("NGAds_AdCacheManager_getAbleAds_adType: " + adType + "_canCacheSize: " + canCacheSize);
            }
            return null;
        }

        Collections.sort(canCacheAds, priorityComparator);

        // Sorted order decides which entry survives: for each position, later entries with the
        // same network name are queued for removal, so the best-ranked ad of a network is the one
        // kept.
        if (canCacheSize > 1) {
            ArrayList<AdData> removeDatas = new ArrayList<>(3);
            for (int i = 0; i < canCacheSize; i++) {
                AdData adData = canCacheAds.get(i);
                if (Logger.isDebug()) {
                    Logger.debug("NGAds_AdCacheManager_getAbleAds_canCacheAds_sort -> " + adData.name + "_" + adData.type + "_" + adData.adId);
                }

                for (int j = i + 1; j < canCacheSize; j++) {
                    AdData removeData = canCacheAds.get(j);
                    if (adData.name.equals(removeData.name)) {
                        removeDatas.add(removeData);
                    }
                }
            }

            canCacheAds.removeAll(removeDatas);
        }

        //若无需填充广告，判断是否大于有缓存中的最大分数
        if (cacheNum == 0) {
            // maxResultScore starts at 0, so with no loaded ads any candidate with a positive
            // final score passes.
            double maxResultScore = 0;
            for (AdBase adBase : loadSuccessAds) {
                AdData adData = (AdData) adBase;

                //最终得分 = 基础分 + 当前优先级加权分
                double finalScore = adData.score + adData.current_priority * 10000;
                // For score 3.5 and current_priority 2 the final score is 20003.5, so one step of
                // priority outweighs any base-score gap below 10000.
                if (finalScore > maxResultScore) {
                    maxResultScore = finalScore;
                }
            }

            ArrayList<AdData> lowerAds = new ArrayList<>(3);
            for (AdData adData: canCacheAds) {
                //最终得分 = 基础分 + 当前优先级加权分
                double finalScore = adData.score + adData.current_priority * 10000;
                // A candidate that only ties the best loaded score is dropped too; just a strictly
                // higher score survives.
                if (maxResultScore >= finalScore) {
                    lowerAds.add(adData);
                }
            }

            canCacheAds.removeAll(lowerAds);

            if (canCacheAds.size() > 0) {
                // The head of the sorted list is returned as a one-element view backed by
                // canCacheAds.
                List<AdData> finalDatas = canCacheAds.subList(0, 1);

                if (Logger.isDebug()) {
                    Logger.debug("NGAds_AdCacheManager_getAbleAds_hasLarger score than the succsee maxscore: "
                            + maxResultScore + "_" + finalDatas.get(0).name + "_" + finalDatas.get(0).adId + "_" + finalDatas.get(0).type);
                }

                return finalDatas;
            } else {
                if (Logger.isDebug()) {
                    Logger.debug("NGAds_AdCacheManager_getAbleAds_has not larger score than the succsee maxscore: " + maxResultScore);
                }
                return null;
            }
        } else if (cacheNum > 0 && canCacheAds.size() > cacheNum) {
            // With free slots the best cacheNum candidates are returned; e.g. cacheNum 1 and three
            // candidates gives only the first after sorting.
            return canCacheAds.subList(0, cacheNum);
        } else if (cacheNum > 0 && canCacheAds.size() <= cacheNum) {
            return canCacheAds;
        }

        return null;
    }

    /**
     * 收集可以缓存的广告(条件:SDK已初始化/非fbidding广告/配置开关合法/未达到填充上限/不在加载、成功、失败队列中)
     */
    private ArrayList<AdData> collectCanCacheAds(String adType, ArrayList<AdData> allAdDatas,
                                                 ArrayList<AdBase> onLoadingAds,
                                                 ArrayList<AdBase> successAds,
                                                 List<AdBase> tempFailedAds) {
        int size = allAdDatas.size();
        ArrayList<AdData> canCacheAds = new ArrayList<>(2);

        for (int i = 0; i < size; i++) {
            AdData adData = allAdDatas.get(i);
            // isSdkReady also asks AdManager to initialize a Vungle or Tapjoy SDK that is not
            // ready, so such ads are skipped on this call and can qualify on a later one.
            if (!isSdkReady(adData)) {
                continue;
            }

            if (isFbidding(adData)) {
                continue;
            }

            boolean typeEnable = AdFilter.getInstance().isTypeAllowed(adData.type, adData.name);
            boolean filter = AdFilter.getInstance().isAdAllowed(adData.type, adData.name, adData.adId);
            // Impressions must remain: a maximum of 5 with 5 already had excludes the ad.
            int maxnum = adData.current_impressions.max_impressions;
            int fillednum = adData.current_impressions.had_impressions;
            if (typeEnable && filter
                    && AdConfigChecker.checkCondition(adData.condition, adType)
                    && maxnum > fillednum
                    && !containsAd(onLoadingAds, adData)
                    && !containsAd(successAds, adData)
                    && !containsAd(tempFailedAds, adData)) {
                // A network already loading any ad of this type is skipped, so each network
                // loads one ad at a time here.
                boolean hasChecked = true;
                for (AdBase item : onLoadingAds) {
                    if (adData.name.equals(item.name)) {
                        hasChecked = false;
                        break;
                    }
                }

                if (hasChecked) {
                    // current_priority is written onto the shared AdData here and is read again by
                    // the score comparison in getAbleAds.
                    adData.current_priority = PriorityManager.getInstance().getPriority(adType, adData.priorityList);
                    canCacheAds.add(adData);
                }
            }
        }

        return canCacheAds;
    }

    /**
     * Only the vungle and tapjoy networks are checked; every other name counts as ready.
     */
    private boolean isSdkReady(AdData allAd) {
        boolean ret = true;
        if ("vungle".equals(allAd.name) && !Vungle.isInitialized()) {
            ret = false;
            if (Logger.isDebug()) {
                Logger.debug("NGAds_AdCacheManager_getCanCacheAds: Vungle is not Initialized!!!");
            }

            AdManager.getInstance().initSdk(allAd);
        } else if ("tapjoy".equals(allAd.name) && !Tapjoy.isConnected()) {
            ret = false;
            if (Logger.isDebug()) {
                Logger.debug("NGAds_AdCacheManager_getCanCacheAds: Tapjoy is not Initialized!!!");
            }

            AdManager.getInstance().initSdk(allAd);
        }
        return ret;
    }

    /**
     * 整理广告
     */
    public void classifyAds(String adType,
                            final List<AdData> allAdDatas,
                            List<AdBase> onLoadingAds,
                            List<AdBase> successAds,
                            List<AdBase> tempFailedAds) {
        // Returns without touching any list when allAdDatas is empty or the type has no
        // loaded ads; failed ads are then not expired either.
        if (allAdDatas == null || allAdDatas.isEmpty()) {
            return;
        }

        final List<AdBase> realLoadedAds = AdManager.getInstance().loadedAds.get(adType.hashCode());
        if (AdMapUtils.isEmpty(realLoadedAds)) {
            return;
        }

        // The loading and loaded lists are rebuilt from scratch on each call, while the failed
        // list keeps its entries until they expire below.
        onLoadingAds.clear();
        successAds.clear();

        int size = allAdDatas.size();

        for (int i = 0; i < size; i++) {
            AdData adData = allAdDatas.get(i);

            AdAdapter adapter = AdManager.getInstance().getAdapter(adData);
            // An ad without an adapter is left out of all three lists.
            if (adapter == null) {
                continue;
            }

            //非单实例SDK 并且两个实例不相同 则跳过
            if (!("unityads".equals(adData.name)
                    || ("video".equals(adData.type) && "ironsrc".equals(adData.name))
                    || "vungle".equals(adData.name))
                    && !adData.isSameOne(adapter.getLoadedAd())) {
                continue;
            }

            //该广告是否可用
            boolean isAdReady;

            // Readiness is checked through the adapter's platform here, while isFbidding checks
            // the ad's name; an fbidding adapter is never counted as ready, so it never lands in
            // successAds.
            if ("fbidding".equals(adapter.getPlatform())) {
                isAdReady = false;
            } else {
                isAdReady = AdFilter.getInstance().isAdReady(adData, adapter, adType);
            }

            //是否未达到当日填充上限
            boolean isFullnumLimited = adData.current_impressions.max_impressions > adData.current_impressions.had_impressions;

            //是否缓存成功
            boolean isSuccess = adapter.getLoadedAd() != null;

            // An fbidding load that has a load state but no result yet counts as loading and skips
            // the rest of the checks.
            if ("fbidding".equals(adapter.getPlatform()) && !containsAd(onLoadingAds, adData)) {
                FbiddingAdAdapter fbiddingAdapter = (FbiddingAdAdapter) adapter;
                AdLoadState loadState = fbiddingAdapter.getLoadState();
                if (loadState != null && loadState.result == null) {
                    onLoadingAds.add(adData);
                    continue;
                }
            }

            if (adapter.loading && !isAdReady) {
                // A non-fbidding load still pending after 30 * 1000 = 30000 ms is stamped with the
                // current time and moved to the failed list instead of the loading list.
                if (!"fbidding".equals(adapter.getPlatform()) && adapter.isLoadTimeout(adData.adId, 30 * 1000)) {
                    //若广告一直在等待中 则加入失败集合
                    if (Logger.isDebug()) {
                        Logger.debug("NGAds_AdCacheManager_isLoadingTimeOut: " + adData.type + "_" + adData.name + "_" + adData.adId);
                    }

                    adData.lastLoadFailedTime = System.currentTimeMillis();
                    tempFailedAds.add(adData);
                } else {
                    if (!containsAd(onLoadingAds, adData)) {
                        onLoadingAds.add(adData);
                    }
                }
            } else if (isSuccess && isFullnumLimited && isAdReady && !containsAd(successAds, adData)) {
                // Counted as loaded only if the adapter holds an ad, impressions remain, the
                // filter reports it ready and it is not already listed.
                successAds.add(adData);
            }
        }

        //是否有失败加载超过60秒需要重置
        ArrayList<AdBase> removeFailedTime = null;
        for (int i = 0; i < tempFailedAds.size(); i++) {
            final AdBase ad = tempFailedAds.get(i);
            AdManager.getInstance().getAdapter(ad);

            long during = System.currentTimeMillis() - ad.lastLoadFailedTime;
            // An ad whose failure stamp is 61000 ms old is reset to 0 and removed, so
            // collectCanCacheAds can pick it again; one exactly 60000 ms old stays.
            if (during > 60000) {
                if (removeFailedTime == null) {
                    removeFailedTime = new ArrayList<>();
                }

                if (Logger.isDebug()) {
                    Logger.debug("NGAds_AdCacheManager_isFailedTimeOut: " + ad.type + "_" + ad.name + "_" + ad.adId + "_lastLoadFailedTime: " + ad.lastLoadFailedTime);
                }
                ad.lastLoadFailedTime = 0L;
                removeFailedTime.add(ad);
            }
        }

        /**
         * 移除缓存失败超过一定时间的广告
         */
        if (removeFailedTime != null) {
            tempFailedAds.removeAll(removeFailedTime);
        }
    }

    /**
     * Matches by reference or by equal type, name and adId; a null list or ad gives false, and
     * null items are skipped. The type, name and adId of data are dereferenced, so they must be
     * non-null whenever a distinct non-null item is compared.
     */
    public boolean containsAd(List<AdBase> list, AdBase data) {
        if (list == null || data == null) {
            return false;
        }

        int size = list.size();
        for (int i = 0; i < size; i++) {
            if (i < size) {
                AdBase item = list.get(i);
                if (item == data) {
                    return true;
                } else if (item != null) {
                    if (data.type.equals(item.type)
                            && data.name.equals(item.name)
                            && data.adId.equals(item.adId)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 获取缓存最大填充数量
     */
    private int getMaxFilled(String adType) {
        // Defaults to 1 slot when the type is empty or has no maxFilled entry.
        if (TextUtils.isEmpty(adType)) {
            return 1;
        }

        int typeHash = adType.hashCode();
        // maxFilled uses the same hashCode key as adsByType; e.g. an entry of 2 lets two ads be
        // loading or loaded at once.
        if (AdConfig.getInstance().maxFilled.indexOfKey(typeHash) > -1) {
            return AdConfig.getInstance().maxFilled.get(typeHash);
        }

        return 1;
    }

    /**
     * 是否为fbidding广告
     */
    private boolean isFbidding(AdBase data) {
        // Compares the ad's network name, so an entry named "fbidding" matches whatever its
        // adapter is.
        return "fbidding".equals(data.name);
    }
}
