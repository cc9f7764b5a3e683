/* Stand-in for the Facebook Audience Network SDK 5.x: AdSettings, global settings. Only the
 * mediation service tag is kept; nothing is sent anywhere. */
package com.facebook.ads;

public class AdSettings {

    private static String mediationService;

    private AdSettings() {
    }

    public static void setMediationService(String service) {
        mediationService = service;
    }
}
