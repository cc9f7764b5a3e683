/* Stand-in for the Tapjoy SDK 12.x: TJPlacementVideoListener, the video callbacks of a
 * TJPlacement. */
package com.tapjoy;

public interface TJPlacementVideoListener {

    void onVideoStart(TJPlacement placement);

    void onVideoError(TJPlacement placement, String message);

    void onVideoComplete(TJPlacement placement);
}
