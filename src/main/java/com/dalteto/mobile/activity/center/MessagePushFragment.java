/*
 * Reports whether the app may post notifications. initView asks the system once per view creation
 * and writes one of two fixed status labels into the bound text view.
 */
package com.dalteto.mobile.activity.center;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.dalteto.mobile.base.BaseFragment;
import com.dalteto.mobile.util.AppUtils;
import com.dalteto.mobile.ydzj.shop.R;

public class MessagePushFragment extends BaseFragment {
    @BindView(R.id.tv_push_status)
    TextView textView;

    public static MessagePushFragment getInstance() {
        return new MessagePushFragment();
    }

    @Override
    protected void initView(View view) {
        boolean isOpen = false;

        // areNotificationsEnabled is available from API 24 (N); older devices fall back to
        // AppUtils.isNotificationEnabled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            isOpen = manager.areNotificationsEnabled();
        } else {
            isOpen = AppUtils.isNotificationEnabled(mContext);
        }

        // True shows the enabled label and false the disabled one; nothing here updates it if the
        // user changes the setting later.
        if (isOpen) {
            textView.setText("已开启");
        } else {
            textView.setText("已关闭");
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    protected int setLayout() {
        return R.layout.fg_message_push;
    }
}
