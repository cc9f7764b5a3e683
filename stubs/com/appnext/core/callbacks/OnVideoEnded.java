/* Stand-in for the Appnext SDK 2.4.x: OnVideoEnded, the callback for the end of the video of a shown ad. */
package com.appnext.core.callbacks;

public interface OnVideoEnded {

    void videoEnded();
}
