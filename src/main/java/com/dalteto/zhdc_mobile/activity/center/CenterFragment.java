/*
 * Builds the personal center screen from the singleton user info: version, company, display name,
 * saved avatar image and an optional register entry. Tapping a row opens another screen. initView
 * fills this content once, while onResume refreshes the upload-task badge asynchronously and sets
 * the offline-package badge from user info each time the fragment returns. onClick dispatches on
 * view id and logs an event tracking label before three of the launches. registerUrl is read in
 * initView and used later by the register row.
 */
package com.dalteto.zhdc_mobile.activity.center;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.dalteto.mobile.ydzj.shop.R;
import com.dalteto.zhdc_mobile.activity.CordovaWebActivity;
import com.dalteto.zhdc_mobile.activity.main.HomeActivity;
import com.dalteto.zhdc_mobile.activity.offlinepackage.OfflinePackageManagerActivity;
import com.dalteto.zhdc_mobile.base.BaseFragment;
import com.dalteto.zhdc_mobile.base.UserBaseInfo;
import com.dalteto.zhdc_mobile.service.BaseRequestDataThreadPool;
import com.dalteto.zhdc_mobile.util.FileUtils;

public class CenterFragment extends BaseFragment implements View.OnClickListener {


    @BindView(R.id.tv_me_task_tip)
    TextView tvTaskTip;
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

    private String strHeaderPath;
    private String strTempPath;

    /**
     * Stays empty until initView reads it; the register row's click passes whatever value was
     * stored last.
     */
    private String registerUrl = "";

    @Override
    protected void initView(View view) {
        tvSystemVersion.setText(UserBaseInfo.getInstance().getVersion());
        lyOffline.setOnClickListener(this);
        lyTaskManager.setOnClickListener(this);
        lyFeedBack.setOnClickListener(this);
        lySystemSetting.setOnClickListener(this);
        lyCordovaDebug.setOnClickListener(this);
        layRegister.setOnClickListener(this);
        // TextUtils.isEmpty is true for both null and a zero-length name, and in either case the
        // company label is hidden rather than left blank.
        if(TextUtils.isEmpty(UserBaseInfo.getInstance().getCompanyName())){
            tvCompany.setVisibility(View.GONE);
        }
        else{
            tvCompany.setVisibility(View.VISIBLE);
            tvCompany.setText(UserBaseInfo.getInstance().getCompanyName());
        }
        ivUserHeader = (ImageView) view.findViewById(R.id.iv_user_header);
        // The avatar path is the app directory plus the user name plus a fixed suffix; for user
        // "abc" it is the directory followed by "abcUserHeader.jpg". When that file is missing,
        // the layout's default image stays.
        strHeaderPath = FileUtils.getDirPath() + UserBaseInfo.getInstance().getUserName() + "UserHeader.jpg";
        if (FileUtils.isFileExist(strHeaderPath)) {
            ivUserHeader.setImageDrawable(Drawable.createFromPath(strHeaderPath));
        }
        TextView tvName = (TextView) view.findViewById(R.id.tv_center_name);
        // With no display name, only a log line is written; the token's value never goes into it,
        // just a mask marker when a token exists.
        if (TextUtils.isEmpty(UserBaseInfo.getInstance().getDisplayName())) {
            BaseRequestDataThreadPool.getInstance().writeLog("用户Token:" + (TextUtils.isEmpty(UserBaseInfo.getInstance().getToken()) ? "" : "***"));
        }
        tvName.setText(UserBaseInfo.getInstance().getDisplayName());

        registerUrl = UserBaseInfo.getInstance().getRegisterUrl();
        // The separator line follows the register row's visibility, so no divider is left behind
        // when the row is gone.
        if(!TextUtils.isEmpty(registerUrl)){
            layRegister.setVisibility(View.VISIBLE);
            v_line.setVisibility(View.VISIBLE);
        }
        else{
            layRegister.setVisibility(View.GONE);
            v_line.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    protected int setLayout() {
        return R.layout.fg_me;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ly_offline_appcation:
                // Casts the host context to HomeActivity, so this row works only while the
                // fragment sits in that activity; any other host throws ClassCastException.
                OfflinePackageManagerActivity.launch((HomeActivity) mContext);
                break;
            case R.id.ly_task_manager:
                BaseRequestDataThreadPool.getInstance().writeEventTrackingFunc("上传任务列表");
                TaskManagerActivity.launch(getActivity());
                break;
            case R.id.ly_feedback:
                BaseRequestDataThreadPool.getInstance().writeEventTrackingFunc("意见反馈");
                FeelBackActivity.launch(getActivity());
                break;
            case R.id.ly_system_setting:
                BaseRequestDataThreadPool.getInstance().writeEventTrackingFunc("系统设置");
                SystemSettingActivity.launch(getActivity());
                break;
            case R.id.ly_cordova_debug:
                CordovaWebActivity.launchCordovaWeb(getActivity(), "http://demo.example/appadmin/Cordova/index.html", "Cordova调试", false);
                break;
            case R.id.lay_register:
                // Opens the register URL stored in initView with an empty title.
                CordovaWebActivity.launchCordovaWeb(getActivity(), registerUrl, "", false,"N");
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        //上传任务提示
        BaseRequestDataThreadPool.getInstance().refreshUploadTip((isShow, error) -> {
            if (getActivity() == null) {
                return;
            }
            getActivity().runOnUiThread(() -> {
                if (isShow) {
                    tvTaskTip.setVisibility(View.VISIBLE);
                }
                else {
                    tvTaskTip.setVisibility(View.GONE);
                }
            });
        });
        //离线包提示
        if (UserBaseInfo.getInstance().getIsTipOfflinePackage()) {
            tvOfflineTip.setVisibility(View.VISIBLE);
        }
        else {
            tvOfflineTip.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
