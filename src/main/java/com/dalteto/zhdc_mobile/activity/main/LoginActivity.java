/*
 * Runs the sign-in screen: init wires every view listener, fills the company code and
 * login-history popup from stored data, and asks the server whether a registration link should be
 * shown. The login button leads to attemptLogin, which checks the three fields, sets the push
 * alias and hands off to LoginModel. LoginModel reports back through the LoginViewListener
 * callbacks, ending in launchHome. Each onResume runs an app-update check that can download and
 * install a new package. Fields are bound to views by LoginActivity_ViewBinding, so they are only
 * usable once binding has run.
 */
package com.dalteto.zhdc_mobile.activity.main;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresPermission;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import cn.jpush.android.api.JPushInterface;

import com.dalteto.mobile.ydzj.shop.R;
import com.dalteto.zhdc_mobile.activity.CordovaWebActivity;
import com.dalteto.zhdc_mobile.activity.center.ForgetPasswordActivity;
import com.dalteto.zhdc_mobile.download.AppUpdater;
import com.dalteto.zhdc_mobile.base.BaseActivity;
import com.dalteto.zhdc_mobile.base.BaseApplication;
import com.dalteto.zhdc_mobile.base.UserBaseInfo;
import com.dalteto.zhdc_mobile.util.FileUtils;
import com.dalteto.zhdc_mobile.util.AppManager;
import com.dalteto.zhdc_mobile.util.LogUtils;
import com.dalteto.zhdc_mobile.entity.LoginHistoryModel;
import com.dalteto.zhdc_mobile.jpush.JPushHelper;
import com.dalteto.zhdc_mobile.service.BaseRequestDataThreadPool;
import com.dalteto.zhdc_mobile.widget.LoginHistoryPopup;
import com.lzy.okgo.model.Progress;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadListener;
import com.rexkell.zxinglib.CaptureActivity;

import java.io.File;
import java.util.Collections;
import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;

public class LoginActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener, LoginModel.LoginViewListener, AppUpdater.UpdateCallback{
    @BindView(R.id.edt_login_username)
    EditText edtUserName;
    @BindView(R.id.edt_login_password)
    EditText edtPassword;
    @BindView(R.id.btn_login)
    TextView btnLogin;
    @BindView(R.id.edt_login_company)
    EditText edtCompanyCode;
    @BindView(R.id.img_login_history)
    ImageView imgExpandName;
    @BindView(R.id.cb_show_password)
    CheckBox cbPasswordShow;
    @BindView(R.id.lay_big_code)
    RelativeLayout layBigCode;
    @BindView(R.id.img_min_code)
    ImageView ivMinCode;
    @BindView(R.id.cb_remenber_password)
    CheckBox cbRemenberPassword;
    @BindView(R.id.tv_register)
    TextView tvRegister;

    /**
     * The same list object is reversed in place and given to the popup, so the popup shows entries
     * in the opposite order to what getLoginHistory returned.
     */
    private List<LoginHistoryModel> listLoginHistory;
    /**
     * Mirrors whether the history popup is meant to be open; the arrow click, the dismiss listener
     * and item selection all flip or reset it so the arrow icon stays in step.
     */
    private boolean isCheck = false;
    private LoginModel loginModel;
    LoginHistoryPopup loginHistoryPopupWindow;
    /**
     * Passed to startActivityForResult when launching the scanner.
     */
    int RequestCode = 256;

    public static void launch(@NonNull Activity activity) {
        activity.startActivity(new Intent(activity, LoginActivity.class));
    }


    @Override
    protected int setLayout() {

        return R.layout.ac_login;
    }

