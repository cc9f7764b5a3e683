/* Stand-in for the Fyber Inneractive SDK 7.x: InneractiveAdViewVideoContentController, the video content of an
 * in-view or full-screen ad. */
package com.fyber.inneractive.sdk.external;

public class InneractiveAdViewVideoContentController extends InneractiveContentController {

    public InneractiveAdViewVideoContentController() {
    }
}
