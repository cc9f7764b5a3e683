/*
 * Holds one boxed Integer constant and cannot be instantiated.
 */
package com.prirara.lib.task.util;

public final class BranchIndex {
    public static final Integer INDEX_ONE = 1;

    private BranchIndex() {
    }
}
