/* Stand-in for the Vungle SDK: Vungle. The project never calls Vungle.init, so the SDK is never
 * initialised. */
package com.vungle.warren;

public class Vungle {

    private Vungle() {
    }

    public static boolean isInitialized() {
        return false;
    }
}
