/*
 * Main system settings screen. init shows the app version, hides the modify-password row for some
 * domain accounts, and kills the app's :web process. Each click handler logs a tracking event and
 * opens a SettingActivity page. Logout goes ahead only when no upload tasks are stored. In that
 * case a confirm dialog clears user data, the log file and cached data, then clears login info and
 * opens login. With pending tasks, a one-button dialog leads to the task manager instead.
 */
package com.dalteto.zhdc_mobile.activity.center;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalteto.mobile.ydzj.shop.R;
import com.dalteto.zhdc_mobile.database.UploadTaskTableOperation;
import com.dalteto.zhdc_mobile.activity.main.LoginActivity;
import com.dalteto.zhdc_mobile.base.BaseActivity;
import com.dalteto.zhdc_mobile.base.BaseApplication;
import com.dalteto.zhdc_mobile.base.UserBaseInfo;
import com.dalteto.zhdc_mobile.util.AppManager;
import com.dalteto.zhdc_mobile.util.AppUtils;
import com.dalteto.zhdc_mobile.util.FileUtils;
import com.dalteto.zhdc_mobile.entity.UploadTaskInfo;
import com.dalteto.zhdc_mobile.service.BaseRequestDataThreadPool;

import java.util.List;

public class SystemSettingActivity extends BaseActivity {

    private boolean isSaveCacheData = true;

    public static void launch(Activity activity) {
        activity.startActivity(new Intent(activity, SystemSettingActivity.class));
    }

    @Override
    protected void init() {
        initToolabr();

        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.lay_system_setting_modify_password);
        //coli\ 与 cohl\ 域账号隐藏修改密码入口
        String userName = UserBaseInfo.getInstance().getUserName();
        // The backslash is escaped, so this matches names containing coli\ or cohl\. A null user
        // name would throw here.
        if (userName.contains("coli\\") || userName.contains("cohl\\")) {
            linearLayout.setVisibility(View.GONE);
        }

        TextView tvSystemVersion = findViewById(R.id.tv_system_version);
        String version = AppUtils.getVersionName(BaseApplication.getInstance().getContext());
        // For example, version 2.1.0 gives the localized label followed by ": v2.1.0".
        String temp = getString(R.string.setting_system_version) + ": v" + version;
        tvSystemVersion.setText(temp);

        //关闭webview进程
        AppUtils.killProcess(mContext, getPackageName() + ":web");
    }

    private void initToolabr() {
        TextView toolbarTitle = this.findViewById(R.id.tv_toolbar_titile);
        toolbarTitle.setText(getString(R.string.setting_system_setting));

        ImageView ivGoBack = findViewById(R.id.iv_toolbar_back);
        ivGoBack.setOnClickListener(view -> {
            BaseRequestDataThreadPool.getInstance().writeEventTrackingFunc("回退");
            // Only this activity is finished; screens beneath it stay.
            AppManager.getInstance().finishActivity(this);
        });
    }

    /**
     * Each click handler takes a View, the signature android:onClick requires. Its type string
     * must match a case in SettingActivity's switch, or an empty page opens.
     */
    public void onGestureClick(View view) {
        BaseRequestDataThreadPool.getInstance().writeEventTrackingFunc("手势设置");
        SettingActivity.launch(this, "Gesture", getString(R.string.gesture_password));
    }

    public void onMessagePushClick(View view) {
        BaseRequestDataThreadPool.getInstance().writeEventTrackingFunc("设置消息推送");
        SettingActivity.launch(this, "Push", getString(R.string.setting_message_push));
    }

    public void onLanguageClick(View view) {
        BaseRequestDataThreadPool.getInstance().writeEventTrackingFunc("设置切换语言");
        SettingActivity.launch(this, "Language", getString(R.string.setting_language));
    }

    public void onCacheClick(View view) {
        BaseRequestDataThreadPool.getInstance().writeEventTrackingFunc("设置清除缓存");
        SettingActivity.launch(this, "Cache", getString(R.string.setting_message_cache));
    }

    public void onModifyPasswordClick(View view) {
        BaseRequestDataThreadPool.getInstance().writeEventTrackingFunc("设置修改密码");
        SettingActivity.launch(this, "ModifyPassword", getString(R.string.setting_system_modify_password));
    }

    public void onPackageInfo(View view) {
        BaseRequestDataThreadPool.getInstance().writeEventTrackingFunc("查看离线包版本");
        // Unlike the other handlers, this one passes a fixed Chinese title instead of a string
        // resource.
        SettingActivity.launch(this, "PackageInfo", "离线包管理");
    }

    public void onLogoutClick(View view) {

        List<UploadTaskInfo> infoList = null;
        // If the query throws, the exception is only printed and infoList stays null. That null
        // counts as no tasks, so logout is allowed.
        try {
            infoList = UploadTaskTableOperation.getInstance().queryAllTaskInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (infoList == null || infoList.isEmpty()
                || infoList.size() == 0) {
            //先弹出清除缓存重要提示框
            showDoubleChooseDialog(getString(R.string.tip), getString(R.string.tip_logout), (dialog, which) -> {
                // On confirm, the order is: user data, log file, cached data, then logout(). The
                // empty callback means the result of the cache clear is never checked.
                UserBaseInfo.getInstance().clearUserData();
                FileUtils.deleteFile(FileUtils.getAppPath() + "app_log.txt");
                BaseRequestDataThreadPool.getInstance().clearCacheDataFunc(true, (issuc, response) -> {
                });
                logout();

            }, (dialog, which) -> dialog.dismiss());
        } else {
            //有任务无法退出
            showOneChooseDialog("您有未上传的任务，请先上传或删除任务再退出", (dialog, which) -> {
                //跳转到任务管理页面
                TaskManagerActivity.launch(this);
            });
        }

    }


    /**
     * Logs the event, clears login info and opens login. Nothing in this method finishes this
     * activity.
     */
    private void logout() {
        BaseRequestDataThreadPool.getInstance().writeEventTrackingFunc("退出登录成功");
        UserBaseInfo.getInstance().clearLoginInfo();
        LoginActivity.launch(this);
    }

    /**
     * Opens LogActivity, which shows the app_log.txt file that a confirmed logout deletes.
     */
    public void checkLog(View view) {

        startActivity(new Intent(SystemSettingActivity.this, LogActivity.class));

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
