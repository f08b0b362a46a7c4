/*
 * Hosts one settings page as a fragment, chosen by a type string in the launch intent, under a
 * toolbar that shows the passed title. launch stores the type and title as extras. init reads
 * them, adds the matching fragment to the content container with a back-stack entry, and then sets
 * up the toolbar. The toolbar back button and the hardware back key follow the same rule: with one
 * back-stack entry the activity finishes, otherwise the top fragment is popped. Child fragments
 * can show a right-hand toolbar action through setToolbarRight.
 */
package com.dalteto.zhdc_mobile.activity.center;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalteto.mobile.ydzj.shop.R;
import com.dalteto.zhdc_mobile.base.BaseActivity;
import com.dalteto.zhdc_mobile.util.AppManager;
import com.dalteto.zhdc_mobile.service.BaseRequestDataThreadPool;

public class SettingActivity extends BaseActivity {


    /**
     * These are the intent extra keys shared by launch and initData.
     */
    private static final String SETTINGS_TYPE = "SettingType";
    private static final String SETTING_TITLE = "SettingTitle";
    /**
     * Set by initData and read by initToolabr.
     */
    private String strTitle;

    public static void launch(Activity activity, String strType, String strTitle) {
        Intent intent = new Intent(activity, SettingActivity.class);
        intent.putExtra(SETTINGS_TYPE, strType);
        intent.putExtra(SETTING_TITLE, strTitle);
        activity.startActivity(intent);
    }


    @Override
    protected void init() {
        // initData must run before initToolabr, because it fills strTitle, which the toolbar title
        // shows.
        initData();

        initToolabr();
    }

    private void initToolabr() {
        TextView toolbarTitle = this.findViewById(R.id.tv_toolbar_titile);
        toolbarTitle.setText(strTitle);

        ImageView ivGoBack = findViewById(R.id.iv_toolbar_back);
        ivGoBack.setOnClickListener(view -> {
            BaseRequestDataThreadPool.getInstance().writeEventTrackingFunc("回退");
            // A count of 1 means only the first page is left, so the activity closes instead of
            // popping to an empty container. For example, the Gesture page with
            // EditGestureFragment on top gives 2, so back pops only the editor.
            if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
                AppManager.getInstance().finishActivity(SettingActivity.class);
            } else {
                getSupportFragmentManager().popBackStack();
            }
        });
    }

    private void initData() {
        String strType = getIntent().getStringExtra(SETTINGS_TYPE);
        strTitle = getIntent().getStringExtra(SETTING_TITLE);

        // Switching on a null String throws NullPointerException, so callers must always set the
        // type extra. A type with no matching case adds no fragment.
        switch (strType) {
            case "Gesture":
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.fg_layout_content, GesturePasswordFragment.getInstance())
                        .addToBackStack(null)
                        .commitAllowingStateLoss();
                break;
            case "Push":
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.fg_layout_content, MessagePushFragment.getInstance())
                        .addToBackStack(null)
                        .commitAllowingStateLoss();
                break;
            case "Language":
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.fg_layout_content, LanguageFragment.getInstance())
                        .addToBackStack(null)
                        .commitAllowingStateLoss();
                break;
            case "Cache":
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.fg_layout_content, ClearCacheFragment.getInstance())
                        .addToBackStack(null)
                        .commitAllowingStateLoss();
                break;
            case "ModifyPassword":
                break;
            case "PackageInfo":
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.fg_layout_content, PackageInfoFragment.getInstance())
                        .addToBackStack(null)
                        .commitAllowingStateLoss();
                break;
        }
    }

    /**
     * Shows the right-hand toolbar text with the given label and click listener. Nothing in this
     * class hides it again.
     */
    public void setToolbarRight(String strContent, View.OnClickListener listener) {
        TextView textView = findViewById(R.id.tv_toolbar_right_text);
        textView.setText(strContent);
        textView.setVisibility(View.VISIBLE);
        textView.setOnClickListener(listener);
    }

    //拦截返回键：返回上一个fragment，只剩一个时关闭页面
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the back key's ACTION_UP is consumed by returning true. The key-down and all other
        // keys go to super.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            BaseRequestDataThreadPool.getInstance().writeEventTrackingFunc("回退");
            if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
                AppManager.getInstance().finishActivity(SettingActivity.class);
            } else {
                getSupportFragmentManager().popBackStack();
            }

            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected int setLayout() {
        return R.layout.ac_fragments;
    }

}
