/*
 * Hosts one settings page per launch. The type extra picks the root fragment, which is added to a
 * shared container with a back-stack entry, and the title extra fills the toolbar. Child pages
 * such as the gesture editor push further entries onto the same stack. Back, from the toolbar
 * arrow or the back key, logs a tracking event and pops one entry, finishing the activity when
 * only the root page, or no page, remains. Fragments can add a right-hand toolbar action through
 * setToolbarRight.
 */
package com.dalteto.mobile.activity.center;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalteto.mobile.base.BaseActivity;
import com.dalteto.mobile.util.ActivityStack;
import com.dalteto.mobile.service.BaseRequestDataThreadPool;
import com.dalteto.mobile.ydzj.shop.R;

public class SettingActivity extends BaseActivity {
    private String strTitle;

    /**
     * Extra keys shared by launch and initData; the type values handled are "Gesture", "Cache",
     * "Language", "Push" and "PackageInfo".
     */
    private static final String SETTINGS_TYPE = "SettingType";
    private static final String SETTING_TITLE = "SettingTitle";

    public static void launch(Activity activity, String type, String title) {
        Intent intent = new Intent(activity, SettingActivity.class);
        intent.putExtra(SETTINGS_TYPE, type);
        intent.putExtra(SETTING_TITLE, title);

        activity.startActivity(intent);
    }

    @Override
    protected void init() {

        // initData runs first because it sets strTitle, which initToolabr then shows.
        initData();
        initToolabr();
    }

    private void initToolabr() {
        TextView tvTitle = (TextView) this.findViewById(R.id.tv_toolbar_titile);
        tvTitle.setText(strTitle);

        ImageView ivBack = (ImageView) this.findViewById(R.id.iv_toolbar_back);
        ivBack.setOnClickListener(view -> {
            BaseRequestDataThreadPool.getInstance().writeEventTrackingFunc("回退");

            // The root page is itself a back-stack entry, so a count of 1 means only it is left.
            // Popping it would leave an empty container, so the activity finishes instead. For
            // example, opening Gesture and then its editor gives a count of 2: back pops to 1, and
            // the next back finishes.
            int count = getSupportFragmentManager().getBackStackEntryCount();
            if (count <= 1) {
                ActivityStack.getInstance().finishActivity(SettingActivity.class);
            } else {
                getSupportFragmentManager().popBackStack();
            }
        });
    }

    private void initData() {
        String type = getIntent().getStringExtra(SETTINGS_TYPE);
        strTitle = getIntent().getStringExtra(SETTING_TITLE);

        // A switch on a null String throws NullPointerException, so launch must always supply a
        // type; an unrecognized type adds no page.
        switch (type) {
            case "Gesture":
                // 手势密码
                getSupportFragmentManager().beginTransaction().add(R.id.fg_layout_content, GesturePasswordFragment.getInstance())
                        .addToBackStack(null).commitAllowingStateLoss();
                break;
            case "Cache":
                // 清除缓存
                getSupportFragmentManager().beginTransaction().add(R.id.fg_layout_content, ClearCacheFragment.getInstance())
                        .addToBackStack(null).commitAllowingStateLoss();
                break;
            case "Language":
                // 语言设置
                getSupportFragmentManager().beginTransaction().add(R.id.fg_layout_content, LanguageFragment.getInstance())
                        .addToBackStack(null).commitAllowingStateLoss();
                break;
            case "Push":
                // 消息通知设置
                getSupportFragmentManager().beginTransaction().add(R.id.fg_layout_content, MessagePushFragment.getInstance())
                        .addToBackStack(null).commitAllowingStateLoss();
                break;
            case "PackageInfo":
                // 程序包信息
                getSupportFragmentManager().beginTransaction().add(R.id.fg_layout_content, PackageInfoFragment.getInstance())
                        .addToBackStack(null).commitAllowingStateLoss();
                break;
        }
    }

    /**
     * Shows the right-hand toolbar text with the given label and click handler; a later call
     * replaces both.
     */
    public void setToolbarRight(String str, View.OnClickListener onClickListener) {

        TextView tvRight = (TextView) this.findViewById(R.id.tv_toolbar_right_text);

        tvRight.setText(str);
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setOnClickListener(onClickListener);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // Only ACTION_UP acts, so one press pops one entry; the matching ACTION_DOWN falls
            // through to the default dispatch.
            if (event.getAction() == KeyEvent.ACTION_UP) {
                BaseRequestDataThreadPool.getInstance().writeEventTrackingFunc("回退");

                int count = getSupportFragmentManager().getBackStackEntryCount();

                if (count <= 1) {
                    ActivityStack.getInstance().finishActivity(SettingActivity.class);
                } else {
                    getSupportFragmentManager().popBackStack();
                }

                return true;
            }
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    protected int setLayout() {
        return R.layout.ac_fragments;
    }
}
