/* Stand-in for the Appnext SDK 2.4.x: OnAdOpened, the callback for the start of a shown ad. */
package com.appnext.core.callbacks;

public interface OnAdOpened {

    void adOpened();
}
