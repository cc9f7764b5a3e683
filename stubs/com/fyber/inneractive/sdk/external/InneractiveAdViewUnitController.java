/* Stand-in for the Fyber Inneractive SDK 7.x: InneractiveAdViewUnitController, which shows a spot's ad inside a
 * view. bindView of a ready spot adds a plain ad view, which answers onAdImpression once it is on
 * screen (attached to a window); a click on that
 * view answers onAdClicked. bindView of a spot that is not ready answers onAdEnteredErrorState. */
package com.fyber.inneractive.sdk.external;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

public class InneractiveAdViewUnitController extends InneractiveUnitController {

    private InneractiveAdViewEventsListener eventsListener;

    public InneractiveAdViewUnitController() {
    }

    public void setEventsListener(InneractiveAdViewEventsListener eventsListener) {
        this.eventsListener = eventsListener;
    }

    public void bindView(ViewGroup parent) {
        final InneractiveAdSpot adSpot = spot;
        if (adSpot == null || !adSpot.isReady()) {
            new Handler(Looper.getMainLooper()).post(() -> {
                if (eventsListener != null) {
                    eventsListener.onAdEnteredErrorState(adSpot, new AdDisplayError("The ad spot is not ready"));
                }
            });
            return;
        }
        View adView = new View(parent.getContext());
        adView.setOnClickListener(v -> new Handler(Looper.getMainLooper()).post(() -> {
            if (eventsListener != null) {
                eventsListener.onAdClicked(adSpot);
            }
        }));
        adView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (eventsListener != null) {
                        eventsListener.onAdImpression(adSpot);
                    }
                });
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
        parent.removeAllViews();
        parent.addView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
