/*
 * Told when a day is tapped; a tapped day of the month before or after the shown one also gives
 * the month offset (-1 or 1) before the pager turns to that month.
 */
package com.dalteto.mobile.widget.calendar.interf;

import com.dalteto.mobile.widget.calendar.model.CalendarDate;

public interface OnCalendarSelectListener {
    void onSelectDate(CalendarDate date);

    void onSelectOtherMonth(int offset);
}
