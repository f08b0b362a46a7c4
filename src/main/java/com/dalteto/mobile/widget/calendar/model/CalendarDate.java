/*
 * A calendar day as year, month (1 to 12) and day of month; the no-argument constructor takes
 * today. toString gives yyyy-MM-dd, e.g. 2017-12-29, the key of the mark data.
 */
package com.dalteto.mobile.widget.calendar.model;

import java.util.Calendar;
import java.util.Locale;

public class CalendarDate {

    private final int year;
    private final int month;
    public final int day;

    public CalendarDate() {
        this(Calendar.getInstance());
    }

    /**
     * Takes the date part of the given calendar.
     */
    public CalendarDate(Calendar calendar) {
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH) + 1;
        day = calendar.get(Calendar.DAY_OF_MONTH);
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public boolean isSameDate(CalendarDate date) {
        return date != null && year == date.year && month == date.month && day == date.day;
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "%d-%02d-%02d", year, month, day);
    }
}
