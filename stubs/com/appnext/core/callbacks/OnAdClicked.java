/* Stand-in for the Appnext SDK 2.4.x: OnAdClicked, the callback for a click on a shown ad. */
package com.appnext.core.callbacks;

public interface OnAdClicked {

    void adClicked();
}
