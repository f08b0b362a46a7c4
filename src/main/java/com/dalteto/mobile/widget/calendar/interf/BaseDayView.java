/*
 * A day cell of the calendar. One cell given to CalendarViewAdapter serves as the pattern: every
 * page fills its grid with copies of it, then gives each copy its day and has it redraw.
 */
package com.dalteto.mobile.widget.calendar.interf;

import com.dalteto.mobile.widget.calendar.model.Day;

public interface BaseDayView {
    void setDay(Day day);

    void refreshContent();

    BaseDayView copy();
}
