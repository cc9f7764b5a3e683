/* Stand-in for the Tapjoy SDK 12.x: TJConnectListener, the answer to Tapjoy.connect. */
package com.tapjoy;

public interface TJConnectListener {

    void onConnectSuccess();

    void onConnectFailure();
}
