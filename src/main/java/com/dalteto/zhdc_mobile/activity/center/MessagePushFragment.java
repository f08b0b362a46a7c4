/*
 * Shows whether the app's notifications are enabled, as a fixed Chinese label meaning on or off.
 * The status is read once in initView, so a change made in system settings appears only when the
 * view is rebuilt.
 */
package com.dalteto.zhdc_mobile.activity.center;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.dalteto.mobile.ydzj.shop.R;
import com.dalteto.zhdc_mobile.base.BaseFragment;
import com.dalteto.zhdc_mobile.util.AppUtils;

public class MessagePushFragment extends BaseFragment {

    @BindView(R.id.tv_push_status)
    TextView textView;

    public static MessagePushFragment getInstance() {
        return new MessagePushFragment();
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView(View view) {
        boolean status;
        // NotificationManager.areNotificationsEnabled exists only from API 24, so older versions
        // fall back to AppUtils.isNotificationEnabled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            status = manager.areNotificationsEnabled();
        } else {
            status = AppUtils.isNotificationEnabled(mContext);
        }

        if (status) {
            textView.setText("已开启");
        } else {
            textView.setText("已关闭");
        }
    }

    @Override
    protected int setLayout() {
        return R.layout.fg_message_push;
    }
}
