/* Stand-in for the Fyber Inneractive SDK 7.x: InneractiveErrorCode, the reasons a spot request fails. */
package com.fyber.inneractive.sdk.external;

public enum InneractiveErrorCode {
    UNKNOWN_APP_ID,
    INVALID_INPUT,
    ERROR_CONFIGURATION_MISMATCH
}
