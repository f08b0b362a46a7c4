/*
 * Converts between dp and pixels with the screen density.
 */
package com.dalteto.mobile.util;

import android.content.Context;

/**
 * Converts between dp and pixels using the screen density, rounding to the nearest whole value.
 */
public final class DisplayUtils {

    private DisplayUtils() {
    }

    public static int dp2px(Context context, float dp) {
        // E.g. 10dp at density 2.75 gives 27.5 + 0.5, truncated to 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int px2dip(Context context, float px) {
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
