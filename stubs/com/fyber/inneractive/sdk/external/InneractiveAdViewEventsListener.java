/* Stand-in for the Fyber Inneractive SDK 7.x: InneractiveAdViewEventsListener, the callbacks of an ad bound into a
 * view. */
package com.fyber.inneractive.sdk.external;

public interface InneractiveAdViewEventsListener {

    void onAdImpression(InneractiveAdSpot inneractiveAdSpot);

    void onAdClicked(InneractiveAdSpot inneractiveAdSpot);

    void onAdWillCloseInternalBrowser(InneractiveAdSpot inneractiveAdSpot);

    void onAdWillOpenExternalApp(InneractiveAdSpot inneractiveAdSpot);

    void onAdEnteredErrorState(InneractiveAdSpot inneractiveAdSpot, InneractiveUnitController.AdDisplayError adDisplayError);

    void onAdExpanded(InneractiveAdSpot inneractiveAdSpot);

    void onAdResized(InneractiveAdSpot inneractiveAdSpot);

    void onAdCollapsed(InneractiveAdSpot inneractiveAdSpot);
}
