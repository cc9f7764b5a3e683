/* Stand-in for the GameAnalytics SDK: GAProgressionStatus, the state of a progression event. */
package com.gameanalytics.sdk;

public enum GAProgressionStatus {
    Start,
    Complete,
    Fail
}
