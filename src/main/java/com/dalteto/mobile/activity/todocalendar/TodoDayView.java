/*
 * Renders one calendar cell: the day number, a selected-background view and a marker image.
 * refreshContent applies today's colour, then the state's colour and background, then the marker,
 * before the parent's refresh. Later steps override earlier text colours, so a selected today cell
 * ends white. The today reference is fixed when the cell is created. copy makes a new cell from
 * the same context and layout.
 */
package com.dalteto.mobile.activity.todocalendar;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalteto.mobile.widget.calendar.interf.BaseDayView;
import com.dalteto.mobile.widget.calendar.CalendarUtil;
import com.dalteto.mobile.widget.calendar.component.State;
import com.dalteto.mobile.widget.calendar.model.CalendarDate;
import com.dalteto.mobile.widget.calendar.view.DayView;
import com.dalteto.mobile.ydzj.shop.R;

public class TodoDayView extends DayView {
    /**
     * Captured once at construction and compared with every date this cell renders.
     */
    private final CalendarDate today = new CalendarDate();
    private TextView tvDate;//date
    private ImageView ivMarker;//mark
    private View viewSelectedBackground;

    public TodoDayView(Context context, int layoutResource) {
        super(context, layoutResource);
        // Expects the layout to hold views with ids date, maker and selected_background.
        tvDate = (TextView) findViewById(R.id.date);
        ivMarker = (ImageView) findViewById(R.id.maker);
        viewSelectedBackground = findViewById(R.id.selected_background);
    }

    @Override
    public void refreshContent() {
        // Order matters: renderSelect runs after renderTody and sets the final text colour.
        renderTody(day.getDate());
        renderSelect(day.getState());

        renderMarker(day.getDate(), day.getState());

        super.refreshContent();
    }

    /**
     * 当前日期设置蓝色字体
     */

    private void renderTody(CalendarDate date) {
        // A null date leaves the previous text and colour in place.
        if (date != null) {

            if (date.isSameDate(today)) {
                tvDate.setTextColor(context.getResources().getColor(R.color.blue_text_color));

                tvDate.setText(date.day + "");
            } else {
                tvDate.setText(date.day + "");
            }
        }
    }

    /**
     * 根据点击的日期-设置点信息
     */
    private void renderMarker(CalendarDate date, State state) {//DayView 的render 函数
        // Marker shows only for marked dates that are neither selected nor today; the stored value
        // "0" enables it, anything else disables it, e.g. a marked, unselected, non-today date
        // with "0" gets a visible, enabled marker.
        if (CalendarUtil.getMarkMap().containsKey(date.toString())) {
            if (state == State.SELECT || date.toString().equals(today.toString())) {
                ivMarker.setVisibility(View.GONE);

            } else {
                ivMarker.setVisibility(View.VISIBLE);
                String color = CalendarUtil.getMarkMap().get(date.toString());
                if (color.equals("0")) {
                    ivMarker.setEnabled(true);

                } else {
                    ivMarker.setEnabled(false);

                }
            }
        } else {
            ivMarker.setVisibility(View.GONE);
        }
    }

    /**
     * Priority is selected, then days outside the month in grey, then other days in normal colour,
     * then today in blue; the last test always holds when reached.
     */
    private void renderSelect(State state) {
        if (state == State.SELECT) {
            viewSelectedBackground.setVisibility(View.VISIBLE);
            tvDate.setTextColor(Color.WHITE);
        } else if (state == State.NEXT_MONTH || state == State.PAST_MONTH) {
            viewSelectedBackground.setVisibility(View.GONE);
            tvDate.setTextColor(context.getResources().getColor(R.color.grey_text_color));
        } else if (!day.getDate().isSameDate(today)) {
            viewSelectedBackground.setVisibility(View.GONE);
            tvDate.setTextColor(context.getResources().getColor(R.color.commond_text_color));
        } else if (day.getDate().isSameDate(today)) {
            viewSelectedBackground.setVisibility(View.GONE);
            tvDate.setTextColor(context.getResources().getColor(R.color.blue_text_color));
        }
    }

    @Override
    public BaseDayView copy() {
        return new TodoDayView(context, layoutResource);
    }
}
