/* Stand-in for the Appnext SDK 2.4.x: OnAdError, the callback for a failed load or show. */
package com.appnext.core.callbacks;

public interface OnAdError {

    void adError(String error);
}
