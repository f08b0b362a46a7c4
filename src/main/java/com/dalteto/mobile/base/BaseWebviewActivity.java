/*
 * Base class for Cordova screens. onCreate registers the activity with ActivityStack, sets the
 * subclass layout, binds views, and then lets the subclass initialise itself. Loading, tip,
 * progress and permission dialogs all go through the single dialog field, which closeDialog and
 * onDestroy dismiss. mContext is set in onCreate and cleared in onDestroy, so the show methods may
 * only be called between those two.
 */
package com.dalteto.mobile.base;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;

import butterknife.ButterKnife;

import com.dalteto.mobile.util.ActivityStack;
import com.dalteto.mobile.widget.CommonDialog;
import com.dalteto.mobile.ydzj.shop.R;

import org.apache.cordova.CordovaActivity;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * BaseActivity
 */
public abstract class BaseWebviewActivity extends CordovaActivity{

    protected Activity mContext;
    CommonDialog dialog;
    public interface onProgressDialogListener{
        void onProgress(int precent);
        void showSpeend(long allSize);
    }
    protected abstract int setLayoutId();
    protected abstract void initViewAndData();

    /**
     * This is static, so one listener is shared by every instance and whichever was set last wins.
     */
    public static BaseWebviewActivity.onProgressDialogListener progressBarListener;
    public static void setOnProgressBarListener(onProgressDialogListener progressDialogListener) {
        progressBarListener = progressDialogListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.getInstance().addActivity(this);
        // Order matters: the layout must be set before ButterKnife binds views, and both the
        // bindings and mContext must exist before initViewAndData runs.
        setContentView(setLayoutId());
        ButterKnife.bind(this);
        //初始化上下文
        mContext = this;
        initViewAndData();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Only the dialog currently held in the field is dismissed.
        if (null != dialog && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
        mContext = null;
        super.onDestroy();
    }

    /**
     * 设置配置一致的Toolbar
     * @param toolbar
     */
    protected void setCommonBackToolBack(Toolbar toolbar,String title){
        // A null or empty title leaves the toolbar's existing title unchanged.
        if (!TextUtils.isEmpty(title))
            toolbar.setTitle(title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    public void showLoading(String message,boolean isCancel){
        if (!mContext.isFinishing()){
            // An earlier dialog still showing is dismissed before the dialog field is replaced;
            // the two tip dialogs below do the same.
            if (null != dialog && dialog.isShowing()) dialog.dismiss();
            dialog = new CommonDialog
                    .Builder(mContext)
                    .setTitle(mContext.getString(R.string.app_name))
                    .setMessage(message)
                    .setPositiveButton((DialogInterface.OnClickListener) null)
                    .setNegativeButton((DialogInterface.OnClickListener) null)
                    .setLayout(R.layout.dialog_loading)
                    .setCancelable(isCancel)
                    .createLoading();
            dialog.show();
        }
    }

    /**
     * 上传提示
     * @param message
     * @param onLeftClick
     *  1确定执行相关操作
     *  2撤销
     */
    public void showUploadTipDialog(String message,DialogInterface.OnClickListener onLeftClick){
        if (!mContext.isFinishing())
        {
            if (null != dialog && dialog.isShowing()) dialog.dismiss();
            dialog = new CommonDialog.Builder(mContext)
                    .setTitle(mContext.getString(R.string.app_name))
                    .setMessage(message)
                    .setPositiveButton(onLeftClick)
                    .setNegativeButton(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    })
                    .setLayout(R.layout.dialog_content_view)
                    .create();
            dialog.show();
        }
    }


    /**
     * 显示单个按钮的dialog提示
     */
    public void showOneBtnTipDialog(String message,DialogInterface.OnClickListener onLeftClick){
        if (!mContext.isFinishing())
        {
            if (null != dialog && dialog.isShowing()) dialog.dismiss();
            dialog = new CommonDialog.Builder(mContext)
                    .setTitle(mContext.getString(R.string.tip))
                    .setMessage(message)
                    .setPositiveButton(onLeftClick)
                    .setLayout(R.layout.dialog_content_view)
                    .create();
            dialog.show();
        }
    }

    public void showProgressDialog(int index,String message,boolean isCancel){
        // Like the other show methods, this one first dismisses the current dialog, and it also
        // drops it, so repeated progress updates leave one dialog on screen.
        if (null != dialog) {
            if(dialog.isShowing()){
                dialog.dismiss();
            }
            dialog = null;
        }
        if (!mContext.isFinishing()){
            dialog = new CommonDialog
                    .Builder(mContext)
                    .setMessage(message)
                    .setCancelable(isCancel)
                    .createProgress(index);
            dialog.show();
        }
    }

    public void closeDialog(){
        // Returns without dismissing anything while the activity is finishing.
        if(mContext.isFinishing())
            return;
        if (null != dialog && dialog.isShowing())
        {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * 检查权限
     */
    public boolean checkPermission(final String[] pers, final String tip, final int requestCode)
    {
        // Below API 23, permissions are granted at install time, so the method returns true
        // without checking.
        if (Build.VERSION.SDK_INT >= 23) {//6.0判断权限
            if (!EasyPermissions.hasPermissions(this, pers)) {
                // The first button dismisses and finishes every activity in ActivityStack; the
                // second dismisses and requests pers, passing tip and requestCode.
                dialog = new CommonDialog.Builder(mContext).createPermissionDialog(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        ActivityStack.getInstance().finishAllActivities();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        EasyPermissions.requestPermissions(BaseWebviewActivity.this, tip, requestCode, pers);
                    }
                });
                dialog.show();
                // false only means the dialog was shown; whether the permissions end up granted is
                // not known when this returns.
                return false;
            }
        }
        return true;
    }
}
