/*
 * Shows a banner ad in a bottom-centred layout and refreshes it on a timer that follows window
 * attachment and visibility. Attaching or becoming VISIBLE creates a Handler and posts the single
 * RefreshTask. Detaching or turning INVISIBLE removes that task and drops the Handler. Each run of
 * refreshBanner does one of two things. With no ready banner, it requests ads and retries after 5
 * s. Otherwise it shows the ready banner from AdFilter, resizes this view to it, records an
 * impression, queues the next banner through AdManager and re-posts itself after the configured
 * interval. The banner field is shared state that both hasCachedBanner and refreshBanner rewrite.
 */
package com.prirara.lib.nads.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.prirara.lib.util.Logger;
import com.prirara.lib.util.ViewTransformer;
import com.prirara.lib.ads.common.AdSize;
import com.prirara.lib.ads.common.AdType;
import com.prirara.lib.ads.model.AdBase;
import com.prirara.lib.nads.ad.BannerAdBase;
import com.prirara.lib.nads.AdManager;
import com.prirara.lib.nads.manager.AdCacheManager;
import com.prirara.lib.nads.manager.AdConfig;
import com.prirara.lib.nads.manager.AdFilter;
import com.prirara.lib.nads.model.AdData;
import com.prirara.lib.plugin.ActivityHolder;

import java.util.ArrayList;

public class AdView extends RelativeLayout {
    /**
     * Milliseconds between refreshes once a banner is shown; refreshBanner overwrites it from
     * AdConfig (seconds × 1000) before each use, so the 30000 start value is not used by the shown
     * code.
     */
    private int refreshInterval = 30000;
    /**
     * Non-null only between startRefresh and stopRefresh, so it also serves as the flag that a
     * refresh loop is running.
     */
    private Handler handler;
    /**
     * One shared instance, so removeCallbacks in stopRefresh matches every earlier post of it.
     */
    private Runnable refreshTask = new RefreshTask(this);

    /**
     * Last banner fetched from AdFilter; hasCachedBanner replaces it as a side effect, even with
     * null.
     */
    private BannerAdBase banner;

    View bannerView;

    private int bannerGravity;

    private int bannerHeight;

