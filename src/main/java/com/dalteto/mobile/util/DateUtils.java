/*
 * Date text helpers: format a date with a pattern, bring a server date-time to the
 * yyyy/MM/dd HH:mm:ss form the to-do tables store, compare two such date-times, and name the
 * weekday of a calendar day.
 */
package com.dalteto.mobile.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class DateUtils {

    private static final String DATETIME_PATTERN = "yyyy/MM/dd HH:mm:ss";

    private DateUtils() {
    }

    public static String formatDate(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /**
     * 2024-01-31T08:05:09.123+08:00 or 2024-01-31 08:05:09 becomes 2024/01/31 08:05:09.
     */
    public static String formatDatetime(String datetime) {
        String text = datetime.replace('T', ' ').replace('-', '/');
        return text.length() > DATETIME_PATTERN.length() ? text.substring(0, DATETIME_PATTERN.length()) : text;
    }

    /**
     * True when datetime is the same as or later than other (both yyyy/MM/dd HH:mm:ss); false
     * when either is empty or not a date-time.
     */
    public static boolean isNotEarlier(String datetime, String other) {
        SimpleDateFormat format = new SimpleDateFormat(DATETIME_PATTERN, Locale.getDefault());
        try {
            return !format.parse(datetime).before(format.parse(other));
        } catch (ParseException e) {
            return false;
        }
    }

    /**
     * The weekday name of a calendar day written as year-month-day (e.g. 2024-1-31).
     */
    public static String getDayInfo(String date) {
        try {
            Date day = new SimpleDateFormat("yyyy-M-d", Locale.getDefault()).parse(date);
            return new SimpleDateFormat("EEEE", Locale.getDefault()).format(day);
        } catch (ParseException e) {
            return "";
        }
    }
}
