package com.prirara.lib.task.util.time;

/**
 * DATE is the local day as yyyyMMdd, MINUTES the epoch time in minutes.
 */
public enum TimeType {
    DATE,
    MINUTES
}
