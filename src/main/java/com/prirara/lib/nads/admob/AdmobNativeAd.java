/*
 * Loads one unified native ad through an AdLoader and binds it into a layout inflated from
 * magic_native_admob inside the base's container. load sets video to start muted, registers a
 * loaded listener and an AdListener, issues the request and reports onLoaded right away.
 * NativeAdLoadedListener later stores the ad in nativeAd and sets ready, while NativeAdListener
 * handles failures and clicks. show builds a fresh view on each call, fills in the headline, body,
 * call-to-action text and icon, hands the ad to the UnifiedNativeAdView and replaces the
 * container's content. getView returns the container and clears ready.
 */
package com.prirara.lib.nads.admob;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.prirara.lib.R;
import com.prirara.lib.util.Logger;
import com.prirara.lib.nads.ad.BaseNative;
import com.prirara.lib.plugin.ActivityHolder;

public class AdmobNativeAd extends BaseNative {

    /**
     * Set by NativeAdLoadedListener; null until the first successful load.
     */
    UnifiedNativeAd nativeAd;
    private UnifiedNativeAd.OnUnifiedNativeAdLoadedListener loadedListener = new NativeAdLoadedListener(this);
    /**
     * Attached to each loaded ad's video controller by NativeAdLoadedListener.
     */
    VideoController.VideoLifecycleCallbacks videoCallbacks = new NativeVideoLifecycleCallbacks(this);

    @Override
    public void load() {
        try {
            callback.onRequest(ad);
            // Video assets in the loaded ad start muted.
            VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
            NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();
            AdLoader.Builder builder = new AdLoader.Builder(ActivityHolder.activity, ad.adId);
            builder.forUnifiedNativeAd(loadedListener);
            builder.withNativeAdOptions(adOptions);
            builder.withAdListener(createAdListener());
            AdLoader adLoader = builder.build();
            adLoader.loadAd(AdRequestFactory.getAdRequest());
            // Sent once the request is issued; the ad itself arrives later in
            // NativeAdLoadedListener.
            callback.onLoaded(ad);
        } catch (Exception e) {
            Logger.error("loadAd error", e);
            loading = false;
            callback.onError(ad, "loadAd error!", e);
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        // Destroys the last loaded ad, if any, after the base cleanup.
        if (nativeAd != null) {
            nativeAd.destroy();
        }
    }

    @Override
    public void show(String page) {
        // With no loaded ad, show marks the instance not ready and leaves the container untouched.
        if (nativeAd == null) {
            ready = false;
            return;
        }
        LayoutInflater inflater = (LayoutInflater) ActivityHolder.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // If the system returns no inflater, show stops without any callback.
        if (inflater == null) {
            return;
        }
        UnifiedNativeAdView nativeAdView = (UnifiedNativeAdView) inflater.inflate(R.layout.magic_native_admob, null);

        View callToActionButton = nativeAdView.findViewById(R.id.magic_adLayout);

        //layoutParams
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
        // The view is sized by the base's width and height fields and centered in its parent.
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        nativeAdView.setLayoutParams(layoutParams);


        // onShown is sent before the views are bound, so it fires even if binding later throws and
        // onError follows.
        callback.onShown(ad);

        ImageView iconImage = (ImageView) nativeAdView.findViewById(R.id.magic_nativeAdIcon);
        TextView titleText = (TextView) nativeAdView.findViewById(R.id.magic_nativeAdTitle);
        TextView descText = (TextView) nativeAdView.findViewById(R.id.magic_nativeAdDesc);
        MediaView mediaView = (MediaView) nativeAdView.findViewById(R.id.magic_nativeAdMedia);
        TextView installBtn = (TextView) nativeAdView.findViewById(R.id.magic_nativeAdCallToAction);

        try {
            String actionStr = nativeAd.getCallToAction();
            String titleStr = nativeAd.getHeadline();
            String descStr = nativeAd.getBody();
            titleText.setText(titleStr);
            descText.setText(descStr);
            installBtn.setText(actionStr);

            NativeAd.Image iconImages = nativeAd.getIcon();
            Logger.debug("adnative_native_iconImage is null: " + (iconImages == null));
            // An ad without an icon leaves the layout's icon view as inflated.
            if (iconImages != null) {
                Logger.debug("adnative_native_iconImage uri: " + iconImages.getUri());
                iconImage.setImageDrawable(iconImages.getDrawable());
            }

            // Each asset view is registered with the ad view, and setNativeAd is called last,
            // after all of them.
            nativeAdView.setHeadlineView(titleText);
            nativeAdView.setIconView(iconImage);
            nativeAdView.setBodyView(descText);
            nativeAdView.setCallToActionView(callToActionButton);
            nativeAdView.setMediaView(mediaView);
            nativeAdView.setNativeAd(nativeAd);

            // Replacing the container's children keeps only the newest ad view in it.
            container.removeAllViews();
            container.addView(nativeAdView);

            // Image children of the media view are stretched to fill it; the loop sees only the
            // children present right after setNativeAd.
            int childCount = mediaView.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View childView = mediaView.getChildAt(i);
                if (childView instanceof ImageView) {
                    ImageView thumbnailImage = (ImageView) childView;
                    thumbnailImage.setScaleType(ImageView.ScaleType.FIT_XY);
                }
            }

        } catch (Exception e) {
            callback.onError(ad, "bindView error!", e);
        }

    }

    @Override
    public boolean isReady() {
        return ready;
    }

    private AdListener createAdListener() {
        return new NativeAdListener(this);
    }


    @Override
    public View getView() {
        // Clearing ready here means isReady is false after getView until the next loaded callback.
        ready = false;
        return container;
    }

    @Override
    public String getPlatform() {
        return "adnative";
    }

}
