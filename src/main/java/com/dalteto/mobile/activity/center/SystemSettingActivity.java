/*
 * Settings menu screen. init hides the password-change row for certain account names, shows the
 * app version and passes a :web process name to AppUtils.killProcess. Each row handler records a
 * tracking label through BaseRequestDataThreadPool and then opens SettingActivity with a mode key
 * and a title. Logout is allowed only when UploadTaskDao reports no pending upload tasks;
 * otherwise the user is sent to TaskManagerActivity. On confirmation, user data, two log files and
 * cached data are cleared before the login screen opens.
 */
package com.dalteto.mobile.activity.center;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalteto.mobile.activity.main.LoginActivity;
import com.dalteto.mobile.base.BaseActivity;
import com.dalteto.mobile.base.BaseApplication;
import com.dalteto.mobile.base.UserBaseInfo;
import com.dalteto.mobile.dao.UploadTaskDao;
import com.dalteto.mobile.util.ActivityStack;
import com.dalteto.mobile.util.AppUtils;
import com.dalteto.mobile.util.FileUtils;
import com.dalteto.mobile.entity.UploadTaskInfo;
import com.dalteto.mobile.service.BaseRequestDataThreadPool;
import com.dalteto.mobile.service.FileOperationThreadPool;
import com.dalteto.mobile.ydzj.shop.R;

import java.util.List;

//系统设置
public class SystemSettingActivity extends BaseActivity {

    private boolean isSaveCacheData = true;

    public static void launch(Activity activity) {
        activity.startActivity(new Intent(activity, SystemSettingActivity.class));
    }

    @Override
    protected void init() {
        initToolabr();
        LinearLayout layout = (LinearLayout) findViewById(R.id.lay_system_setting_modify_password);
        String accountName = UserBaseInfo.getInstance().getUserName();
        if (accountName.contains("coli\\") || accountName.contains("cohl\\")) {
            layout.setVisibility(View.GONE);
        }
        TextView tvVersion = (TextView) findViewById(R.id.tv_system_version);
        final String systemVersion = getString(R.string.setting_system_version);
        // The label is the localized prefix, a colon and the version name; for example, a prefix
        // of Version and a version name of 2.3.1 give Version: v2.3.1.
        tvVersion.setText(systemVersion + ": v" + AppUtils.getVersionName(BaseApplication.getInstance().getContext()));
        // The name passed is the package name with :web appended, so package a.b gives a.b:web.
        AppUtils.killProcess(mContext, getPackageName() + ":web");
    }

    //初始化toolbar
    private void initToolabr() {
        TextView tvTitile = (TextView) findViewById(R.id.tv_toolbar_titile);
        tvTitile.setText(getString(R.string.setting_system_setting));
        ImageView ivBack = (ImageView) findViewById(R.id.iv_toolbar_back);
        ivBack.setOnClickListener(v -> {
            BaseRequestDataThreadPool.getInstance().writeEventTrackingFunc("回退");
            ActivityStack.getInstance().finishActivity(SystemSettingActivity.this);
        });
    }

    //手势设置
    public void onGestureClick(View v) {
        // Handlers with this public void (View) shape match what Android requires for methods
        // named in a layout's android:onClick. Each one records its label before launching, and
        // apart from the title, the mode key string is the only thing that tells these
        // SettingActivity launches apart.
        BaseRequestDataThreadPool.getInstance().writeEventTrackingFunc("手势设置");
        SettingActivity.launch(this, "Gesture",
                getString(R.string.gesture_password));
    }

    //消息推送
    public void onMessagePushClick(View v) {
        BaseRequestDataThreadPool.getInstance().writeEventTrackingFunc("设置消息推送");
        SettingActivity.launch(this, "Push",
                getString(R.string.setting_message_push));
    }

    //语言设置
    public void onLanguageClick(View v) {
        BaseRequestDataThreadPool.getInstance().writeEventTrackingFunc("设置切换语言");
        SettingActivity.launch(this, "Language",
                getString(R.string.setting_language));
    }

    //清除缓存
    public void onCacheClick(View v) {
        BaseRequestDataThreadPool.getInstance().writeEventTrackingFunc("设置清除缓存");
        SettingActivity.launch(this, "Cache",
                getString(R.string.setting_message_cache));
    }

    /**
     * Shows the toast first and then calls uploadLogZip, which returns nothing to this method.
     */
    public void uploadLog(View v) {
        Toast.makeText(mContext, "错误日志已成功提交！", Toast.LENGTH_LONG).show();
        FileOperationThreadPool.getInstance().uploadLogZip();
    }

    //修改密码
    public void onModifyPasswordClick(View v) {
        BaseRequestDataThreadPool.getInstance().writeEventTrackingFunc("设置修改密码");
        SettingActivity.launch(this, "ModifyPassword",
                getString(R.string.setting_system_modify_password));
    }

    //离线包管理
    public void onPackageInfo(View v) {
        BaseRequestDataThreadPool.getInstance().writeEventTrackingFunc("查看离线包版本");
        // Unlike the other rows, the title here is a fixed string rather than a string resource.
        SettingActivity.launch(this, "PackageInfo", "离线包管理");
    }

    public void onLogoutClick(View v) {
        // A failing query is only logged and leaves list null, which is treated the same as an
        // empty list, so the logout confirmation is shown.
        List<UploadTaskInfo> list = null;
        try {
            list = UploadTaskDao.getInstance().queryAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (list != null && list.size() > 0) {
            // Any pending task blocks logout; the dialog's single button opens TaskManagerActivity
            // instead of signing out.
            showOneChooseDialog("您有未上传的任务，请先上传或删除任务再退出", (dialog, which) -> TaskManagerActivity.launch(SystemSettingActivity.this));
        } else {
            showDoubleChooseDialog(getString(R.string.tip), getString(R.string.tip_logout), (dialog, which) -> {
                // Runs only on the confirm button. User data and the two log files under
                // FileUtils.getRootPath() are removed, then the cache clear is requested with a
                // no-op callback, and logout() comes last so login state is cleared only after
                // that cleanup has started.
                UserBaseInfo.getInstance().clearUserData();
                FileUtils.deleteFile(FileUtils.getRootPath() + "app_log.txt");
                FileUtils.deleteFile(FileUtils.getRootPath() + "upload_log_text.txt");
                BaseRequestDataThreadPool.getInstance().clearCacheDataFunc(true, (error, event) -> {
                });
                logout();
            }, (dialog, which) -> dialog.dismiss());
        }
    }

    //退出当前用户
    private void logout() {
        // Login info is cleared before LoginActivity is launched; this activity itself is not
        // finished here.
        BaseRequestDataThreadPool.getInstance().writeEventTrackingFunc("退出登录成功");
        UserBaseInfo.getInstance().clearLoginInfo();
        LoginActivity.launch(this);
    }

    public void checkLog(View v) {
        // Opens LogActivity directly with a plain Intent rather than through a launch helper.
        startActivity(new Intent(this, LogActivity.class));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected int setLayout() {
        return R.layout.ac_system_setting;
    }
}
