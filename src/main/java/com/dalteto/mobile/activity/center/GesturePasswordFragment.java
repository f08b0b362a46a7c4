/*
 * Shows whether a gesture password exists and opens the editor on tap. initView reads the stored
 * password and labels the row set or not set. A click pushes EditGestureFragment into
 * SettingActivity's shared content container with a back-stack entry.
 */
package com.dalteto.mobile.activity.center;

import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalteto.mobile.base.BaseFragment;
import com.dalteto.mobile.base.UserBaseInfo;
import com.dalteto.mobile.ydzj.shop.R;

public class GesturePasswordFragment extends BaseFragment {
    private boolean isSet;

    public static GesturePasswordFragment getInstance() {
        return new GesturePasswordFragment();
    }

    @Override
    protected int setLayout() {
        return (R.layout.fg_gesture_password);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView(View view) {
        RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.ray_gesture_password);
        TextView tvStatus = (TextView) view.findViewById(R.id.tv_gesture_password_status);
        String str = UserBaseInfo.getInstance().getGesturePassword();

        // Both null and empty count as not set; any other string, even a single character, counts
        // as set.
        if (TextUtils.isEmpty(str)) {
            isSet = false;
        } else {
            isSet = true;
        }

        if (isSet) {
            tvStatus.setText(mContext.getString(R.string.set));
        } else {
            tvStatus.setText(mContext.getString(R.string.not_set));
        }

        // The editor is added on top of this fragment rather than replacing it, so
        // SettingActivity's back handling pops it and brings the back-stack count back to 1.
        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 设置手势密码
                getActivity().getSupportFragmentManager().beginTransaction().add(R.id.fg_layout_content, new EditGestureFragment())
                        .addToBackStack(null).commitAllowingStateLoss();
            }
        });
    }
}
