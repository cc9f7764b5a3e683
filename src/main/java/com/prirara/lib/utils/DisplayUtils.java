/*
 * Turns a size in density-independent pixels into whole screen pixels, scaling by the display
 * density of the given context and rounding to the nearest pixel. For example, 10 dp at density
 * 1.5 gives 15.
 */
package com.prirara.lib.utils;

import android.content.Context;

public final class DisplayUtils {

    private DisplayUtils() {
    }

    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
