/* Stand-in for the Appnext SDK 2.4.x: OnAdLoaded, the callback for the answer to a successful load. */
package com.appnext.core.callbacks;

public interface OnAdLoaded {

    void adLoaded(String bannerID);
}
