/*
 * Presents a unified native ad as a banner. load issues an AdLoader request and reports onLoaded
 * at once; NativeBannerLoadedListener then stores the result and sets ready, and
 * NativeBannerListener reports failures and clicks. The layout is built lazily: each getView call
 * runs updateAdView, which creates a new RelativeLayout, inflates magic_banner_admob, sizes it
 * through LayoutParamsHelper and binds the ad's text and icon. After a successful bind it clears
 * both loading and ready. If no ad has loaded, getView returns the layout from an earlier call, or
 * null if none was built.
 */
package com.prirara.lib.nads.admob;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.prirara.lib.R;
import com.prirara.lib.util.DeviceUtil;
import com.prirara.lib.util.Logger;
import com.prirara.lib.ads.common.LayoutParamsHelper;
import com.prirara.lib.nads.ad.BannerAdBase;
import com.prirara.lib.plugin.ActivityHolder;

public class AdmobNativeBanner extends BannerAdBase {
    /**
     * Written by NativeBannerLoadedListener; updateAdView reads it on each getView call.
     */
    UnifiedNativeAd nativeAd;
    private UnifiedNativeAd.OnUnifiedNativeAdLoadedListener loadedListener = new NativeBannerLoadedListener(this);
    /**
     * Replaced by a new layout on every updateAdView call that gets past the null check.
     */
    private RelativeLayout bannerLayout;

    @Override
    public void load() {
        try {
            callback.onRequest(ad);
            AdLoader.Builder builder = new AdLoader.Builder(ActivityHolder.activity, ad.adId);
            builder.forUnifiedNativeAd(loadedListener);
            builder.withAdListener(createAdListener());
            AdLoader adLoader = builder.build();
            adLoader.loadAd(AdRequestFactory.getAdRequest());
            callback.onLoaded(ad);
        } catch (Exception e) {
            Logger.error("loadAd error", e);
            loading = false;
            callback.onError(ad, "loadAd error!", e);
        }
    }

    private AdListener createAdListener() {
        return new NativeBannerListener(this);
    }

    @Override
    public View getView() {
        updateAdView();
        return bannerLayout;
    }

    public void updateAdView() {
        if (nativeAd == null) {
            ready = false;
            return;
        }
        // A new container each time, so a view returned by an earlier getView is not reused.
        bannerLayout = new RelativeLayout(ActivityHolder.activity);
        LayoutInflater inflater = (LayoutInflater) ActivityHolder.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Stops without binding; bannerLayout has already been replaced by an empty layout.
        if (inflater == null) {
            return;
        }
        UnifiedNativeAdView adView = (UnifiedNativeAdView) inflater.inflate(R.layout.magic_banner_admob, null);
        ImageView iconImageView = (ImageView) adView.findViewById(R.id.magic_adIconImageView);
        TextView titleTextView = (TextView) adView.findViewById(R.id.magic_adTitleTextView);
        TextView descTextView = (TextView) adView.findViewById(R.id.magic_adDescTextView);

        // apply works on the icon params and text views; the code then reads back iconParams for
        // the icon and layoutParams for the outer banner.
        LayoutParamsHelper paramsHelper = new LayoutParamsHelper();
        paramsHelper.iconParams = iconImageView.getLayoutParams();
        paramsHelper.titleView = titleTextView;
        paramsHelper.descView = descTextView;
        LayoutParamsHelper.apply(paramsHelper);
        iconImageView.setLayoutParams(paramsHelper.iconParams);

        bannerLayout.setLayoutParams(paramsHelper.layoutParams);

        if (adView.getParent() != null) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }

        ImageView iconImage = (ImageView) adView.findViewById(R.id.magic_adIconImageView);
        TextView titleText = (TextView) adView.findViewById(R.id.magic_adTitleTextView);
        TextView descText = (TextView) adView.findViewById(R.id.magic_adDescTextView);
        TextView installBtn = (TextView) adView.findViewById(R.id.magic_installBtn);

        // On tablets the install button's width is set to 6 ems.
        if (DeviceUtil.isTablet()) {
            installBtn.setEms(6);
        }

        try {
            String actionStr = nativeAd.getCallToAction();
            String titleStr = nativeAd.getHeadline();
            String descStr = nativeAd.getBody();
            NativeAd.Image iconImages = nativeAd.getIcon();
            Logger.debug("adnative_banner_iconImage is null: " + (iconImages == null));
            if (iconImages != null) {
                Logger.debug("adnative_banner_iconImage uri: " + iconImages.getUri());
                iconImage.setImageDrawable(iconImages.getDrawable());
            }

            titleText.setText(titleStr);
            descText.setText(descStr);
            installBtn.setText(actionStr);

            adView.setHeadlineView(titleText);
            adView.setIconView(iconImage);
            adView.setBodyView(descText);
            adView.setCallToActionView(installBtn);
            adView.setNativeAd(nativeAd);
            // The view is added only after binding succeeds; if binding throws, the error is
            // logged, the layout stays empty, and ready and loading are unchanged.
            bannerLayout.removeAllViews();
            bannerLayout.addView(adView);
            loading = false;
            // Clearing ready after a successful bind means isReady is false until the next loaded
            // callback.
            ready = false;
        } catch (Exception e) {
            Logger.error("updateAdView error", e);
        }
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    @Override
    public String getPlatform() {
        return "adnative";
    }
}
