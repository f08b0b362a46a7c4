/*
 * Hosts a month calendar pager above a to-do list for the chosen day. init wires the today button,
 * then builds the calendar adapter with a custom day cell and attaches it to the pager, then
 * attaches an empty list adapter. Turning a page or picking a date updates currentDate and the
 * year/month label on the check box. Picking a date also refills the to-do list from the date's
 * text and DateUtils.getDayInfo. The today button resets the calendar adapter to a fresh
 * CalendarDate. Mark data is set on the adapter before the adapter is handed to the pager.
 */
package com.dalteto.mobile.activity.todocalendar;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;

import butterknife.BindView;

import com.dalteto.mobile.adapter.TodoCalendarAdapter;
import com.dalteto.mobile.base.BaseActivity;
import com.dalteto.mobile.util.DateUtils;
import com.dalteto.mobile.widget.calendar.CalendarUtil;
import com.dalteto.mobile.widget.calendar.interf.OnCalendarSelectListener;
import com.dalteto.mobile.widget.calendar.component.CalendarAttr;
import com.dalteto.mobile.widget.calendar.component.CalendarViewAdapter;
import com.dalteto.mobile.widget.calendar.model.CalendarDate;
import com.dalteto.mobile.widget.calendar.view.Calendar;
import com.dalteto.mobile.widget.calendar.view.MonthPager;
import com.dalteto.mobile.ydzj.shop.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Passed as the listener into CalendarViewAdapter, so date picks from the calendar arrive in
 * onSelectDate here.
 */
public class TodoCalendarActivity extends BaseActivity implements View.OnClickListener, OnCalendarSelectListener {


    @BindView(R.id.btn_select_day)
    Button btnDaySelect;
    @BindView(R.id.btn_select_week)
    Button btnMonthSelect;
    @BindView(R.id.iv_toolbar_back)
    ImageView ivBack;
    @BindView(R.id.cb_month_select)
    CheckBox cbMonthSelect;
    @BindView(R.id.month_calendar_view)
    MonthPager monthPager;
    @BindView(R.id.rv_todo_info)
    RecyclerView rvTodoInfo;

    private CalendarDate currentDate;
    private CalendarViewAdapter calendarViewAdapter;
    private TodoCalendarAdapter adapter;
    /**
     * Backs the to-do adapter; onSelectDate clears and refills it with two rows on every pick.
     */
    private List<String> listTodo=new ArrayList<>();

    @Override
    protected int setLayout() {
        return R.layout.ac_todo_calendar;
    }


    /**
     * initialize,set listener
     */
    @Override
    protected void init() {
        // initialize view
        initViewFunc();
        // initialize  monthpager
        initMonthPagerFunc();
        // initialize  todolist
        initTodoListFunc();
    }

    /**
     * Only the today button gets this activity as click listener; onClick dispatches by view id.
     */
    private void initViewFunc() {
        btnDaySelect.setOnClickListener(this);
    }

    /**
     * Snapshot of the adapter's calendars, refreshed on each page selection and indexed modulo its
     * size.
     */
    private ArrayList<Calendar> currentCalendars = new ArrayList<>();
    /**
     * Index of the last selected page, starting at the same page the pager is first set to.
     */
    private int mCurrentPage = MonthPager.START_PAGE;
    private boolean initiated = false;

    private void initMonthPagerFunc() {
        // Fixes the pager height at 270 dp, converted to pixels for this device.
        monthPager.setViewHeight(CalendarUtil.dpToPx(mContext, 270));
        currentDate = new CalendarDate();
        // Label is the year, the 年 character, then the month number as CalendarDate returns it.
        cbMonthSelect.setText(currentDate.getYear() + "年" + currentDate.getMonth());
        // Day cell built from the custom_day layout; it decides how each date is coloured and
        // marked.
        TodoDayView todoDayView =new TodoDayView(mContext,R.layout.custom_day);
        calendarViewAdapter = new CalendarViewAdapter(
                mContext,
                this,
                CalendarAttr.CalendarType.MONTH,
                CalendarAttr.WeekArrayType.Sunday,todoDayView);
        calendarViewAdapter.setOnCalendarTypeChangedListener(new CalendarViewAdapter.OnCalendarTypeChangedListener() {

            @Override
            public void onCalendarTypeChanged(CalendarAttr.CalendarType type) {

            }
        });
        // Must follow the adapter's construction because it calls setMarkData on it.
        initMarkData();
        monthPager.setAdapter(calendarViewAdapter);
        monthPager.setCurrentItem(MonthPager.START_PAGE);
        monthPager.setPageTransformer(false, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                // Fades pages by distance from centre: alpha = sqrt(1 - |position|), so 1 at
                // centre, about 0.71 at half a page off (sqrt 0.5), and 0 at a full page.
                page.setAlpha((float) Math.sqrt(1 - Math.abs(position)));
            }
        });
        monthPager.addOnPageChangeListener(new MonthPager.MonthPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                mCurrentPage = i;
                currentCalendars = calendarViewAdapter.getCurrentCalendars();
                // Page numbers are mapped onto the adapter's calendars by modulo, e.g. with 3
                // calendars page 1000 uses index 1 (1000 % 3 = 1).
                if (currentCalendars.get(i % currentCalendars.size()) != null) {
                    // The shown calendar's seed date becomes currentDate, so the label follows the
                    // month being viewed.
                    CalendarDate date = currentCalendars.get(i % currentCalendars.size()).getSeedDate();
                    currentDate = date;
                    cbMonthSelect.setText(date.getYear() + "年" + date.getMonth());
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    /**
     * 标记日期
     */
    private void initMarkData() {
        HashMap<String, String> markData = new HashMap<>();
        markData.put("2017-12-29", "0");

        calendarViewAdapter.setMarkData(markData);
    }

    /**
     * 设置待办信息
     */
    private void initTodoListFunc() {
        rvTodoInfo.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        // Vertical list, one to-do row under another.
        linearLayoutManager.setOrientation(linearLayoutManager.VERTICAL);
        rvTodoInfo.setLayoutManager(linearLayoutManager);
        adapter = new TodoCalendarAdapter(mContext, listTodo);
        rvTodoInfo.setAdapter(adapter);

    }

    /**
     * Shared by date selection: stores the picked date and shows its year and month.
     */
    private void selectClickDateFunc(CalendarDate date) {
        currentDate = date;
        cbMonthSelect.setText(date.getYear() + "年" + date.getMonth());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_select_day:
                onBackTodayBtn();
                break;
        }
    }

    private void onBackTodayBtn() {
        refreshMonthPager();
    }

    private void refreshMonthPager() {
        CalendarDate today = new CalendarDate();
        // Moves the calendar back to the current date; the label is then written directly here.
        calendarViewAdapter.setDate(today);
        cbMonthSelect.setText(today.getYear() + "年" + today.getMonth());
    }

    @Override
    public void onSelectDate(CalendarDate date) {
        // Rows are the date's text and the day info DateUtils derives from that same text; a new
        // adapter is attached instead of notifying the old one.
        listTodo.clear();
        listTodo.add(""+date);
        listTodo.add(""+ DateUtils.getDayInfo(""+date));
        adapter = new TodoCalendarAdapter(mContext, listTodo);
        rvTodoInfo.setAdapter(adapter);

        selectClickDateFunc(date);
    }

    @Override
    public void onSelectOtherMonth(int offset) {

    }
}
