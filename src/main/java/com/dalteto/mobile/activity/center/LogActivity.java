/*
 * Displays the app log: init reads the whole app_log.txt file from FileUtils' storage directory
 * into one TextView.
 */
package com.dalteto.mobile.activity.center;

import android.widget.TextView;

import butterknife.BindView;

import com.dalteto.mobile.base.BaseActivity;
import com.dalteto.mobile.util.FileUtils;
import com.dalteto.mobile.ydzj.shop.R;

public class LogActivity extends BaseActivity {
    @BindView(R.id.tv_log)
    TextView tvLog;

    @Override
    protected void init() {
        String log = FileUtils.readFileToString(FileUtils.getRootPath() + "app_log.txt");
        tvLog.setText(log);
    }

    @Override
    protected int setLayout() {
        return R.layout.ac_log;
    }
}
