/*
 * What one cell shows: its date and how that date stands to the page's month.
 */
package com.dalteto.mobile.widget.calendar.model;

import com.dalteto.mobile.widget.calendar.component.State;

public class Day {

    private final CalendarDate date;
    private final State state;

    public Day(CalendarDate date, State state) {
        this.date = date;
        this.state = state;
    }

    public CalendarDate getDate() {
        return date;
    }

    public State getState() {
        return state;
    }
}
