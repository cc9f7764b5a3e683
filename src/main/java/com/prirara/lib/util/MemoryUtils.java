/*
 * Reads total device RAM from ActivityManager.MemoryInfo.totalMem. Returns 0 when the context is
 * null, the service is missing, or the lookup throws, because the catch covers every step.
 */
package com.prirara.lib.util;

import android.app.ActivityManager;
import android.content.Context;

public final class MemoryUtils {

    private MemoryUtils() {
    }

    /**
     * Total device memory in bytes; 0 without a context or on error.
     */
    public static long getTotalMemory(Context context) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(info);
            return info.totalMem;
        } catch (Exception e) {
            return 0;
        }
    }
}
