/* Stand-in for the Google Mobile Ads SDK (legacy API): UnifiedNativeAdView, the root view of a
 * native ad layout. setNativeAd puts an image into the MediaView and makes a click on any
 * registered asset view report onAdOpened (OnClickListener, so the project's OnTouchListeners
 * still work). */
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class UnifiedNativeAdView extends FrameLayout {

    private View headlineView;
    private View bodyView;
    private View iconView;
    private View callToActionView;
    private MediaView mediaView;

    public UnifiedNativeAdView(Context context) {
        super(context);
    }

    public UnifiedNativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UnifiedNativeAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setHeadlineView(View view) {
        headlineView = view;
    }

    public void setBodyView(View view) {
        bodyView = view;
    }

    public void setIconView(View view) {
        iconView = view;
    }

    public void setCallToActionView(View view) {
        callToActionView = view;
    }

    public void setMediaView(MediaView mediaView) {
        this.mediaView = mediaView;
    }

    public void setNativeAd(final UnifiedNativeAd nativeAd) {
        if (mediaView != null) {
            ImageView mainImage = new ImageView(getContext());
            mainImage.setImageDrawable(new ColorDrawable(Color.LTGRAY));
            mediaView.removeAllViews();
            mediaView.addView(mainImage, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        View.OnClickListener clickListener = v -> nativeAd.onAssetClicked();
        for (View view : new View[]{headlineView, bodyView, iconView, callToActionView, mediaView}) {
            if (view != null) {
                view.setOnClickListener(clickListener);
            }
        }
    }
}
