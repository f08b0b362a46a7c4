/*
 * Test screen with a text field: jumpWeb opens whatever is typed in CordovaWebActivity through
 * launchCordovaWeb, passing an empty string and false as the other arguments.
 */
package com.dalteto.zhdc_mobile.activity;

import android.view.View;
import android.widget.EditText;

import com.dalteto.mobile.ydzj.shop.R;
import com.dalteto.zhdc_mobile.base.BaseActivity;

public class TestActivity extends BaseActivity {
    private EditText editText;

    @Override
    protected void init() {
        editText = findViewById(R.id.edt_url);
    }

    public void jumpWeb(View view) {
        CordovaWebActivity.launchCordovaWeb(TestActivity.this, editText.getText().toString(), "", false);
    }

    @Override
    protected int setLayout() {
        return R.layout.activity_test1;
    }
}
