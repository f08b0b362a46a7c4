/*
 * Base of a day cell built from a layout: the constructor inflates layoutResource into the cell,
 * so a subclass can look its views up right after calling it. The page sets the day before each
 * refreshContent; the cell's selected state follows the day's.
 */
package com.dalteto.mobile.widget.calendar.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.dalteto.mobile.widget.calendar.component.State;
import com.dalteto.mobile.widget.calendar.interf.BaseDayView;
import com.dalteto.mobile.widget.calendar.model.Day;

public abstract class DayView extends RelativeLayout implements BaseDayView {

    protected Context context;
    protected int layoutResource;
    protected Day day;

    public DayView(Context context, int layoutResource) {
        super(context);
        this.context = context;
        this.layoutResource = layoutResource;
        LayoutInflater.from(context).inflate(layoutResource, this);
    }

    @Override
    public void setDay(Day day) {
        this.day = day;
    }

    @Override
    public void refreshContent() {
        setSelected(day.getState() == State.SELECT);
    }
}
