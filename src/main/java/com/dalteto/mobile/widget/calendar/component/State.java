/*
 * How a day cell stands to the month its page shows: a day of that month, the selected day of
 * that month, or a day of the month before or after that fills the first or last row.
 */
package com.dalteto.mobile.widget.calendar.component;

public enum State {
    CURRENT_MONTH, SELECT, PAST_MONTH, NEXT_MONTH
}