    @Override
    @AfterPermissionGranted(17)
    protected void init() {
        String permission[] = new String[]{Manifest.permission.CAMERA,Manifest.permission.RECORD_AUDIO,Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.ACCESS_FINE_LOCATION};
        checkPermission(permission, "请授权访问应用使用所需权限");
        changeBarColor(0,true);
        btnLogin.setOnClickListener(v -> {
            BaseRequestDataThreadPool.getInstance().writeEventTrackingFunc("登录");
            // Disables the button for 1000 ms so a quick double tap cannot start two logins;
            // attemptLogin still runs at once on the first tap.
            btnLogin.setClickable(false);
            // The Handler is created on the UI thread that delivers the click, so the re-enable
            // also runs there.
            new Handler().postDelayed(() -> {
                btnLogin.setClickable(true);
            },1000);
            attemptLogin();
        });
        cbPasswordShow.setOnCheckedChangeListener(this);
        AppManager.getInstance().addActivity(LoginActivity.class);
        UserBaseInfo.getInstance().setBaseUrl("https://service.example/b/app/");
        loginModel = new LoginModel(this);
        // A stored enterprise code prefills the field; an empty or absent one leaves it blank.
        String companyCode = UserBaseInfo.getInstance().getEnterpriseCode();
        if (!TextUtils.isEmpty(companyCode)) {
            edtCompanyCode.setText(companyCode);
        }
        ivMinCode.setOnClickListener(v -> { //显示大二维码
            layBigCode.setVisibility(View.VISIBLE);
        });
        layBigCode.setOnClickListener(v -> {//隐藏大二维码
            layBigCode.setVisibility(View.GONE);
        });
        // Uses the cached registration URL for the first state; the server request further down
        // can change it.
        if (!TextUtils.isEmpty(UserBaseInfo.getInstance().getRegisterUrl())) {  //判断是否显示注册按钮
            tvRegister.setVisibility(View.VISIBLE);
        }
        /*下拉 选择用户名pop*/
        listLoginHistory = loginModel.getLoginHistory();
        Collections.reverse(listLoginHistory);
        loginHistoryPopupWindow = new LoginHistoryPopup(mContext, listLoginHistory);

        // Dismissal can happen without the arrow being tapped, so the icon and isCheck are reset
        // here too.
        loginHistoryPopupWindow.setOnDismissListener(() -> {
            imgExpandName.setImageResource(R.drawable.icon_login_down);
            isCheck = false;
        });//关闭
        loginHistoryPopupWindow.bindSelectValue(loginLoginHistoryModel -> {
            // Fills both fields from the chosen history entry, including its saved password, then
            // closes the popup.
            if (edtPassword != null && edtUserName != null) {
                edtPassword.setText(loginLoginHistoryModel.loginPassword);
                edtUserName.setText(loginLoginHistoryModel.loginName);
                imgExpandName.setImageResource(R.drawable.icon_login_down);
                isCheck = false;
                loginHistoryPopupWindow.dismiss();
            }
        });

        imgExpandName.setOnClickListener(v -> {
            isCheck = !isCheck;
            if (isCheck) {
                imgExpandName.setImageResource(R.drawable.icon_login_up);
                if (loginHistoryPopupWindow != null && !loginHistoryPopupWindow.isShowing())
                    loginHistoryPopupWindow.showViewBelow(edtUserName);
            } else {
                imgExpandName.setImageResource(R.drawable.icon_login_down);
                loginHistoryPopupWindow.dismiss();
            }
        });
        cbRemenberPassword.setOnCheckedChangeListener(((buttonView, isChecked) -> UserBaseInfo.getInstance().saveIsRemenberPassword(isChecked)));
        // Only a successful response changes visibility; on failure the button keeps whatever
        // state the cached URL gave it above.
        BaseRequestDataThreadPool.getInstance().getRegisterUrl(((isSuccess, response) -> {
            if (isSuccess) {
                if (TextUtils.isEmpty(UserBaseInfo.getInstance().getRegisterUrl())) {
                    tvRegister.setVisibility(View.GONE);
                } else {
                    tvRegister.setVisibility(View.VISIBLE);
                }
            }
        }));
    }

