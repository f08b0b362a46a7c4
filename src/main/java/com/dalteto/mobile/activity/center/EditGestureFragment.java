/*
 * Sets the gesture password that GesturePasswordActivity checks. The user draws a pattern and then
 * draws it again; when both match, the pattern string (PatternLockUtils, as the lock screen builds
 * it) is stored through UserBaseInfo and this page is popped off SettingActivity's back stack. A
 * second drawing that differs starts over.
 */
package com.dalteto.mobile.activity.center;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.andrognito.patternlockview.PatternLockView;
import com.andrognito.patternlockview.listener.PatternLockViewListener;
import com.andrognito.patternlockview.utils.PatternLockUtils;
import com.dalteto.mobile.base.BaseFragment;
import com.dalteto.mobile.base.UserBaseInfo;
import com.dalteto.mobile.ydzj.shop.R;

import java.util.List;

public class EditGestureFragment extends BaseFragment {
    private PatternLockView patternLockView;
    private TextView tvTip;
    /**
     * The first drawing, kept until the second one confirms it; null while none is drawn.
     */
    private String firstPattern;

    @Override
    protected int setLayout() {
        return R.layout.fg_edit_gesture;
    }

    @Override
    protected void initView(View view) {
        patternLockView = (PatternLockView) view.findViewById(R.id.pattern_lock_view);
        tvTip = (TextView) view.findViewById(R.id.tv_gesture_tip);
        patternLockView.setViewMode(PatternLockView.PatternViewMode.CORRECT);
        patternLockView.addPatternLockListener(new PatternLockViewListener() {
            @Override
            public void onStarted() {

            }

            @Override
            public void onProgress(List<PatternLockView.Dot> progressPattern) {

            }

            @Override
            public void onComplete(List<PatternLockView.Dot> pattern) {
                String patternString = PatternLockUtils.patternToString(patternLockView, pattern);
                if (firstPattern == null) {
                    firstPattern = patternString;
                    tvTip.setText(getString(R.string.gesture_draw_again));
                } else if (firstPattern.equals(patternString)) {
                    UserBaseInfo.getInstance().putGesturePassword(patternString);
                    Toast.makeText(mContext, getString(R.string.gesture_saved), Toast.LENGTH_SHORT).show();
                    getActivity().getSupportFragmentManager().popBackStack();
                } else {
                    firstPattern = null;
                    tvTip.setText(getString(R.string.gesture_not_match));
                }
                patternLockView.clearPattern();
            }

            @Override
            public void onCleared() {

            }
        });
    }

    @Override
    protected void initData() {

    }
}
