/*
 * Feedback form of the Me tab: the user types a text, which is appended with the date and user
 * name to the upload log (log/upload_log_text.txt) and sent to the server by
 * FileOperationThreadPool.uploadLogZip, the same upload as the error-log submission in the system
 * settings. An empty text is not sent.
 */
package com.dalteto.mobile.activity.center;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dalteto.mobile.base.BaseActivity;
import com.dalteto.mobile.base.UserBaseInfo;
import com.dalteto.mobile.service.FileOperationThreadPool;
import com.dalteto.mobile.util.ActivityStack;
import com.dalteto.mobile.util.DateUtils;
import com.dalteto.mobile.util.FileUtils;
import com.dalteto.mobile.ydzj.shop.R;

import java.util.Date;

public class FeelBackActivity extends BaseActivity {

    public static void launch(Activity activity) {
        activity.startActivity(new Intent(activity, FeelBackActivity.class));
    }

    @Override
    protected void init() {
        TextView tvTitle = (TextView) findViewById(R.id.tv_toolbar_titile);
        tvTitle.setText(getString(R.string.feedback_title));
        findViewById(R.id.iv_toolbar_back).setOnClickListener(view -> ActivityStack.getInstance().finishActivity(FeelBackActivity.this));

        EditText etFeedback = (EditText) findViewById(R.id.et_feedback);
        Button btnSubmit = (Button) findViewById(R.id.btn_feedback_submit);
        btnSubmit.setOnClickListener(view -> {
            String text = etFeedback.getText().toString().trim();
            if (TextUtils.isEmpty(text)) {
                Toast.makeText(mContext, getString(R.string.feedback_empty), Toast.LENGTH_SHORT).show();
                return;
            }
            String entry = getString(R.string.feedback_log_entry, DateUtils.formatDate(new Date(), "yyyyMMdd HH:mm:ss"),
                    UserBaseInfo.getInstance().getUserName(), text);
            // One task, so the upload starts only after the text is in the log file.
            FileOperationThreadPool.getInstance().zipTaskPackage(() -> {
                FileUtils.appendToFile(FileUtils.getRootPath() + "log/upload_log_text.txt", entry, true);
                FileOperationThreadPool.getInstance().uploadLogZip();
            });
            Toast.makeText(mContext, getString(R.string.feedback_submitted), Toast.LENGTH_SHORT).show();
            ActivityStack.getInstance().finishActivity(FeelBackActivity.this);
        });
    }

    @Override
    protected int setLayout() {
        return R.layout.ac_feedback;
    }
}
