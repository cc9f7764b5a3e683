/*
 * Loads an AdMob unified native ad and shows it full screen inside a dialog, acting as an
 * interstitial. load starts an AdLoader, and the result arrives later:
 * NativeInterstitialLoadedListener stores the ad in nativeAd and sets ready, while AdEventListener
 * clears ready and loading on failure. show picks a close delay, rebuilds the views from nativeAd
 * in populateAdView, wires listeners in setupViews, then shows the dialog and clears ready, so a
 * loaded ad is shown at most once until the next load. The touch listeners and TouchResetListener
 * coordinate through the shared touched flag.
 */
package com.prirara.lib.nads.admob;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.prirara.lib.util.DeviceUtil;
import com.prirara.lib.util.Logger;
import com.prirara.lib.ads.common.AdSize;
import com.prirara.lib.nads.adapter.InterstitialAdBase;
import com.prirara.lib.nads.manager.AdConfig;
import com.prirara.lib.plugin.ActivityHolder;

import java.util.Random;

public class AdNativeInterstitial extends InterstitialAdBase {

    /**
     * Replaced by a new RelativeLayout on every populateAdView with an ad, and used as the
     * dialog's content view.
     */
    private ViewGroup container;
    /**
     * Package-private so NativeInterstitialLoadedListener can store the loaded ad here.
     */
    UnifiedNativeAd nativeAd;
    private UnifiedNativeAdView adView;
    private MediaView mediaView;
    private ImageView iconView;
    private View closeButton;
    private TextView closeTextView;
    private View buttonLayout;
    /**
     * A new dialog is created on every successful show.
     */
    private InterstitialDialog dialog;
    /**
     * Milliseconds after show before onCloseClick will close the ad; recomputed on every show.
     */
    private int delayMillis;
    // Set when the media, icon or button is touched; the root layout only passes such touches on
    boolean touched = false;
    /**
     * onLoaded is reported as soon as the request is sent; the ad itself arrives later and is
     * signalled through onReady by adLoadedListener.
     */
    @Override
    public void load() {
        try {
            callback.onRequest(ad);
            VideoOptions videoOptions = new VideoOptions.Builder()
                    .setStartMuted(true)
                    .build();
            NativeAdOptions adOptions = new NativeAdOptions.Builder()
                    .setVideoOptions(videoOptions)
                    .build();
            // The loader needs the current activity from ActivityHolder and the ad unit id held by
            // ad.
            AdLoader.Builder builder = new AdLoader.Builder(ActivityHolder.activity, this.ad.adId);
            builder.forUnifiedNativeAd(this.adLoadedListener);
            builder.withNativeAdOptions(adOptions);
            builder.withAdListener(this.createAdListener());
            AdLoader adLoader = builder.build();
            // Uses the request cached by AdRequestFactory, so every load shares the settings read
            // on first use.
            adLoader.loadAd(AdRequestFactory.getAdRequest());
            callback.onLoaded(ad);
        }catch (Exception e){
            Logger.error("loadAd error", e);
            loading = false;
            callback.onError(ad, "loadAd error!", e);
        }
    }

    private AdListener createAdListener() {
        return new AdEventListener(this);
    }

    private UnifiedNativeAd.OnUnifiedNativeAdLoadedListener adLoadedListener = new NativeInterstitialLoadedListener(this);
    /**
     * Set in show and compared against delayMillis in isDelayPassed.
     */
    private long startTime;

    /**
     * Attached to each loaded ad's VideoController by NativeInterstitialLoadedListener.
     */
    VideoController.VideoLifecycleCallbacks videoCallbacks = new VideoLifecycleListener(this);

    /**
     * Needs populateAdView to have filled every view field first; show calls it only after that
     * and only when ready.
     */
    public void setupViews(){
        adView.findViewById(R.id.magic_rootLayout).setOnTouchListener(new TouchResetListener(this));
        mediaView.setOnTouchListener(new MediaTouchListener(this));
        iconView.setOnTouchListener(new IconTouchListener(this));
        buttonLayout.setOnTouchListener(new ButtonTouchListener(this));
        // The close button is shown and the close text hidden again on every show.
        closeButton.setVisibility(View.VISIBLE);
        closeTextView.setVisibility(View.GONE);
        // The close button calls closeAd directly, so it skips the delay check that onCloseClick
        // applies to the back key.
        closeButton.setOnClickListener(new CloseClickListener(this));
    }

    /**
     * Builds a fresh container holding the inflated ad layout. With no ad it only clears loaded,
     * so show then shows nothing.
     */
    public void populateAdView() {
        if (this.nativeAd == null) {
            this.ready = false;
        } else {
            this.container = new RelativeLayout(ActivityHolder.activity);
            // This string is the value of Context.LAYOUT_INFLATER_SERVICE.
            LayoutInflater adInflater = (LayoutInflater)ActivityHolder.activity.getSystemService("layout_inflater");
            if (adInflater == null) {
                return;
            }
            // Only landscape and portrait pick a layout; portrait chooses between a tablet and a
            // phone layout before adjusting it.
            int orientation = AdSize.getOrientation();
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                this.adView = (UnifiedNativeAdView)adInflater.inflate(R.layout.magic_interstitial_l_admob, null);
            } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                if(DeviceUtil.isTablet()) {
                    this.adView = (UnifiedNativeAdView) adInflater.inflate(R.layout.magic_interstitial_p_admob_4, null);
                }else{
                    this.adView = (UnifiedNativeAdView) adInflater.inflate(R.layout.magic_interstitial_p_admob_2, null);
                }
                this.adjustPortraitLayout(this.adView);
            }

