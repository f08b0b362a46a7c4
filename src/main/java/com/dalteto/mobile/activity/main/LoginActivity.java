/*
 * Runs the login screen: `init` builds the views and listeners first, then loads the saved company
 * code and the login history, and `attemptLogin` checks the three fields before passing them to
 * `LoginModel`. `LoginModel` reports back through the `LoginViewListener` callbacks, which show
 * loading, errors or dialogs and open `HomeActivity` on success. The `UserBaseInfo` singleton
 * holds the state shared between these steps: privacy consent, the remember-password flag, the
 * enterprise code, the register URL and the pending update URL. Each time the screen resumes it
 * asks `AppUpdateManager` for a new version and can download and install the APK.
 */
package com.dalteto.mobile.activity.main;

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
import android.text.InputType;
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

import com.dalteto.mobile.activity.CordovaWebActivity;
import com.dalteto.mobile.activity.center.ForgetPasswordActivity;
import com.dalteto.mobile.update.AppUpdateManager;
import com.dalteto.mobile.base.BaseActivity;
import com.dalteto.mobile.base.UserBaseInfo;
import com.dalteto.mobile.util.ActivityStack;
import com.dalteto.mobile.util.FileUtils;
import com.dalteto.mobile.util.LogUtils;
import com.dalteto.mobile.entity.LoginHistoryModel;
import com.dalteto.mobile.service.BaseRequestDataThreadPool;
import com.dalteto.mobile.widget.CommonDialog;
import com.dalteto.mobile.widget.LoginHistoryPopupWindow;
import com.dalteto.mobile.ydzj.shop.R;
import com.lzy.okgo.model.Progress;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadListener;
import com.rexkell.zxinglib.CaptureActivity;

import java.io.File;
import java.util.Collections;
import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;

/**
 * Login screen with company code, user name and password.
 */
