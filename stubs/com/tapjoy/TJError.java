/* Stand-in for the Tapjoy SDK 12.x: TJError, the reason handed to onRequestFailure. */
package com.tapjoy;

public class TJError {

    public final int code;
    public final String message;

    public TJError(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
