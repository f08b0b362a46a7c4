/*
 * This test drives the to-do calendar screen. It checks that the month header shows the current
 * year and month, that tapping the 15th marks the cell and lists that day's date and weekday, that
 * tapping the bottom-right cell turns to the next month, and that the select-day button returns to
 * today's month. Every click is followed by idling the main looper so posted updates land before
 * the asserts.
 */
package com.dalteto.mobile.activity.todocalendar;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalteto.mobile.widget.calendar.view.MonthPager;
import com.dalteto.mobile.ydzj.shop.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Locale;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TodoCalendarActivityTest {

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    @Test
    public void pickingADayListsItAndADayOfTheNextMonthTurnsThePage() {
        TodoCalendarActivity screen = Robolectric.buildActivity(TodoCalendarActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TodoCalendarActivity.class)).setup().get();
        shadowOf(getMainLooper()).idle();
        LocalDate today = LocalDate.now();
        View month = screen.findViewById(R.id.cb_month_select);
        // The header joins the year, "年" and the unpadded month number, so year 2024 and month 3
        // give "2024年3".
        assertEquals(today.getYear() + "年" + today.getMonthValue(), text(month));

        MonthPager pager = screen.findViewById(R.id.month_calendar_view);
        // Pager pages are tagged with their position, so the current item's tag finds the visible
        // page.
        ViewGroup page = pager.findViewWithTag(pager.getCurrentItem());
        ArrayList<View> fifteenth = new ArrayList<>();
        page.findViewsWithText(fifteenth, "15", View.FIND_VIEWS_WITH_TEXT);
        // Only the first match is used, and the clickable day cell is two parents above its text
        // view.
        View cell = (View) fifteenth.get(0).getParent().getParent();
        cell.performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(View.VISIBLE, cell.findViewById(R.id.selected_background).getVisibility());
        RecyclerView list = screen.findViewById(R.id.rv_todo_info);
        LocalDate picked = today.withDayOfMonth(15);
        // The first row is LocalDate.toString() in ISO form, and the second is the full weekday
        // name in the default locale.
        assertEquals(picked.toString(), text(list.getChildAt(0)));
        assertEquals(picked.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.getDefault()), text(list.getChildAt(1)));

        ((ViewGroup) page.getChildAt(5)).getChildAt(6).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(today.plusMonths(1).getYear() + "年" + today.plusMonths(1).getMonthValue(), text(month));
        screen.findViewById(R.id.btn_select_day).performClick();
        // The select-day button brings the pager back to today's month.
        assertEquals(today.getYear() + "年" + today.getMonthValue(), text(month));
    }
}
