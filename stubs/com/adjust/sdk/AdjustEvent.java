/* Stand-in for the Adjust SDK: AdjustEvent, an event named by its token. */
package com.adjust.sdk;

public class AdjustEvent {

    final String eventToken;

    public AdjustEvent(String eventToken) {
        this.eventToken = eventToken;
    }
}
