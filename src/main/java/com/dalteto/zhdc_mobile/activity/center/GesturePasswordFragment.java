/*
 * Shows whether a gesture password is stored and opens the gesture editor when the row is tapped.
 * initView reads the saved gesture password from UserBaseInfo and sets isSet; TextUtils.isEmpty
 * treats both null and "" as not set. It then shows the matching localized label. A tap adds
 * EditGestureFragment into the host activity's content container with a back-stack entry, so back
 * returns to this page.
 */
package com.dalteto.zhdc_mobile.activity.center;

import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalteto.mobile.ydzj.shop.R;
import com.dalteto.zhdc_mobile.base.BaseFragment;
import com.dalteto.zhdc_mobile.base.UserBaseInfo;

public class GesturePasswordFragment extends BaseFragment {

    private boolean isSet;

    public static GesturePasswordFragment getInstance() {
        return new GesturePasswordFragment();
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initView(View view) {
        RelativeLayout rayGesturePsw = view.findViewById(R.id.ray_gesture_password);
        TextView tvGestureStatus = view.findViewById(R.id.tv_gesture_password_status);

        if (TextUtils.isEmpty(UserBaseInfo.getInstance().getGesturePassword())) {
            isSet = false;
        } else {
            isSet = true;
        }

        if (isSet) {
            tvGestureStatus.setText(mContext.getString(R.string.set));
        } else {
            tvGestureStatus.setText(mContext.getString(R.string.not_set));
        }

        rayGesturePsw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adding rather than replacing keeps this fragment underneath the editor.
                // commitAllowingStateLoss lets the commit go through even after the activity has
                // saved its state.
                getActivity().getSupportFragmentManager().beginTransaction()
                        .add(R.id.fg_layout_content, new EditGestureFragment())
                        .addToBackStack(null)
                        .commitAllowingStateLoss();
            }
        });
    }

    @Override
    protected int setLayout() {
        return R.layout.fg_gesture_password;
    }
}
