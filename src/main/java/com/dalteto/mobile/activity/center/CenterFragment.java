/*
 * Builds the account screen inside HomeActivity. initView fills the version, company, display name
 * and avatar from the UserBaseInfo singleton, makes this fragment the click handler for the menu
 * rows, and wires the app-version row to an update flow. That flow runs only when an update URL is
 * stored. On Android O and later it first asks for install permission, then updateApp confirms
 * with the user, downloads the package through AppUpdateManager and installs it when the download
 * finishes. onResume refreshes the upload-task and offline-package badges each time the screen
 * comes back. Dialogs and progress go through the host cast to HomeActivity, so the fragment must
 * be hosted there.
 */
package com.dalteto.mobile.activity.center;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.dalteto.mobile.activity.CordovaWebActivity;
import com.dalteto.mobile.activity.main.HomeActivity;
import com.dalteto.mobile.activity.offlinepackage.OfflinePackageManagerActivity;
import com.dalteto.mobile.update.AppUpdateManager;
import com.dalteto.mobile.base.BaseFragment;
import com.dalteto.mobile.base.UserBaseInfo;
import com.dalteto.mobile.util.AccountUtils;
import com.dalteto.mobile.util.FileUtils;
import com.dalteto.mobile.service.BaseRequestDataThreadPool;
import com.dalteto.mobile.service.FileOperationThreadPool;
import com.dalteto.mobile.ydzj.shop.R;
import com.lzy.okgo.model.Progress;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadListener;

import java.io.File;

