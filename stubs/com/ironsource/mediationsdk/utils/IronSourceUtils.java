/* Stand-in for the ironSource mediation SDK: IronSourceUtils, here only the SDK version. */
package com.ironsource.mediationsdk.utils;

public class IronSourceUtils {

    private IronSourceUtils() {
    }

    public static String getSDKVersion() {
        return "6.8.0.1";
    }
}
