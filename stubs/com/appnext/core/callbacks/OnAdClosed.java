/* Stand-in for the Appnext SDK 2.4.x: OnAdClosed, the callback for the end of a shown ad. */
package com.appnext.core.callbacks;

public interface OnAdClosed {

    void onAdClosed();
}
