/*
 * Reads and writes single settings in the shared ActivityHolder.ExtrasStore map through one shared
 * instance. While that store is null, writes are dropped and reads give null or 0.
 */
package com.prirara.lib.task.control;

import com.prirara.lib.plugin.ActivityHolder;

/**
 * Settings of the task module, kept in the library's store.
 */
public class TaskSettings {
    private static final TaskSettings instance = new TaskSettings();

    private TaskSettings() {
    }

    public static TaskSettings getInstance() {
        return instance;
    }

    public Object getSettingObject(String key) {
        return ActivityHolder.ExtrasStore == null ? null : ActivityHolder.ExtrasStore.get(key);
    }

    public String getSetting(String key) {
        Object value = getSettingObject(key);
        // A value stored under the key as anything but a String reads as null, not as its text.
        return value instanceof String ? (String) value : null;
    }

    public void putSetting(String key, Object value) {
        if (ActivityHolder.ExtrasStore != null) {
            ActivityHolder.ExtrasStore.put(key, value);
        }
    }

    public long getLong(String key) {
        Object value = getSettingObject(key);
        // Any Number is narrowed or widened by longValue, so an Integer put elsewhere still reads
        // back; a missing or non-numeric value gives 0.
        return value instanceof Number ? ((Number) value).longValue() : 0L;
    }

    public void putLong(String key, long value) {
        putSetting(key, value);
    }
}
