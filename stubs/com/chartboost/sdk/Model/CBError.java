/* Stand-in for the Chartboost SDK 7.x: CBError, the error kinds handed to ChartboostDelegate. */
package com.chartboost.sdk.Model;

public class CBError {

    public enum CBImpressionError {
        NO_AD_FOUND,
        SESSION_NOT_STARTED
    }

    /**
     * This stand-in records no clicks, so it never reports a click error.
     */
    public enum CBClickError {
    }
}
