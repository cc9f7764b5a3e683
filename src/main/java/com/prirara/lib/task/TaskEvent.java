/*
 * Two event kinds that statisticalEvent maps to close and show reports.
 */
package com.prirara.lib.task;

public enum TaskEvent {
    CLOSE,
    SHOW;
}
