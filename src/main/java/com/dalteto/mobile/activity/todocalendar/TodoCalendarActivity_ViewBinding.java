package com.dalteto.mobile.activity.todocalendar;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalteto.mobile.widget.calendar.view.MonthPager;
import com.dalteto.mobile.ydzj.shop.R;

public class TodoCalendarActivity_ViewBinding implements Unbinder {
  private TodoCalendarActivity target;

  @UiThread
  public TodoCalendarActivity_ViewBinding(TodoCalendarActivity target) {
    // Uses the whole window as the search root for the activity's own views.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TodoCalendarActivity_ViewBinding(TodoCalendarActivity target, View source) {
    this.target = target;

    // A required lookup fails if the id is absent or the view has another type; the quoted text
    // names the field in that error.
    target.ivBack = Utils.findRequiredViewAsType(source, R.id.iv_toolbar_back, "field 'ivBack'", ImageView.class);
    target.cbMonthSelect = Utils.findRequiredViewAsType(source, R.id.cb_month_select, "field 'cbMonthSelect'", CheckBox.class);
    target.monthPager = Utils.findRequiredViewAsType(source, R.id.month_calendar_view, "field 'monthPager'", MonthPager.class);
    target.rvTodoInfo = Utils.findRequiredViewAsType(source, R.id.rv_todo_info, "field 'rvTodoInfo'", RecyclerView.class);
    target.btnDaySelect = Utils.findRequiredViewAsType(source, R.id.btn_select_day, "field 'btnDaySelect'", Button.class);
    // The btn_select_week view is bound to the btnMonthSelect field.
    target.btnMonthSelect = Utils.findRequiredViewAsType(source, R.id.btn_select_week, "field 'btnMonthSelect'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TodoCalendarActivity target = this.target;
    // A cleared binding means unbind already ran, so a repeat call is refused.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Target is dropped before the fields are nulled, so later calls hit the guard above.
    this.target = null;

    target.ivBack = null;
    target.cbMonthSelect = null;
    target.monthPager = null;
    target.rvTodoInfo = null;
    target.btnDaySelect = null;
    target.btnMonthSelect = null;
  }
}