            // The close button sits at the left edge.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            this.closeButton = this.adView.findViewById(R.id.magic_closeBtn);
            this.closeButton.setLayoutParams(params);
            this.closeTextView = (TextView)this.adView.findViewById(R.id.magic_nativeAdClose);
            this.iconView = (ImageView)this.adView.findViewById(R.id.magic_nativeAdIcon);
            TextView headlineView = (TextView)this.adView.findViewById(R.id.magic_nativeAdTitle);
            TextView bodyView = (TextView)this.adView.findViewById(R.id.magic_nativeAdDesc);
            this.mediaView = (MediaView)this.adView.findViewById(R.id.magic_nativeAdMedia);
            TextView callToActionView = (TextView)this.adView.findViewById(R.id.magic_nativeAdCallToAction);
            this.buttonLayout = this.adView.findViewById(R.id.magic_buttonLayout);

            // Asset text and the icon drawable are copied into the views first, and setNativeAd is
            // called only after every asset view is registered.
            try {
                String callToAction = this.nativeAd.getCallToAction();
                String headline = this.nativeAd.getHeadline();
                String body = this.nativeAd.getBody();
                headlineView.setText(headline);
                NativeAd.Image iconImage = this.nativeAd.getIcon();
                Logger.log("adnative_interstitial_iconImage is null: " + (iconImage == null));
                // The icon is optional; without one the icon view keeps whatever its layout gives
                // it.
                if (iconImage != null) {
                     Logger.log("adnative_interstitial_iconImage uri: " + iconImage.getUri());
                    this.iconView.setImageDrawable(iconImage.getDrawable());
                }

                bodyView.setText(body);
                callToActionView.setText(callToAction);
                adView.setHeadlineView(headlineView);
                adView.setIconView(this.iconView);
                adView.setBodyView(bodyView);
                // The whole ad layout, rather than the call-to-action text view, is registered as
                // the call-to-action area.
                adView.setCallToActionView(adView.findViewById(R.id.magic_adLayout));
                adView.setMediaView(this.mediaView);
                adView.setNativeAd(this.nativeAd);
                container.removeAllViews();
                container.addView(adView);

                // Runs after setNativeAd, when the media view may hold an ImageView for an image
                // ad; FIT_XY stretches it to fill the view, ignoring aspect ratio.
                int childCount = mediaView.getChildCount();
                for(int i = 0; i < childCount; ++i) {
                    View view = mediaView.getChildAt(i);
                    if (view instanceof ImageView) {
                        ((ImageView)view).setScaleType(ImageView.ScaleType.FIT_XY);
                    }
                }
            }catch (Exception e){
                Logger.error("updateAdView error", e);
            }

        }
    }
    @Override
    public boolean isReady() {
        return ready;
    }
    /**
     * With AdConfig.delaySeconds at 3, delayMillis becomes 3000; at 0 or below it is a random
     * value from 0 to 1999.
     */
    @Override
    public void show(String page) {
        this.ad.page = page;
        if (AdConfig.delaySeconds > 0) {
            this.delayMillis = AdConfig.delaySeconds * 1000;
        } else {
            this.delayMillis = new Random().nextInt(2000);
        }
        // Taken before the views are built, so the delay counts from the show call.
        this.startTime = System.currentTimeMillis();
        this.populateAdView();
        if (this.isReady() && this.container != null) {
            this.setupViews();
            this.dialog = new InterstitialDialog(ActivityHolder.activity, R.style.magic_dialog);
            this.dialog.setContentView(this.container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            this.dialog.show();
            // Cleared right after showing, so a second show without a new load displays nothing.
            this.ready = false;
            this.callback.onShown(this.ad);
        }
    }

    /**
     * Destroys the native ad, so showing again requires a new load.
     */
    final void closeAd() {
        dismissDialog();
        if (this.nativeAd != null) {
            this.nativeAd.destroy();
        }
        this.callback.onAdClosed(this.ad);
    }

    /**
     * Detaches adView from its container before dismissing; errors from dismiss are only logged.
     */
    public void dismissDialog() {
        if (this.adView != null && this.adView.getParent() != null) {
            ((ViewGroup)this.adView.getParent()).removeView(this.adView);
        }
        try {
            if (this.dialog != null && this.dialog.isShowing()) {
                this.dialog.dismiss();
            }
        }catch (Exception e){
            Logger.error("finish error", e);
        }
    }

    /**
     * Only dismisses the dialog; unlike closeAd, it neither destroys nativeAd nor reports
     * onAdClosed.
     */
    @Override
    public void destroy() {
        try {
            dismissDialog();
        }catch (Exception e){
            Logger.error("onDestroy error", e);
        }
    }

    /**
     * Reached from the back key; before the delay has passed, the ad stays open and an event is
     * logged only when logging is enabled.
     */
    public void onCloseClick() {
        if (isDelayPassed()) {
            closeAd();
        }else{

            if(Logger.isEnabled()){
                Logger.event("AdNativeInterstitial","closeClick",getPlatform(),"interstitial",null,"delay no close");
            }
        }
    }

    /**
     * Strictly greater: with startTime 10000 and delayMillis 1500, a call at 11500 gives false and
     * one at 11501 gives true.
     */
    private boolean isDelayPassed() {
        return System.currentTimeMillis() - this.startTime > this.delayMillis;
    }

    /**
     * Non-static, so the back key can reach the enclosing instance's onCloseClick.
     */
    public class InterstitialDialog extends Dialog {
        public InterstitialDialog(Context context, int themeResId) {
            super(context, themeResId);
        }

        /**
         * A delaySeconds of -1 or lower makes the back key do nothing; at 0 or above it goes
         * through onCloseClick and its delay.
         */
        @Override
        public void onBackPressed() {
            if (AdConfig.delaySeconds > -1) {
                AdNativeInterstitial.this.onCloseClick();
            }

        }
    }

    @Override
    public String getPlatform() {
        return "adnative";
    }
}