    /**
     * The annotation is only a lint hint and performs no permission check at run time.
     */
    @RequiresPermission(Manifest.permission.CAMERA)
    private void attemptLogin() {
        // Store values at the time of the login attempt.
        String username = edtUserName.getText().toString().trim();
        // Trimming means input made only of spaces counts as empty, and spaces at either end of
        // the password are removed before it is sent.
        String password = edtPassword.getText().toString().trim();
        String companyCode = edtCompanyCode.getText().toString().trim();
        // Fields are checked in the order company, user name, password; the first empty one gets a
        // dialog and focus, and the method returns without logging in.
        if (TextUtils.isEmpty(companyCode)) {
            showOneChooseDialog(getString(R.string.tip), getString(R.string.tip_please_input_company), (dialog, which) -> {
                dialog.dismiss();
            });
            edtCompanyCode.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(username)) {
            showOneChooseDialog(getString(R.string.tip), getString(R.string.tip_please_input_name), (dialog, which) -> {
                dialog.dismiss();
            });
            edtUserName.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(password)) {
            showOneChooseDialog(getString(R.string.tip), getString(R.string.tip_please_input_password), (dialog, which) -> {
                dialog.dismiss();
            });
            edtPassword.requestFocus();
            return;
        }
        // The push alias is set before the login request, so it changes even if the login later
        // fails.
        setPushTag(username);
        if (loginModel != null) {
            // The fourth argument is a fixed value passed on every login.
            loginModel.login(username, password, companyCode, "D-YZJ");
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the check repeats each time the screen returns to the
        // foreground.
        AppUpdater.newInstance().checkUpdateApp(new AppUpdater.UpdateCallback() {
            @Override
            public void onUpdate(final String url) {
                showOneChooseDialog("提示", "发现新版本，请升级到最新版本再使用！", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        //显示下载对话框
                        showProgressDialog(100,"正在更新应用",false);
                        OkDownload.getInstance().getThreadPool().setCorePoolSize(0);
                        // Removes any earlier update.apk before a new download starts.
                        FileUtils.deleteFile(new File(mContext.getExternalFilesDir("/app/")+"/update.apk").getPath());
                        AppUpdater.newInstance().downloadApk(url,new DownloadListener(url) {
                            @Override
                            public void onStart(Progress progress) {
                            }

                            @Override
                            public void onProgress(Progress progress) {
                                // progressBarListener may be null, in which case progress is not
                                // shown; fraction 0.456 becomes (int) 45.6 = 45.
                                if(progressBarListener!=null) {
                                    progressBarListener.showSpeend(progress.speed);
                                    progressBarListener.onProgress((int)(progress.fraction*100));
                                }
                            }

                            @Override
                            public void onError(Progress progress) {
                                closeDialog();
                                // Deletes the partial file and removes the download task so a
                                // later attempt starts from a clean state.
                                File file_update=new File(mContext.getExternalFilesDir(null).getAbsolutePath() + "/app/update.apk");
                                file_update.delete();
                                OkDownload.getInstance().removeTask(url);
                            }

                            @Override
                            public void onFinish(File file, Progress progress) {
                                closeDialog();
                                // The task is removed before installing, and any exception from
                                // installApk is only printed, leaving the user on this screen.
                                OkDownload.getInstance().removeTask(url);
                                try{
                                    AppUpdater.newInstance().installApk(mContext);

                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onRemove(Progress progress) {
                            }
                        });
                    }
                }, false);
            }

            @Override
            public void onNonUpdate() {

            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * 设置tags
     */
    public void setPushTag(String userId){
        JPushHelper.Params params = new JPushHelper.Params();
        params.type = 2;
        // The shared static sequence is bumped before use, so each call passes JPushInterface a
        // new sequence number with the user name as alias.
        JPushHelper.sequence ++;
        params.alias = userId;
        params.flag = true;
        JPushInterface.setAlias(BaseApplication.getInstance().getContext(), JPushHelper.sequence, params.alias);
    }

    @Override
    public void onShowloading(String loadingTips) {
        // Calls showLoading directly on the caller's thread, unlike the error and close callbacks
        // below.
        this.showLoading(loadingTips);
    }

    @Override
    public void onShowError(String error) {
        // Wrapped in runOnUiThread so the callback can be made from a thread other than the UI
        // thread.
        runOnUiThread(() -> {
            showError(error);
        });
    }

    public void onCloseDialog() {
        runOnUiThread(() -> {
            closeDialog();
        });

    }


    @Override
    public void onShowOneChooseDialog(String errorMessage, DialogInterface.OnClickListener listener) {
        showOneChooseDialog(errorMessage, listener);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            // The password field gets one of two raw input-type values, chosen by the
            // show-password checkbox state.
            edtPassword.setInputType(144);
        } else {
            edtPassword.setInputType(129);
        }
    }

    @Override
    public String getStringRes(int errorId) {
        return getString(errorId);
    }

    public void forgetPassword(View view) {
        startActivity(new Intent(mContext, ForgetPasswordActivity.class));
    }

    /**
     * These activity-level update callbacks are empty; onResume passes its own anonymous callback
     * to checkUpdateApp instead.
     */
    @Override
    public void onNonUpdate() {
    }

    @Override
    public void onUpdate(String url) {
    }

    @Override
    public void launchHome() {
        runOnUiThread(() -> {
            // Sets the first-login flag before HomeActivity starts, and both run on the UI thread.
            UserBaseInfo.getInstance().setIsFirstLogin(true);
            HomeActivity.launch(this);
        });
    }

    public void goRegister(View view) {
        LogUtils.logUrl(UserBaseInfo.getInstance().getRegisterUrl());
        // Opens the registration URL in the Cordova web screen with fixed extra arguments.
        CordovaWebActivity.launchCordovaWeb(this, UserBaseInfo.getInstance().getRegisterUrl(), "", false, "N");
    }

    //调用zxing二维码扫描
    public void Scan(View v){

        // Below API 23 the check is skipped; from API 23 on, a missing camera permission shows a
        // toast and the scanner is not opened.
        if (Build.VERSION.SDK_INT >= 23               //判断是否有摄像头权限
                && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED)
        {
            Toast.makeText(mContext, "请开启相机权限", Toast.LENGTH_LONG).show();
            return;
        }

        Intent intent = new Intent(this, CaptureActivity.class);
        startActivityForResult(intent, RequestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only forwards to the base class; the scan result is not read here.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
