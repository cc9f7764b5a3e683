/* Stand-in for the InMobi SDK: InMobiSdk, here only its version. */
package com.inmobi.sdk;

public class InMobiSdk {

    private InMobiSdk() {
    }

    public static String getVersion() {
        return "7.2.6";
    }
}
