/*
 * When the activity initialises, reads app_log.txt from the FileUtils app path and shows its text
 * in a single text view. SystemSettingActivity deletes this same file when the user confirms
 * logout.
 */
package com.dalteto.zhdc_mobile.activity.center;

import android.widget.TextView;

import butterknife.BindView;

import com.dalteto.mobile.ydzj.shop.R;
import com.dalteto.zhdc_mobile.base.BaseActivity;
import com.dalteto.zhdc_mobile.util.FileUtils;

public class LogActivity extends BaseActivity {

    @BindView(R.id.tv_log)
    TextView tvLog;

    @Override
    protected void init() {

        //读取日志文件
        String logInfo = FileUtils.readFile(FileUtils.getAppPath() + "app_log.txt");
        tvLog.setText(logInfo);
    }

    @Override
    protected int setLayout() {
        return R.layout.ac_log;
    }
}
