/*
 * A settings screen with one switch that allows or blocks either downloads or uploads over the
 * mobile network. The mode comes from the IS_DOWNLOAD_TYPE extra that launch puts on the Intent,
 * and init falls back to download mode when the extra is absent. init reads the mode first, then
 * sets the toolbar and description texts and loads the stored flag from UserBaseInfo into the
 * switch. Every later switch change writes back to the UserBaseInfo preference that matches the
 * same mode.
 */
package com.dalteto.mobile.activity.offlinepackage;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.dalteto.mobile.ydzj.shop.R;
import com.dalteto.mobile.base.BaseActivity;
import com.dalteto.mobile.base.UserBaseInfo;
import com.dalteto.mobile.util.ActivityStack;
import com.sevenheaven.iosswitch.ShSwitchView;

/**
 * <p>
 * 类说明：上传/下载网络设置页面
 */

public class NetworkSetActivity extends BaseActivity implements ShSwitchView.OnSwitchStateChangeListener{

    /**
     * Assigned by NetworkSetActivity_ViewBinding from the view with id sbtn_download_set.
     */
    @BindView(R.id.sbtn_download_set) ShSwitchView sbtnNetwork;

    /**
     * True edits the mobile-network download flag and false edits the upload flag; it is fixed
     * once init has run.
     */
    private boolean isDownloadSet;
    public static final String TAG = "DOWNLOAD_SET_FRAGMENT";
    /**
     * Intent extra key shared by launch and init.
     */
    public static final String IS_DOWNLOAD_TYPE = "IS_DOWNLOAD_TYPE";

    public static void launch(Activity activity, boolean isDownload) {
        Intent intent = new Intent(activity, NetworkSetActivity.class);
        intent.putExtra(IS_DOWNLOAD_TYPE, isDownload);
        activity.startActivity(intent);
    }

    @Override
    protected int setLayout() {
        return R.layout.ac_download_set;
    }

    @Override
    protected void init() {
        // Read before initToolbar and initSwitchButtonState, because both branch on it; a missing
        // extra means download mode.
        isDownloadSet = getIntent().getBooleanExtra(IS_DOWNLOAD_TYPE,true);
        initToolbar();
        initSwitchButtonState();
    }

    /**
     * Loads the stored flag for the current mode into the switch and makes this activity its
     * listener.
     */
    private void initSwitchButtonState(){
        boolean isOn;
        if (isDownloadSet){
            isOn =
                    UserBaseInfo.getInstance().getDownloadNetworkForMobile();
        }else{
            isOn =UserBaseInfo.getInstance().getUploadNetworkForMobile();
        }
        sbtnNetwork.setOnSwitchStateChangeListener(NetworkSetActivity.this);
        sbtnNetwork.setOn(isOn);
    }

    private void initToolbar(){
        TextView titile = (TextView) findViewById(R.id.tv_toolbar_titile);
        TextView networkSet = (TextView) findViewById(R.id.tv_network_set);
        if (isDownloadSet){
            titile.setText(mContext.getString(R.string.setting_download_setting));
            networkSet.setText(mContext.getString(R.string.user_network_is_mobile_download));
        }else{
            titile.setText(getString(R.string.setting_upload_setting));
            networkSet.setText(mContext.getString(R.string.user_network_is_mobile_upload));
        }

        ImageView backcancel = (ImageView) findViewById(R.id.iv_toolbar_back);
        backcancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the screen through ActivityStack instead of calling finish directly.
                ActivityStack.getInstance().finishActivity(NetworkSetActivity.class);
            }
        });
    }

    @Override
    public void onSwitchStateChange(boolean isOn) {
        if (isOn){
            if (isDownloadSet){
                UserBaseInfo.getInstance().putDownloadNetworkForMobile(true);
            }else{
                UserBaseInfo.getInstance().putUploadNetworkForMobile(true);
            }
        }else{
            if (isDownloadSet){
                UserBaseInfo.getInstance().putDownloadNetworkForMobile(false);
            }else{
                UserBaseInfo.getInstance().putUploadNetworkForMobile(false);
            }
        }
    }
}
