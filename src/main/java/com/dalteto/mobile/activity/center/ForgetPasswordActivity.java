/*
 * Opened from the login screen's "forgot password": the app has no reset of its own, so this page
 * tells the user to have the password reset by the system administrator; the back arrow returns
 * to login.
 */
package com.dalteto.mobile.activity.center;

import android.widget.TextView;

import com.dalteto.mobile.base.BaseActivity;
import com.dalteto.mobile.util.ActivityStack;
import com.dalteto.mobile.ydzj.shop.R;

public class ForgetPasswordActivity extends BaseActivity {

    @Override
    protected void init() {
        TextView tvTitle = (TextView) findViewById(R.id.tv_toolbar_titile);
        tvTitle.setText(getString(R.string.login_forget_password));
        findViewById(R.id.iv_toolbar_back).setOnClickListener(view -> ActivityStack.getInstance().finishActivity(ForgetPasswordActivity.this));
    }

    @Override
    protected int setLayout() {
        return R.layout.ac_forget_password;
    }
}
