/* Stand-in for the Fyber Inneractive SDK 7.x: InneractiveFullscreenUnitController, which shows a spot's ad full
 * screen. show of a ready spot answers onAdImpression, the video progress and completion on every
 * content controller's listener, then onAdDismissed; show of a spot that is not ready answers
 * onAdEnteredErrorState. Nothing is drawn. */
package com.fyber.inneractive.sdk.external;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class InneractiveFullscreenUnitController extends InneractiveUnitController {

    private static final int VIDEO_DURATION_MSEC = 15000;

    private InneractiveFullscreenAdEventsListener eventsListener;

    public InneractiveFullscreenUnitController() {
    }

    public void setEventsListener(InneractiveFullscreenAdEventsListener eventsListener) {
        this.eventsListener = eventsListener;
    }

    public void show(Activity activity) {
        final InneractiveAdSpot adSpot = spot;
        final InneractiveFullscreenAdEventsListener listener = eventsListener;
        if (adSpot == null || !adSpot.isReady()) {
            new Handler(Looper.getMainLooper()).post(() -> {
                if (listener != null) {
                    listener.onAdEnteredErrorState(adSpot, new AdDisplayError("The ad spot is not ready"));
                }
            });
            return;
        }
        adSpot.ready = false;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onAdImpression(adSpot);
            }
            for (InneractiveContentController contentController : contentControllers) {
                VideoContentListener videoListener = contentController.eventsListener;
                if (videoListener != null) {
                    videoListener.onProgress(VIDEO_DURATION_MSEC, VIDEO_DURATION_MSEC);
                    videoListener.onCompleted();
                }
            }
            if (listener != null) {
                listener.onAdDismissed(adSpot);
            }
        });
    }
}