    public AdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);

        // In adaptive mode the start height comes from measuring this view with no constraints; a
        // result of 0 or less falls through to the default below.
        if (AdConfig.adaptiveMode != 0) {
            //自适应模式，则高度不固定，需要测量高度。
            int w = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            measure(w, w);
            bannerHeight = getMeasuredHeight();
        }
        // Default of 50 dp in pixels, e.g. density 2.0 gives 100 px; it is also the value whenever
        // adaptive mode is off.
        if (bannerHeight <= 0) {
            bannerHeight = (int) (50.0F * AdSize.density);
        }
    }

    public AdView(Context context) {
        this(context, null);
    }

    public AdView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 设置Banner对齐方式。
     */
    public void setBannerGravity(int gravity) {
        bannerGravity = gravity;
    }

    /**
     * 获取banner的高度值
     * @return bannerHeight
     */
    public int getBannerHeight() {
        return bannerHeight;
    }

    /**
     * Scales uniformly so the current layout size fits inside realWidth × realHeight and moves its
     * centre to the centre of that area; needs layout params with positive width and height. e.g.
     * params 320×50 and real 640×200: pr 6.4 ≥ realPr 3.2, so ratio = 640/320 = 2, offsetX = 160,
     * offsetY = 75.
     */
    public void scaleToFit(int realWidth, int realHeight) {
        //获取当前view的大小
        ViewGroup.LayoutParams params = getLayoutParams();
        int mWidth = params.width;
        int mHeight = params.height;

        // Both factors are 1, so pr and realPr reduce to plain width/height ratios.
        float ratioW = 1.0f;
        float ratioH = 1.0f;
        //定义一个缩放比例
        float ratio;

        //计算原始view、真实的view长，宽比例
        float pr = mWidth * ratioW / (mHeight * ratioH);
        float realPr = realWidth * ratioW / (realHeight * ratioH);

        //比较其长宽比大小
        if (pr < realPr) {
            ratio = (float) realHeight / mHeight;
        } else {
            ratio = (float) realWidth / mWidth;
        }

        // Half the size difference: added to the old centre (mHeight/2) it puts the centre at
        // realHeight/2, and likewise for X.
        float offsetY = 0 - (mHeight - realHeight) / 2f;
        float offsetX = 0 - (mWidth - realWidth) / 2f;

        ViewTransformer.setTranslationX(this, offsetX);
        ViewTransformer.setTranslationY(this, offsetY);
        ViewTransformer.setScaleX(this, ratio);
        ViewTransformer.setScaleY(this, ratio);
        ViewTransformer.setRotation(this, 0);
    }

    /**
     * Runs from RefreshTask on handler, so handler must have been created by startRefresh first.
     * Each path, including the exception path, posts refreshTask exactly once more, which keeps a
     * single loop alive.
     */
    public void refreshBanner() {
        // No ready banner: clear the old view, ask for ads, and check again after 5 s instead of
        // the full interval.
        if (!hasCachedBanner()) {
            removeAllViews();
            requestBannerAd();
            handler.postDelayed(refreshTask, 5000);
        } else {
            // hasCachedBanner has just set banner to a ready ad, so this release runs on every
            // pass through this branch.
            if (banner != null) {
                Logger.debug("自动刷新去拉取fbiddingBanner回执");
                AdManager.getInstance().releaseAd("banner");
            }
            try {
                // Fetched again after the release, so the banner shown may differ from the one
                // just checked.
                banner = (BannerAdBase) AdFilter.getInstance().getAd("banner", "");
                if (banner != null && banner.isReady()) {

                    View view = banner.getView();
                    if (view == null) {
                        if (Logger.isDebug()) {
                            Logger.debug("NGAds_banner view is null");
                        }
                        // No view to show: request a replacement and reschedule here; the return
                        // skips the second post at the end.
                        fallbackToNextBanner();
                        handler.postDelayed(refreshTask, AdConfig.getInstance().getRefreshInterval("banner") * 1000);
                        return;
                    }
                    addBannerView(view);
                    // BannerViewTask is posted only when the view is not already the first child,
                    // so showing the same view again does not post it twice.
                    if (getChildCount() == 0 || getChildAt(0) != view) {
                        bannerView = view;
                        ActivityHolder.uiHandler.post(new BannerViewTask(this));
                    }

                    //ad addimpression
                    banner.impressionTracker.recordImpression(banner.getImpressionId());
                }
                if (Logger.isDebug()) {
                    Logger.debug("NGAds_checkBanner1_start cache ad");
                }
                // Runs whether or not a banner was shown, so the next banner is already loading
                // before the next refresh.
                fallbackToNextBanner();
            } catch (Exception e) {
                Logger.error("AdView loadNextAd e", e);
            }
            // The configured value is in seconds, e.g. 30 → 30000 ms; this is also reached after a
            // caught exception.
            refreshInterval = AdConfig.getInstance().getRefreshInterval("banner") * 1000;
            handler.postDelayed(refreshTask, refreshInterval);
        }
    }

    /**
     * Sorts the configured banner entries by cache state; classifyAds takes the loading, then
     * success, then failed lists.
     */
    private void requestBannerAd() {
        final ArrayList<AdData> bannerAds = AdConfig.getInstance().adsByType.get(AdType.TYPE_BANNER_HASH);
        final ArrayList<AdBase> successAds = new ArrayList(4);
        final ArrayList<AdBase> loadingAds = new ArrayList(4);
        final ArrayList<AdBase> failedAds = new ArrayList(4);

        AdCacheManager.getInstance().classifyAds("banner", bannerAds, loadingAds, successAds, failedAds);
        // Requests only when banner ads are configured but none of them is loading.
        if (bannerAds != null && bannerAds.size() > 0 && loadingAds.isEmpty()) {
            fallbackToNextBanner();
        }
    }

    /**
     * Clears the cached banner before requesting a new one under the same key.
     */
    public void fallbackToNextBanner() {
        AdManager.getInstance().clearAd("banner");
        AdManager.getInstance().requestAd("banner", "banner");

    }

    // 是否存在可用banner广告缓存
    public boolean hasCachedBanner() {
        banner = (BannerAdBase) AdFilter.getInstance().getAd("banner", "");
        return banner != null && banner.isReady();
    }

    public BannerAdBase getBanner() {
        return banner;
    }

    //根据banner广告调整adview尺寸。
    private void addBannerView(View bannerView) {
        int viewWidth;
        int viewHeight;
        // Adaptive mode off: fixed 320×50 dp, e.g. density 3 gives 960×150 px. Otherwise: full
        // screen width and the banner view's own unconstrained measured height.
        if (AdConfig.adaptiveMode == 0) {
            viewWidth = (int) (320.0F * AdSize.density);
            viewHeight = (int) (50.0F * AdSize.density);
        } else {
            viewWidth = AdSize.getWidthPixels();
            int w = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            bannerView.measure(w, w);
            viewHeight = bannerView.getMeasuredHeight();
        }

        // 修改布局参数
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        // New params are made only when none are set; existing params must be
        // FrameLayout.LayoutParams for the cast above.
        if (params == null) {
            params = new FrameLayout.LayoutParams(viewWidth, viewHeight);
        }
        params.width = viewWidth;
        params.height = viewHeight;
        setLayoutParams(params);
        // Keeps getBannerHeight in step with the last banner laid out.
        bannerHeight = viewHeight;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopRefresh();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startRefresh();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // GONE neither starts nor stops the loop; only VISIBLE and INVISIBLE are handled.
        if (visibility == View.VISIBLE) {
            startRefresh();
        } else if (visibility == View.INVISIBLE) {
            stopRefresh();
        }
    }

    /**
     * Removing the pending task and nulling handler lets startRefresh build a fresh one later.
     */
    private void stopRefresh() {
        if (handler != null) {
            handler.removeCallbacks(refreshTask);
            handler = null;
        }
    }

    /**
     * The null check means repeated attach or VISIBLE events start only one loop; the new Handler
     * uses the calling thread's Looper, and the first refresh runs as soon as that queue reaches
     * it.
     */
    private void startRefresh() {
        if (handler == null) {
            handler = new Handler();
            handler.post(refreshTask);
        }
    }
}
