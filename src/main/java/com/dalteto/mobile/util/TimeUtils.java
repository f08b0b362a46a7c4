/*
 * Formats dates with a SimpleDateFormat: a given date, the current time, or a date as event-log
 * time (yyyy-MM-dd HH:mm:ss).
 */
package com.dalteto.mobile.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class TimeUtils {

    private TimeUtils() {
    }

    public static String formatDate(Date date, SimpleDateFormat format) {
        return format.format(date);
    }

    public static String format(SimpleDateFormat format) {
        return formatDate(new Date(), format);
    }

    public static String format(Date date) {
        return formatDate(date, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()));
    }
}
