/* Stand-in for the Fyber Inneractive SDK 7.x: InneractiveContentController, the common base of the video content
 * controllers. It keeps the video listener. */
package com.fyber.inneractive.sdk.external;

public abstract class InneractiveContentController {

    VideoContentListener eventsListener;

    InneractiveContentController() {
    }

    public void setEventsListener(VideoContentListener eventsListener) {
        this.eventsListener = eventsListener;
    }
}
