package com.prirara.lib.ads.common;

import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prirara.lib.util.DeviceUtil;

/**
 * Sizes the parts of a native banner: a square icon of banner height, text sizes by device, and
 * the params of the banner layout (50 dp high, 90 dp on the 728 unit).
 */
public class LayoutParamsHelper {

    public ViewGroup.LayoutParams iconParams;

    public TextView titleView;

    public TextView descView;

    public ViewGroup.LayoutParams layoutParams;

    public static void apply(LayoutParamsHelper helper) {
        int height = (int) ((AdSize.adSize == AdSize.AdSizeUnit.ADSIZE_UNIT_728 ? 90 : 50) * AdSize.density);
        helper.iconParams.width = height;
        helper.iconParams.height = height;
        boolean tablet = DeviceUtil.isTablet();
        helper.titleView.setTextSize(tablet ? 20 : 14);
        helper.descView.setTextSize(tablet ? 16 : 12);
        helper.layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
    }
}
