/*
 * Locks the app behind a gesture pattern. The stored gesture password is read once at creation,
 * and a string derived from each completed pattern is compared with it. A match finishes only this
 * screen through ActivityStack, leaving the screen beneath it showing; a mismatch shows a red
 * error tip. The forgot path clears cached data and the saved gesture, then sends the user to
 * login. The back key closes every tracked activity instead of leaving this screen.
 */
package com.dalteto.mobile.activity.center;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.andrognito.patternlockview.PatternLockView;
import com.andrognito.patternlockview.listener.PatternLockViewListener;
import com.andrognito.patternlockview.utils.PatternLockUtils;
import com.dalteto.mobile.activity.main.LoginActivity;
import com.dalteto.mobile.base.BaseApplication;
import com.dalteto.mobile.base.UserBaseInfo;
import com.dalteto.mobile.util.ActivityStack;
import com.dalteto.mobile.util.SpUtils;
import com.dalteto.mobile.service.BaseRequestDataThreadPool;
import com.dalteto.mobile.ydzj.shop.R;

import java.util.List;

public class GesturePasswordActivity extends Activity {
    @BindView(R.id.pattern_lock_view)
    PatternLockView patternLockView;
    @BindView(R.id.tv_gesture_tip)
    TextView tvTipGesture;
    /**
     * Assigned only in onCreate, so a gesture changed while this screen is open is not seen until
     * the activity is recreated.
     */
    String strPassword;

    public static void launch(Activity activity) {
        activity.startActivity(new Intent(activity, GesturePasswordActivity.class));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Added to ActivityStack, which the finish calls below all go through.
        ActivityStack.getInstance().addActivity(this);
        setContentView(R.layout.ac_gesture_password);
        ButterKnife.bind(this);

        strPassword = UserBaseInfo.getInstance().getGesturePassword();
        patternLockView.setViewMode(PatternLockView.PatternViewMode.CORRECT);
        patternLockView.addPatternLockListener(listener);
    }

    PatternLockViewListener listener = new PatternLockViewListener() {
        @Override
        public void onStarted() {

        }

        @Override
        public void onProgress(List<PatternLockView.Dot> progressPattern) {

        }

        @Override
        public void onComplete(List<PatternLockView.Dot> pattern) {
            String patternString = PatternLockUtils.patternToString(patternLockView, pattern);

            // A null stored password never equals the pattern string, so every attempt then takes
            // the error branch.
            if (patternString.equals(strPassword)) {
                ActivityStack.getInstance().finishActivity(GesturePasswordActivity.class);
            } else {
                tvTipGesture.setText(getString(R.string.tip_gesture_password_error));
                tvTipGesture.setTextColor(getResources().getColor(R.color.red_text_color));

                patternLockView.clearPattern();
            }
        }

        @Override
        public void onCleared() {

        }
    };

    public void onRemenberPwd(View view) {
        BaseRequestDataThreadPool.getInstance().clearCacheDataFunc(true, (success, result) -> {

        });
        // The saved gesture preference is removed alongside the cache clear; the empty callback
        // means the navigation below does not wait for that clear to finish.
        SpUtils.remove(BaseApplication.getInstance().getContext(), "gesture_password");

        ActivityStack.getInstance().finishCurrentActivity();
        LoginActivity.launch(this);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back is consumed here and closes every activity in ActivityStack, so it never returns to
        // the screen underneath without a correct pattern.
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            ActivityStack.getInstance().finishAllActivities();

            return true;
        }

        return super.dispatchKeyEvent(event);
    }
}
