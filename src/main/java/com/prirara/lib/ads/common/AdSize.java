package com.prirara.lib.ads.common;

import android.content.Context;
import android.util.DisplayMetrics;

import com.prirara.lib.plugin.ActivityHolder;

/**
 * Screen density and banner size unit, filled by init from the display metrics.
 */
public final class AdSize {

    public enum AdSizeUnit {
        ADSIZE_UNIT_320, ADSIZE_UNIT_728
    }

    public static float density = 1.0f;

    public static AdSizeUnit adSize = AdSizeUnit.ADSIZE_UNIT_320;

    private AdSize() {
    }

    public static void init(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        density = metrics.density;
        // Screens at least 728 dp wide take the large banner unit.
        adSize = metrics.widthPixels / density >= 728 ? AdSizeUnit.ADSIZE_UNIT_728 : AdSizeUnit.ADSIZE_UNIT_320;
    }

    public static int getWidthPixels() {
        return ActivityHolder.context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getOrientation() {
        return ActivityHolder.context.getResources().getConfiguration().orientation;
    }
}
