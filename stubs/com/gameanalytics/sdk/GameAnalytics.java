/* Stand-in for the GameAnalytics SDK: GameAnalytics. The event methods send nothing: each records
 * its event as a string in events, in call order ("progression:<status>:<p1>[:<p2>]" or
 * "design:<eventId>"), and writes a log line with the tag "GameAnalytics". */
package com.gameanalytics.sdk;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GameAnalytics {

    private static final String TAG = "GameAnalytics";

    public static final List<String> events = Collections.synchronizedList(new ArrayList<>());

    private GameAnalytics() {
    }

    public static void addProgressionEventWithProgressionStatus(GAProgressionStatus status, String progression01) {
        record("progression:" + status + ":" + progression01);
    }

    public static void addProgressionEventWithProgressionStatus(GAProgressionStatus status, String progression01, String progression02) {
        record("progression:" + status + ":" + progression01 + ":" + progression02);
    }

    public static void addDesignEventWithEventId(String eventId) {
        record("design:" + eventId);
    }

    private static void record(String event) {
        events.add(event);
        Log.i(TAG, event);
    }
}