public class LoginActivity extends BaseActivity implements
        CompoundButton.OnCheckedChangeListener, LoginModel.LoginViewListener, AppUpdateManager.UpdateCallback {

    /**
     * Starts this screen from any activity, with no extras in the intent.
     */
    public static void launch(@NonNull Activity sender) {
        Intent mIntent = new Intent(sender, LoginActivity.class);
        sender.startActivity(mIntent);
    }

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
    @BindView(R.id.ray_login_company)
    RelativeLayout rayCompany;
    @BindView(R.id.tv_login_title)
    TextView tvTitle;
    /**
     * Created in `initData`; it is also this activity's `LoginViewListener`, so login results come
     * back through the callback methods below.
     */
    private LoginModel loginModel;
    /**
     * 历史登录内容的List
     */
    private List<LoginHistoryModel> listLoginHistory;
    /**
     * Built in `initData`, which runs after `initView`, so the arrow's click handler only sees it
     * once the screen is set up.
     */
    LoginHistoryPopupWindow loginHistoryPopupWindow;
    /**
     * Tracks whether the history popup should be open; it flips on each arrow tap and is reset to
     * false whenever the popup closes.
     */
    private boolean isCheck = false;
    private CommonDialog privacyDialog;
    /**
     * Both operands of the comparison are fixed literals, so the result never changes and
     * `ac_login` is the layout used.
     */
    @Override
    protected int setLayout() {
        if ("shop".equals("jd")) {
            return R.layout.ac_login_jd;
        } else {
            return R.layout.ac_login;
        }
    }
    /**
     * Request code passed to the QR scanner in `Scan`.
     */
    int RequestCode = 256;
    /**
     * The order matters: `initData` fills and wires widgets that `initView` has already prepared.
     */
    @AfterPermissionGranted(17)
    @Override
    protected void init() {
        initView();
        initData();
    }

    private void initView() {
        ivMinCode.setVisibility(View.GONE);
        if ("shop".equals("partner")) {
            tvTitle.setText("示例协同办公");
        }
        //是否同意隐私政策
        if (!UserBaseInfo.getInstance().getIsAgreePrivacy()) {
            // Shown only while consent is not yet stored; the first button stores refusal, the
            // second stores agreement, and both close the dialog.
            privacyDialog = new CommonDialog.Builder(mContext)
                    .setButtons(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        privacyDialog.dismiss();
                                        UserBaseInfo.getInstance().saveIsAgreePrivacy(false);
                                    }
                                },
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    privacyDialog.dismiss();
                                    UserBaseInfo.getInstance().saveIsAgreePrivacy(true);
                                }
                            });
            privacyDialog.show();
        }



        //设置状态栏
        changeBarColor(0, true);
        //登录按钮的点击事件
        btnLogin.setOnClickListener(view -> {
            BaseRequestDataThreadPool.getInstance().writeEventTrackingFunc("登录");
            //登录时按钮不可点击
            btnLogin.setClickable(false);
            // Blocks repeat taps for 1000 ms, so a quick double tap starts only one login attempt.
            new Handler().postDelayed(() -> btnLogin.setClickable(true), 1000);
            attemptLogin();
        });
        //设置是否隐藏密码
        cbPasswordShow.setOnCheckedChangeListener(this);
        //清除除了从自己外的其他的页面
        ActivityStack.getInstance().clearOthers(LoginActivity.class);
        // Tapping the small code image shows the large one, and tapping the large layout hides it
        // again.
        ivMinCode.setOnClickListener(view -> {
            layBigCode.setVisibility(View.VISIBLE);
        });
        layBigCode.setOnClickListener(view -> layBigCode.setVisibility(View.GONE));
        // Toggles the arrow and the history popup under the user name field; the popup is opened
        // only if it is not already showing.
        imgExpandName.setOnClickListener(view -> {
            isCheck = !isCheck;
            if (isCheck) {
                imgExpandName.setImageResource(R.drawable.icon_login_up);
                if (loginHistoryPopupWindow != null && !loginHistoryPopupWindow.isShowing()) {
                    loginHistoryPopupWindow.showViewBelow(edtUserName);
                }

            } else {
                imgExpandName.setImageResource(R.drawable.icon_login_down);
                // Closing the popup also fires its dismiss listener, which resets the arrow and
                // `isCheck` a second time with the same values.
                loginHistoryPopupWindow.dismiss();
            }
        });
        // Stores the remember-password choice each time the box changes.
        cbRemenberPassword.setOnCheckedChangeListener((button, z) -> UserBaseInfo.getInstance().saveIsRemenberPassword(z));
    }

    /**
     * 需要对登录的数据进行填充
     */
    private void initData() {
        UserBaseInfo.getInstance().setBaseUrl("https://api.example/b/app/");
        // The model needs this activity as its listener, so it is created here rather than as a
        // field initializer.
        loginModel = new LoginModel(LoginActivity.this);
        String enterpriseCode = UserBaseInfo.getInstance().getEnterpriseCode();
        if (!TextUtils.isEmpty(enterpriseCode)) {
            edtCompanyCode.setText(enterpriseCode);
        }

        UserBaseInfo.getInstance().getRegisterUrl();
        //历史登录的列表的初始化
        listLoginHistory = loginModel.getLoginHistory();
        // Reverses the list in place before the popup gets it, so the entries appear in the
        // opposite of the model's stored order.
        Collections.reverse(listLoginHistory);
        loginHistoryPopupWindow = new LoginHistoryPopupWindow(mContext, listLoginHistory);
        //切换箭头
        loginHistoryPopupWindow.setOnDismissListener(() -> {
            imgExpandName.setImageResource(R.drawable.icon_login_down);
            isCheck = false;
        });
        // Picking a history entry fills both credentials and closes the popup; the null check
        // skips this once the views have been unbound.
        loginHistoryPopupWindow.bindSelectValue(model -> {
            if (edtPassword == null || edtUserName == null) {
                return;
            }
            edtPassword.setText(model.loginPassword);
            edtUserName.setText(model.loginName);
            imgExpandName.setImageResource(R.drawable.icon_login_down);
            isCheck = false;
            loginHistoryPopupWindow.dismiss();
        });
        // When the request succeeds, the register URL is read again from `UserBaseInfo`, but the
        // returned value is not kept.
        BaseRequestDataThreadPool.getInstance().getRegisterUrl((isOk, object) -> {
            if (isOk) {
                UserBaseInfo.getInstance().getRegisterUrl();
            }
        });
    }

    /**
     * Validates the login form and starts the login. An empty field shows a
     * tip and gets the focus, and no login attempt is made.
     */
    @RequiresPermission(Manifest.permission.CAMERA)
    private void attemptLogin() {
        //这里的点击事件进行输入验证
        String loginName = edtUserName.getText().toString().trim();
        String password = edtPassword.getText().toString().trim();
        String strCompany = edtCompanyCode.getText().toString().trim();
        // The checks run in the order company, name, then password; the first empty field shows
        // its tip and stops the attempt. Values are trimmed first, so input made only of spaces
        // counts as empty.
        if (TextUtils.isEmpty(strCompany)) {
            showOneChooseDialog(getString(R.string.tip), getString(R.string.tip_please_input_company)
                    , (dialog, which) -> dialog.dismiss());
            edtCompanyCode.requestFocus();
            return;
        }
        //用户名如果是为空的话就给出提示
        if (TextUtils.isEmpty(loginName)) {
            showOneChooseDialog(getString(R.string.tip), getString(R.string.tip_please_input_name)
                    , (dialog, which) -> dialog.dismiss());
            edtUserName.requestFocus();
            return;
        }
        //密码为空的提示
        if (TextUtils.isEmpty(password)) {
            showOneChooseDialog(getString(R.string.tip), getString(R.string.tip_please_input_password)
                    , (dialog, which) -> dialog.dismiss());
            edtPassword.requestFocus();
            return;
        }
        //校验无误进行登录的工作
        if (loginModel != null) {
            // The fourth argument is a fixed client tag sent with every login.
            loginModel.login(loginName, password, strCompany, "D-YZJ");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The result of every update check is written to `UserBaseInfo`: the download URL when
        // there is an update, an empty string when there is none.
        AppUpdateManager.getInstance().checkUpdateApp(new AppUpdateManager.UpdateCallback() {
            @Override
            public void onUpdate(String url) {
                UserBaseInfo.getInstance().setUpdateAppStatus(url);
                // The confirm dialog appears only on API 26 and above, and only when the app may
                // request package installs. In every other case control falls through to the end,
                // leaving the URL stored and showing no dialog.
                if (android.os.Build.VERSION.SDK_INT >= 26) {
                    if (getPackageManager().canRequestPackageInstalls()) {
                        showDoubleChooseDialog("提示", "发现新版本，请升级到最新版本再使用！", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                UserBaseInfo.getInstance().setUpdateAppStatus("");
                                // Confirming clears the stored update flag and opens a progress
                                // dialog. It then removes any earlier `update.apk` before the new
                                // download starts.
                                showProgressDialog(100, "正在更新应用", false);
                                // Sets the core pool size of OkDownload's thread pool to 0 before
                                // the new download is queued.
                                OkDownload.getInstance().getThreadPool().setCorePoolSize(0);
                                FileUtils.deleteFile(new File(mContext.getExternalFilesDir("/app/") + "/update.apk").getPath());
                                AppUpdateManager.getInstance().downloadApk(url, new DownloadListener(url) {
                                    @Override
                                    public void onStart(Progress progress) {

                                    }

                                    @Override
                                    public void onProgress(Progress progress) {
                                        if (progressBarListener != null) {
                                            progressBarListener.showSpeend(progress.speed);
                                            // `fraction` runs from 0 to 1, so 0.427 becomes 42
                                            // after the cast drops the fraction.
                                            progressBarListener.onProgress((int) (progress.fraction * 100));
                                        }

                                    }

                                    @Override
                                    public void onError(Progress progress) {
                                        closeDialog();
                                        // On failure the dialog closes, the partial file is
                                        // deleted and the task is removed, so a later attempt
                                        // starts from nothing.
                                        new File(mContext.getExternalFilesDir(null).getAbsolutePath() + "/app/update.apk").delete();
                                        OkDownload.getInstance().removeTask(url);
                                    }

                                    @Override
                                    public void onFinish(File file, Progress progress) {
                                        closeDialog();
                                        OkDownload.getInstance().removeTask(url);
                                        try {
                                            // Installation failures are caught here and shown as a
                                            // long toast, so they do not crash the screen.
                                            AppUpdateManager.getInstance().installApk(mContext);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            Toast.makeText(mContext, "安装更新失败", Toast.LENGTH_LONG).show();
                                        }
                                    }

                                    @Override
                                    public void onRemove(Progress progress) {

                                    }
                                });
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        return;
                    }
                }
                UserBaseInfo.getInstance().setUpdateAppStatus(url);

            }

            @Override
            public void onNonUpdate() {
                // No update: clears any update URL stored by an earlier check.
                UserBaseInfo.getInstance().setUpdateAppStatus("");
            }
        });
    }

    /**
     * These two methods satisfy `AppUpdateManager.UpdateCallback` but do nothing; the update check
     * in `onResume` passes its own callback.
     */
    @Override
    public void onNonUpdate() {

    }

    @Override
    public void onUpdate(String url) {
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onShowloading(String msg) {
        showLoading(msg);
    }

    @Override
    public void onShowError(String err) {
        // Posted to the UI thread so the model can report errors from any thread; `onCloseDialog`
        // and `launchHome` do the same.
        runOnUiThread(() -> showError(err));
    }

    public void onCloseDialog() {
        runOnUiThread(LoginActivity.this::closeDialog);
    }


    @Override
    public void onShowOneChooseDialog(String message, DialogInterface.OnClickListener listener) {
        showOneChooseDialog(message, listener);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Both variations are combined with `TYPE_CLASS_TEXT`, because a variation only takes
        // effect together with its input class.
        if (isChecked) {
            edtPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
        } else {
            edtPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        }
    }

    @Override
    public String getStringRes(int resId) {
        return getString(resId);
    }

    public void forgetPassword(View view) {
        Intent intent = new Intent(mContext, ForgetPasswordActivity.class);
        startActivity(intent);
    }

    @Override
    public void launchHome() {
        // Marks the first login before opening the home screen, so the flag is already set when
        // `HomeActivity` starts.
        runOnUiThread(() -> {
            UserBaseInfo.getInstance().setIsFirstLogin(true);
            HomeActivity.launch(LoginActivity.this);
        });
    }


    public void goRegister(View view) {
        String registerUrl = UserBaseInfo.getInstance().getRegisterUrl();
        LogUtils.log(registerUrl);
        CordovaWebActivity.launchCordovaWeb(LoginActivity.this, registerUrl, "", false, "N");
    }

    /**
     * On API 23 and above, a missing camera permission only shows a toast. The scanner is started
     * in every case.
     */
    public void Scan(View view) {
        if(Build.VERSION.SDK_INT>=23){
            //检查相机权限是否已授权
            if(ActivityCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA)!= PackageManager.PERMISSION_GRANTED){
                Toast.makeText(mContext,"请开启相机权限",Toast.LENGTH_LONG).show();
            }
        }
        Intent intent = new Intent(LoginActivity.this, CaptureActivity.class);
        startActivityForResult(intent, RequestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
