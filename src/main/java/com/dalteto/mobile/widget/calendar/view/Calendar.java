/*
 * One month page: six rows of seven day cells, copied from the adapter's pattern cell. showMonth
 * fills the grid for the month of the seed date, starting each row on the adapter's first weekday,
 * with the days of the months before and after in the first and last rows. A tapped cell's day goes
 * to the adapter.
 */
package com.dalteto.mobile.widget.calendar.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.dalteto.mobile.widget.calendar.component.CalendarViewAdapter;
import com.dalteto.mobile.widget.calendar.component.State;
import com.dalteto.mobile.widget.calendar.interf.BaseDayView;
import com.dalteto.mobile.widget.calendar.model.CalendarDate;
import com.dalteto.mobile.widget.calendar.model.Day;

public class Calendar extends LinearLayout {

    private static final int ROWS = 6;
    private static final int COLUMNS = 7;

    private final BaseDayView[] cells = new BaseDayView[ROWS * COLUMNS];
    private final Day[] days = new Day[ROWS * COLUMNS];
    private final int firstDayOfWeek;
    private CalendarDate seedDate;

    public Calendar(Context context, CalendarViewAdapter adapter, int firstDayOfWeek, BaseDayView dayView) {
        super(context);
        this.firstDayOfWeek = firstDayOfWeek;
        setOrientation(VERTICAL);
        for (int row = 0; row < ROWS; row++) {
            LinearLayout rowLayout = new LinearLayout(context);
            addView(rowLayout, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
            for (int column = 0; column < COLUMNS; column++) {
                int index = row * COLUMNS + column;
                cells[index] = dayView.copy();
                View cell = (View) cells[index];
                cell.setOnClickListener(view -> adapter.selectDay(days[index]));
                rowLayout.addView(cell, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            }
        }
    }

    /**
     * The seed date's month is shown; only a day of that month equal to selectedDate is SELECT.
     */
    public void showMonth(CalendarDate seed, CalendarDate selectedDate) {
        seedDate = seed;
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        calendar.clear();
        calendar.set(seed.getYear(), seed.getMonth() - 1, 1);
        calendar.add(java.util.Calendar.DAY_OF_MONTH,
                -((calendar.get(java.util.Calendar.DAY_OF_WEEK) - firstDayOfWeek + COLUMNS) % COLUMNS));
        for (int i = 0; i < cells.length; i++) {
            CalendarDate date = new CalendarDate(calendar);
            int monthOffset = (date.getYear() - seed.getYear()) * 12 + date.getMonth() - seed.getMonth();
            State state = monthOffset < 0 ? State.PAST_MONTH : monthOffset > 0 ? State.NEXT_MONTH
                    : date.isSameDate(selectedDate) ? State.SELECT : State.CURRENT_MONTH;
            days[i] = new Day(date, state);
            cells[i].setDay(days[i]);
            cells[i].refreshContent();
            calendar.add(java.util.Calendar.DAY_OF_MONTH, 1);
        }
    }

    public CalendarDate getSeedDate() {
        return seedDate;
    }
}
