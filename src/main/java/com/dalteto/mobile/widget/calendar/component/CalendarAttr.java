/*
 * Options of a calendar: what a page shows (a month) and which weekday starts each row.
 */
package com.dalteto.mobile.widget.calendar.component;

public class CalendarAttr {

    public enum CalendarType {
        MONTH
    }

    public enum WeekArrayType {
        Sunday(java.util.Calendar.SUNDAY);

        /**
         * The java.util.Calendar day-of-week constant of the first column.
         */
        public final int firstDayOfWeek;

        WeekArrayType(int firstDayOfWeek) {
            this.firstDayOfWeek = firstDayOfWeek;
        }
    }
}
