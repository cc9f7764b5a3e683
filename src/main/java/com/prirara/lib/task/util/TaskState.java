package com.prirara.lib.task.util;

/**
 * Life of a task: not yet listed, listed, started, completed (reward pending), closed (rewarded).
 */
public enum TaskState {
    INACTIVITY,
    ACTIVITY,
    RUNNING,
    COMPLETED,
    CLOSE
}