public class CenterFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Badge made visible in onResume when refreshUploadTip reports success, and hidden with GONE
     * otherwise.
     */
    @BindView(R.id.tv_me_task_tip)
    TextView tvTaskTip;

    /**
     * Shown or set INVISIBLE in onResume from the offline-package tip flag; INVISIBLE keeps its
     * layout space, unlike the task badge.
     */
    @BindView(R.id.tv_me_offline_tip)
    TextView tvOfflineTip;

    @BindView(R.id.tv_system_version)
    TextView tvSystemVersion;

    @BindView(R.id.v_line)
    View v_line;

    @BindView(R.id.ly_offline_appcation)
    RelativeLayout lyOffline;
    @BindView(R.id.iv_user_header)
    ImageView ivUserHeader;

    @BindView(R.id.ly_task_manager)
    RelativeLayout lyTaskManager;

    @BindView(R.id.ly_feedback)
    LinearLayout lyFeedBack;

    @BindView(R.id.ly_system_setting)
    LinearLayout lySystemSetting;

    @BindView(R.id.ly_cordova_debug)
    LinearLayout lyCordovaDebug;

    @BindView(R.id.lay_register)
    LinearLayout layRegister;

    @BindView(R.id.tv_center_company)
    TextView tvCompany;

    @BindView(R.id.v_mobile_line)
    View lineMobile_line;

    @BindView(R.id.lay_mobile_password)
    LinearLayout layMofityPassword;

    @BindView(R.id.lay_app_version)
    LinearLayout layAppVersion;

    /**
     * Visible only when UserBaseInfo holds a non-empty update status; the app-version click
     * handler tests the same value.
     */
    @BindView(R.id.tv_version_update)
    TextView tvVersionUpdate;

    @BindView(R.id.ray_center_top)
    RelativeLayout rayCenterTop;

    /**
     * strHeaderPath is built in initView as root path + user name + "UserHeader.jpg", e.g. user
     * "amy" gives <root>amyUserHeader.jpg.
     */
    private String strHeaderPath,strTempPath;
    /**
     * Copied from UserBaseInfo in initView and opened by the lay_register click; it stays empty
     * until initView runs.
     */
    private String registerUrl="";

    /**
     * Reads the bound view fields directly, so binding must already have happened when this runs.
     */
    @Override
    protected void initView(View view) {
        //zhuyou中放开修改密码的入口
        if("shop".equals("zhuyou")) {
            if (AccountUtils.isSuperUser(UserBaseInfo.getInstance().getUserName())) {
                this.lineMobile_line.setVisibility(View.VISIBLE);
                this.layMofityPassword.setVisibility(View.VISIBLE);
                this.layMofityPassword.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String passwordPage = "10012/index.html#/changePassword".substring(0, "10012/index.html#/changePassword".indexOf(".html")) + ".html";
                        File passwordUrl = new File(FileUtils.getRootPath() + passwordPage);
                        if (passwordUrl.exists()) {
                            CordovaWebActivity.launchCordovaWeb(getActivity(), FileUtils.getRootPath() + "10012/index.html#/changePassword", "修改密码", true, "N");
                        }
                    }
                });
            }
        }
        // Every row registered below goes to this fragment's onClick, which dispatches by view id.
        this.tvSystemVersion.setText(UserBaseInfo.getInstance().getVersion());
        this.lyOffline.setOnClickListener(this);
        this.lyTaskManager.setOnClickListener(this);
        this.lyFeedBack.setOnClickListener(this);
        this.lySystemSetting.setOnClickListener(this);
        this.lyCordovaDebug.setOnClickListener(this);
        this.layRegister.setOnClickListener(this);

        // A null or empty company name hides the label with GONE, so it takes no layout space.
        if (TextUtils.isEmpty(UserBaseInfo.getInstance().getCompanyName())) {
            this.tvCompany.setVisibility(View.GONE);
        } else {
            this.tvCompany.setVisibility(View.VISIBLE);
            this.tvCompany.setText(UserBaseInfo.getInstance().getCompanyName());
        }

        ivUserHeader = view.findViewById(R.id.iv_user_header);
        if("shop".equals("jd")){
            this.ivUserHeader.setImageResource(R.drawable.icon_me_user_header_jd);
        }

        strHeaderPath = FileUtils.getRootPath() + UserBaseInfo.getInstance().getUserName() + "UserHeader.jpg";
        // When no avatar file exists, the image set earlier, or the layout's default, stays in
        // place.
        boolean isExist = FileUtils.isFileExists(strHeaderPath);
        if (isExist) {
            Drawable drawable = Drawable.createFromPath(strHeaderPath);
            ivUserHeader.setImageDrawable(drawable);
        }
        TextView tvCenterName = view.findViewById(R.id.tv_center_name);
        // With an empty display name, the log records only whether a token exists: an empty string
        // if there is none, "***" otherwise, so the token value itself is never written.
        if(TextUtils.isEmpty(UserBaseInfo.getInstance().getDisplayName())){
            FileOperationThreadPool.getInstance().writeLog("用户Token:" + (TextUtils.isEmpty(UserBaseInfo.getInstance().getToken()) ? "" : "***"));
        }
        tvCenterName.setText(UserBaseInfo.getInstance().getDisplayName());
        registerUrl = UserBaseInfo.getInstance().getRegisterUrl();
        // A non-empty update status means an update URL is stored; the badge follows the same test
        // the click handler uses.
        if(!TextUtils.isEmpty(UserBaseInfo.getInstance().getUpdateAppStatus())) {
            tvVersionUpdate.setVisibility(View.VISIBLE);
        } else {
            tvVersionUpdate.setVisibility(View.GONE);
        }

        // 注意需判断当前手机系统是不是 Android O，执行相应代码
        layAppVersion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The URL is read again at click time, so a value stored after initView is still
                // used; an empty value makes the click do nothing.
                String url = UserBaseInfo.getInstance().getUpdateAppStatus();
                if(!TextUtils.isEmpty(url)) {
                    // From Android O (API 26) installing a package needs the per-app
                    // unknown-sources permission; older versions go straight to updateApp.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                        boolean b = getActivity().getPackageManager().canRequestPackageInstalls();
                        if (b) {
                            updateApp(url);
                        } else {
                            ((HomeActivity) getActivity()).showDoubleChooseDialog("操作提示", "检测到新版本，安装前请先允许应用安装应用！操作：设置 ->安装未知应用", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // Opens the system screen where that permission is granted; an
                                    // exception from starting it is caught and printed so the
                                    // dialog click cannot crash the fragment.
                                    Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
                                    try {
                                        startActivityForResult(intent,288);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                        }
                    } else {
                        updateApp(url);
                    }
                }
            }
        });
    }

    /**
     * Asks for confirmation, then shows a progress dialog and downloads from url. Progress
     * callbacks feed HomeActivity's progressBarListener. Both error and finish close the dialog
     * and remove the download task keyed by the same url.
     */
    private void updateApp(String url) {
        ((HomeActivity) getActivity()).showDoubleChooseDialog("提示", "发现新版本，请升级到最新版本再使用！", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                ((HomeActivity) getActivity()).showProgressDialog(100, "正在更新应用",false);
                OkDownload.getInstance().getThreadPool().setCorePoolSize(0);
                // Any update.apk left under the app's external files directory is deleted before
                // the download starts.
                String tempFilePath = new File(mContext.getExternalFilesDir("/app/") + "/update.apk").getPath();
                FileUtils.deleteFile(tempFilePath);
                AppUpdateManager.getInstance().downloadApk(url, new DownloadListener(url) {
                    @Override
                    public void onStart(Progress progress) {
                    }

                    @Override
                    public void onProgress(Progress progress) {
                        // progress.fraction runs from 0 to 1 and is scaled and truncated to a
                        // percentage, e.g. 0.375 becomes 37. Updates are dropped while the
                        // listener is null.
                        if (((HomeActivity) getActivity()).progressBarListener != null) {
                            ((HomeActivity) getActivity()).progressBarListener.showSpeend(progress.speed);
                            ((HomeActivity) getActivity()).progressBarListener.onProgress((int) (progress.fraction * 100));
                        }
                    }

                    @Override
                    public void onError(final Progress progress) {
                        // getActivity() can be null once the fragment has detached during the
                        // download, so the dialog is closed only while a host exists.
                        if (getActivity() != null) {
                            ((HomeActivity) getActivity()).closeDialog();
                        }
                        final File file = new File(mContext.getExternalFilesDir(null).getAbsolutePath() + "/app/update.apk");
                        file.delete();
                        // The task was registered under url, the same key passed to the listener,
                        // so removeTask finds it here and in onFinish.
                        OkDownload.getInstance().removeTask(url);
                    }

                    @Override
                    public void onFinish(File file, Progress progress) {
                        if (getActivity() != null) {
                            ((HomeActivity) getActivity()).closeDialog();
                        }
                        OkDownload.getInstance().removeTask(url);
                        try {
                            // The fragment context is passed to installApk. Any exception is
                            // caught and, if the fragment is still attached, shown as a short
                            // toast.
                            AppUpdateManager.getInstance().installApk(mContext);
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (getActivity() != null) {
                                Toast.makeText(getActivity(), "安装失败，请稍后重试", Toast.LENGTH_SHORT).show();
                            }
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
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id. The task, feedback and settings rows record an event-tracking
        // entry before launching their screen; the offline, Cordova debug and register rows do
        // not.
        switch (v.getId()) {
            case R.id.ly_offline_appcation://离线应用管理
                // Casts mContext to HomeActivity, so this row also needs that activity as host.
                OfflinePackageManagerActivity.launch((HomeActivity) mContext);
                break;

            case R.id.ly_task_manager://上传任务列表
                BaseRequestDataThreadPool.getInstance().writeEventTrackingFunc("上传任务列表");
                TaskManagerActivity.launch(getActivity());
                break;

            case R.id.ly_feedback://意见反馈
                BaseRequestDataThreadPool.getInstance().writeEventTrackingFunc("意见反馈");
                FeelBackActivity.launch(getActivity());
                break;

            case R.id.ly_system_setting://系统设置
                BaseRequestDataThreadPool.getInstance().writeEventTrackingFunc("系统设置");
                SystemSettingActivity.launch(getActivity());
                break;

            case R.id.ly_cordova_debug:
                CordovaWebActivity.launchCordovaWeb(getActivity(), "http://demo.example/appadmin/Cordova/index.html", "Cordova调试", false);
                break;
            case R.id.lay_register://调用注册
                // Opens registerUrl as read in initView; if it was empty, the launch receives an
                // empty string.
                CordovaWebActivity.launchCordovaWeb(getActivity(), registerUrl, "", false, "N");
                break;
            default:
                break;
        }
    }

    @Override
    protected int setLayout() {
        return R.layout.fg_me;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The callback may arrive off the main thread, so the visibility change is posted with
        // runOnUiThread. It returns early if the fragment has already detached.
        BaseRequestDataThreadPool.getInstance().refreshUploadTip((success, result) -> {
            if(getActivity() == null)return;
            getActivity().runOnUiThread(()->{
                if (success) {
                    tvTaskTip.setVisibility(View.VISIBLE);
                } else {
                    tvTaskTip.setVisibility(View.GONE);
                }
            });
        });

        if(UserBaseInfo.getInstance().getIsTipOfflinePackage()) {
            tvOfflineTip.setVisibility(View.VISIBLE);
        } else {
            tvOfflineTip.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
