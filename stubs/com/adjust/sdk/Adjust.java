/* Stand-in for the Adjust SDK: Adjust. trackEvent sends nothing: it records the event token in
 * trackedEvents, in call order, and writes a log line with the tag "Adjust". */
package com.adjust.sdk;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Adjust {

    private static final String TAG = "Adjust";

    public static final List<String> trackedEvents = Collections.synchronizedList(new ArrayList<>());

    private Adjust() {
    }

    public static void trackEvent(AdjustEvent event) {
        trackedEvents.add(event.eventToken);
        Log.i(TAG, "trackEvent: " + event.eventToken);
    }
}
