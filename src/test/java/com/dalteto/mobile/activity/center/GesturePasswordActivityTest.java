/*
 * Tests the gesture lock that appears when the app comes back from the background. A LogActivity
 * is paused, stopped, restarted and resumed. Once a gesture password is stored, that resume starts
 * GesturePasswordActivity, which the test builds from the started intent. draw turns dot indexes
 * into one touch stroke on PatternLockView and is reused by SettingsTest. Drawing 0, 2, 5 is
 * accepted against the stored "0125", so the view counts dot 1, which the stroke passes over on
 * its way from 0 to 2.
 */
package com.dalteto.mobile.activity.center;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.TextView;

import com.andrognito.patternlockview.PatternLockView;
import com.dalteto.mobile.activity.main.LoginActivity;
import com.dalteto.mobile.base.UserBaseInfo;
import com.dalteto.mobile.ydzj.shop.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GesturePasswordActivityTest {

    /** Draws the dots (row * 3 + column) on the view in one stroke, as a finger does. */
    static void draw(PatternLockView view, int... dots) {
        // The cell is a third of the shorter side, and left and top center the 3 by 3 grid. A 300
        // by 450 view gives a cell of 100, left 0 and top 75, so dot 5 (row 1, column 2) is
        // touched at x 250, y 225.
        float cell = Math.min(view.getWidth(), view.getHeight()) / 3f;
        float left = (view.getWidth() - cell * 3) / 2, top = (view.getHeight() - cell * 3) / 2;
        // The loop runs dots.length + 1 times and clamps the index, so the last dot is sent twice:
        // once as MOVE and once as UP. For dots 0, 3, 6 it sends DOWN at 0, MOVE at 3, MOVE at 6
        // and UP at 6, and the event times 0 to 3 keep that order.
        for (int i = 0; i <= dots.length; i++) {
            int dot = dots[Math.min(i, dots.length - 1)];
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == dots.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(0, i, action,
                    left + cell * (dot % 3 + 0.5f), top + cell * (dot / 3 + 0.5f), 0));
        }
    }

    /** Sends the app to the background and brings it back, as the home key and the launcher do. */
    private static Intent backgroundAndBack(ActivityController<?> screen) {
        // The same controller is stopped and then restarted. Idling the main looper runs posted
        // work, so any lock screen is already recorded when the next started activity is read;
        // that read returns null if nothing was started.
        screen.pause().stop();
        screen.restart().resume();
        shadowOf(getMainLooper()).idle();
        return shadowOf(screen.get()).getNextStartedActivity();
    }

    private static ActivityController<GesturePasswordActivity> lockShownOver(ActivityController<LogActivity> screen) {
        Intent lock = backgroundAndBack(screen);
        assertEquals(GesturePasswordActivity.class.getName(), lock.getComponent().getClassName());
        // The lock is built from the started intent so that it gets the intent's extras.
        return Robolectric.buildActivity(GesturePasswordActivity.class, lock).setup();
    }

    @Test
    public void comingBackToTheAppAsksForTheGestureAndOnlyTheRightOneOpensIt() {
        ActivityController<LogActivity> screen = Robolectric.buildActivity(LogActivity.class).setup();
        // With no gesture stored yet, coming back starts nothing.
        assertNull(backgroundAndBack(screen));

        UserBaseInfo.getInstance().putGesturePassword("0125");
        GesturePasswordActivity lock = lockShownOver(screen).get();
        PatternLockView pattern = lock.findViewById(R.id.pattern_lock_view);

        // 0, 3, 6 is the left column and does not match, so the error tip shows and the lock stays
        // open.
        draw(pattern, 0, 3, 6);
        TextView tip = lock.findViewById(R.id.tv_gesture_tip);
        assertEquals(lock.getString(R.string.tip_gesture_password_error), tip.getText().toString());
        assertFalse(lock.isFinishing());

        draw(pattern, 0, 2, 5);
        assertTrue(lock.isFinishing());
        // The screen under the lock stays alive after the right gesture.
        assertFalse(screen.get().isFinishing());
    }

    @Test
    public void forgotClearsTheGestureAndGoesToLoginAndBackClosesTheApp() {
        ActivityController<LogActivity> screen = Robolectric.buildActivity(LogActivity.class).setup();
        UserBaseInfo.getInstance().putGesturePassword("0125");
        ActivityController<GesturePasswordActivity> shown = lockShownOver(screen);
        GesturePasswordActivity lock = shown.get();
        // Forgot empties the stored gesture, closes the lock and starts LoginActivity.
        Views.withText(lock, lock.getString(R.string.gesture_forget)).performClick();
        assertEquals("", UserBaseInfo.getInstance().getGesturePassword());
        assertTrue(lock.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(lock).getNextStartedActivity().getComponent().getClassName());
        // The first lock is torn down before a gesture is stored again and a second lock is shown
        // over the same screen.
        shown.pause().stop().destroy();

        UserBaseInfo.getInstance().putGesturePassword("0125");
        lock = lockShownOver(screen).get();
        // Back on the lock finishes both the lock and the screen beneath it.
        lock.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(lock.isFinishing());
        assertTrue(screen.get().isFinishing());
    }
}
