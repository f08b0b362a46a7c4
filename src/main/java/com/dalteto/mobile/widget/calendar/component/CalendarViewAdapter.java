/*
 * Pages of a MonthPager: page START_PAGE shows the month the adapter was built in, each page
 * before or after it one month earlier or later. Three Calendar views are reused, page n taking
 * view n % 3, which is why getCurrentCalendars is indexed that way. The adapter holds the selected
 * date for all pages: a tapped day becomes selected and goes to the listener, and a tapped day of
 * another month also turns the pager to that month.
 */
package com.dalteto.mobile.widget.calendar.component;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.dalteto.mobile.widget.calendar.CalendarUtil;
import com.dalteto.mobile.widget.calendar.interf.BaseDayView;
import com.dalteto.mobile.widget.calendar.interf.OnCalendarSelectListener;
import com.dalteto.mobile.widget.calendar.model.CalendarDate;
import com.dalteto.mobile.widget.calendar.model.Day;
import com.dalteto.mobile.widget.calendar.view.Calendar;
import com.dalteto.mobile.widget.calendar.view.MonthPager;

import java.util.ArrayList;
import java.util.HashMap;

public class CalendarViewAdapter extends PagerAdapter {

    private final ArrayList<Calendar> calendars = new ArrayList<>();
    private final OnCalendarSelectListener onSelectListener;
    private final CalendarDate startDate = new CalendarDate();
    private CalendarDate selectedDate;
    private ViewPager pager;
    /**
     * Months are the only calendar type, so the type never changes and this is not called.
     */
    private OnCalendarTypeChangedListener onCalendarTypeChangedListener;

    public interface OnCalendarTypeChangedListener {
        void onCalendarTypeChanged(CalendarAttr.CalendarType type);
    }

    public CalendarViewAdapter(Context context, OnCalendarSelectListener onSelectListener,
                               CalendarAttr.CalendarType calendarType, CalendarAttr.WeekArrayType weekArrayType,
                               BaseDayView dayView) {
        this.onSelectListener = onSelectListener;
        for (int i = 0; i < 3; i++) {
            calendars.add(new Calendar(context, this, weekArrayType.firstDayOfWeek, dayView));
        }
    }

    public void setOnCalendarTypeChangedListener(OnCalendarTypeChangedListener listener) {
        onCalendarTypeChangedListener = listener;
    }

    public ArrayList<Calendar> getCurrentCalendars() {
        return calendars;
    }

    /**
     * Selects the date and turns the pager to its month.
     */
    public void setDate(CalendarDate date) {
        selectedDate = date;
        refreshCalendars();
        if (pager != null) {
            pager.setCurrentItem(MonthPager.START_PAGE + (date.getYear() - startDate.getYear()) * 12
                    + date.getMonth() - startDate.getMonth());
        }
    }

    public void setMarkData(HashMap<String, String> markData) {
        CalendarUtil.getMarkMap().clear();
        CalendarUtil.getMarkMap().putAll(markData);
        refreshCalendars();
    }

    /**
     * Called by a page when one of its cells is tapped.
     */
    public void selectDay(Day day) {
        selectedDate = day.getDate();
        refreshCalendars();
        onSelectListener.onSelectDate(day.getDate());
        if (day.getState() == State.PAST_MONTH || day.getState() == State.NEXT_MONTH) {
            int offset = day.getState() == State.NEXT_MONTH ? 1 : -1;
            onSelectListener.onSelectOtherMonth(offset);
            pager.setCurrentItem(pager.getCurrentItem() + offset);
        }
    }

    private void refreshCalendars() {
        for (Calendar calendar : calendars) {
            if (calendar.getSeedDate() != null) {
                calendar.showMonth(calendar.getSeedDate(), selectedDate);
            }
        }
    }

    @Override
    public int getCount() {
        return MonthPager.START_PAGE * 2;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * The page's view is tagged with its position, so destroyItem leaves a view that has meanwhile
     * been taken for another page.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        pager = (ViewPager) container;
        Calendar calendar = calendars.get(position % calendars.size());
        java.util.Calendar month = java.util.Calendar.getInstance();
        month.clear();
        month.set(startDate.getYear(), startDate.getMonth() - 1 + position - MonthPager.START_PAGE, 1);
        calendar.showMonth(new CalendarDate(month), selectedDate);
        calendar.setTag(position);
        if (calendar.getParent() != null) {
            container.removeView(calendar);
        }
        container.addView(calendar);
        return calendar;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        if (Integer.valueOf(position).equals(view.getTag())) {
            container.removeView(view);
        }
    }
}
