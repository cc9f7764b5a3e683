/*
 * Null-tolerant checks: a null SparseArray contains no key, and a null collection counts as empty.
 */
package com.prirara.lib.nads.util;

import android.util.SparseArray;

import java.util.Collection;

public final class AdMapUtils {

    private AdMapUtils() {
    }

    public static boolean containsKey(SparseArray<?> map, int key) {
        return map != null && map.indexOfKey(key) >= 0;
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
