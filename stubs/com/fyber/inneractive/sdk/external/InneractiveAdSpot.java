/* Stand-in for the Fyber Inneractive SDK 7.x: InneractiveAdSpot, one ad placement. A request answers
 * onInneractiveSuccessfulAdRequest (the spot is then ready and its first unit controller is the
 * selected one) when the SDK is initialised, the spot id is non-empty and a unit controller was
 * added; otherwise onInneractiveFailedAdRequest. A destroyed spot ignores requests. No network
 * is used. */
package com.fyber.inneractive.sdk.external;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class InneractiveAdSpot {

    private final List<InneractiveUnitController> unitControllers = new ArrayList<>();
    private RequestListener requestListener;
    private InneractiveUnitController selectedUnitController;
    private Object adContent;
    boolean ready;
    private boolean destroyed;

    InneractiveAdSpot() {
    }

    public void addUnitController(InneractiveUnitController unitController) {
        unitController.spot = this;
        unitControllers.add(unitController);
    }

    public void setRequestListener(RequestListener requestListener) {
        this.requestListener = requestListener;
    }

    public void requestAd(final InneractiveAdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (destroyed) {
                return;
            }
            InneractiveErrorCode error = null;
            if (!InneractiveAdManager.wasInitialized()) {
                error = InneractiveErrorCode.UNKNOWN_APP_ID;
            } else if (request == null || TextUtils.isEmpty(request.spotId)) {
                error = InneractiveErrorCode.INVALID_INPUT;
            } else if (unitControllers.isEmpty()) {
                error = InneractiveErrorCode.ERROR_CONFIGURATION_MISMATCH;
            }
            if (error == null) {
                ready = true;
                selectedUnitController = unitControllers.get(0);
                adContent = request.spotId;
            } else {
                ready = false;
            }
            if (requestListener == null) {
                return;
            }
            if (error == null) {
                requestListener.onInneractiveSuccessfulAdRequest(this);
            } else {
                requestListener.onInneractiveFailedAdRequest(this, error);
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public InneractiveUnitController getSelectedUnitController() {
        return selectedUnitController;
    }

    public Object getAdContent() {
        return adContent;
    }

    public void destroy() {
        destroyed = true;
        ready = false;
        requestListener = null;
    }

    public interface RequestListener {

        void onInneractiveSuccessfulAdRequest(InneractiveAdSpot inneractiveAdSpot);

        void onInneractiveFailedAdRequest(InneractiveAdSpot inneractiveAdSpot, InneractiveErrorCode inneractiveErrorCode);
    }
}
