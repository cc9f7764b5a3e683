/* Stand-in for the Tapjoy SDK 12.x: TJPlacement, one named placement. A request after connect,
 * with a non-empty name, answers onRequestSuccess then onContentReady (onRequestSuccess alone, with
 * no content, while noFill is set); otherwise onRequestFailure.
 * A show of ready content answers onContentShow, the video start and complete (when a video
 * listener is set), then onContentDismiss. No network is used and nothing is drawn. */
package com.tapjoy;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class TJPlacement {

    private static final int ERROR_NOT_CONNECTED = 1;
    private static final int ERROR_NO_NAME = 2;

    /** No fill: requests find no content. */
    public static boolean noFill;

    private final String name;
    private final TJPlacementListener listener;
    private TJPlacementVideoListener videoListener;
    private boolean contentAvailable;
    private boolean contentReady;

    TJPlacement(String name, TJPlacementListener listener) {
        this.name = name;
        this.listener = listener;
    }

    public void setVideoListener(TJPlacementVideoListener videoListener) {
        this.videoListener = videoListener;
    }

    public void requestContent() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!Tapjoy.isConnected()) {
                fail(ERROR_NOT_CONNECTED, "Tapjoy is not connected");
            } else if (TextUtils.isEmpty(name)) {
                fail(ERROR_NO_NAME, "Placement name is empty");
            } else {
                contentAvailable = !noFill;
                if (listener != null) {
                    listener.onRequestSuccess(this);
                }
                contentReady = contentAvailable;
                if (listener != null && contentReady) {
                    listener.onContentReady(this);
                }
            }
        });
    }

    private void fail(int code, String message) {
        contentAvailable = false;
        contentReady = false;
        if (listener != null) {
            listener.onRequestFailure(this, new TJError(code, message));
        }
    }

    public void showContent() {
        if (!contentReady) {
            return;
        }
        contentReady = false;
        contentAvailable = false;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onContentShow(this);
            }
            if (videoListener != null) {
                videoListener.onVideoStart(this);
                videoListener.onVideoComplete(this);
            }
            if (listener != null) {
                listener.onContentDismiss(this);
            }
        });
    }

    public boolean isContentReady() {
        return contentReady;
    }

    public boolean isContentAvailable() {
        return contentAvailable;
    }
}
