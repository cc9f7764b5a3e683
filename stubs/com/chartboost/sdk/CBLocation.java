/* Stand-in for the Chartboost SDK 7.x: CBLocation, the names of ad locations. */
package com.chartboost.sdk;

public class CBLocation {

    public static final String LOCATION_DEFAULT = "Default";
}
