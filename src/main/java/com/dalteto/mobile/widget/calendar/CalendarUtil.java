/*
 * Helpers shared by the calendar views: the marked dates (keyed by CalendarDate.toString(), set
 * through CalendarViewAdapter.setMarkData and read by the day cells) and dp to pixel conversion.
 */
package com.dalteto.mobile.widget.calendar;

import android.content.Context;

import java.util.HashMap;

public class CalendarUtil {

    private static final HashMap<String, String> markMap = new HashMap<>();

    public static HashMap<String, String> getMarkMap() {
        return markMap;
    }

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
