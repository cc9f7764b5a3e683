/* Stand-in for the Fyber Inneractive SDK 7.x: InneractiveFullscreenVideoContentController, the video content of a
 * full-screen ad. */
package com.fyber.inneractive.sdk.external;

public class InneractiveFullscreenVideoContentController extends InneractiveContentController {

    public InneractiveFullscreenVideoContentController() {
    }
}
