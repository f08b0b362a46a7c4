/*
 * Base class for the app's native screens. onCreate registers the activity with ActivityStack,
 * sets the subclass layout, binds views with ButterKnife, sets mContext and then lets the subclass
 * initialise itself in init. Loading, tip, choice and progress dialogs are all built with
 * CommonDialog and kept in one dialog field, which closeDialog and onDestroy dismiss; a progress
 * dialog receives its updates through the static progressBarListener. Subscriptions handed to
 * addSubscrebe are unsubscribed in onDestroy.
 */
package com.dalteto.mobile.base;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import butterknife.ButterKnife;

import com.dalteto.mobile.util.ActivityStack;
import com.dalteto.mobile.widget.CommonDialog;
import com.dalteto.mobile.ydzj.shop.R;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public abstract class BaseActivity extends AppCompatActivity {

    protected Activity mContext;
    private CommonDialog dialog;
    private CompositeSubscription compositeSubscription;

    public interface onProgressDialogListener {
        void onProgress(int precent);

        void showSpeend(long allSize);

        void showText(String text);
    }

    /**
     * Set by the progress dialog that CommonDialog built last; shared by every screen.
     */
    public static onProgressDialogListener progressBarListener;

    public static void setOnProgressBarListener(onProgressDialogListener progressDialogListener) {
        progressBarListener = progressDialogListener;
    }

    protected abstract int setLayout();

    protected abstract void init();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.getInstance().addActivity(this);
        setContentView(setLayout());
        ButterKnife.bind(this);
        mContext = this;
        init();
    }

    @Override
    protected void onDestroy() {
        if (null != dialog && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
        if (compositeSubscription != null) {
            compositeSubscription.unsubscribe();
        }
        ActivityStack.getInstance().removeActivity(this);
        super.onDestroy();
    }

    protected void addSubscrebe(Subscription subscription) {
        if (compositeSubscription == null) {
            compositeSubscription = new CompositeSubscription();
        }
        compositeSubscription.add(subscription);
    }

    /**
     * Colours the status bar and, with isDarkText, switches its icons and text to dark.
     */
    public void changeBarColor(int color, boolean isDarkText) {
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(color);
        }
        if (Build.VERSION.SDK_INT >= 23) {
            getWindow().getDecorView().setSystemUiVisibility(isDarkText ? View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : 0);
        }
    }

    public void showLoading(String message) {
        showLoading(message, true);
    }

    public void showLoading(String message, boolean isCancel) {
        closeDialog();
        if (!isFinishing()) {
            dialog = new CommonDialog.Builder(mContext)
                    .setMessage(message)
                    .setCancelable(isCancel)
                    .createLoading();
            dialog.show();
        }
    }

    /**
     * Replaces the current dialog (normally the loading one) with the error message.
     */
    public void showError(String message) {
        closeDialog();
        showOneChooseDialog(message, (dialogInterface, which) -> dialogInterface.dismiss());
    }

    public void showOneChooseDialog(String message, DialogInterface.OnClickListener listener) {
        showOneChooseDialog(getString(R.string.tip), message, listener);
    }

    public void showOneChooseDialog(String title, String message, DialogInterface.OnClickListener listener) {
        showOneChooseDialog(title, message, listener, true);
    }

    public void showOneChooseDialog(String title, String message, DialogInterface.OnClickListener listener, boolean isCancel) {
        if (!isFinishing()) {
            dialog = new CommonDialog.Builder(mContext)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(listener)
                    .setLayout(R.layout.dialog_content_view)
                    .setCancelable(isCancel)
                    .create();
            dialog.show();
        }
    }

    public void showDoubleChooseDialog(String message, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
        showDoubleChooseDialog(getString(R.string.tip), message, positiveListener, negativeListener);
    }

    public void showDoubleChooseDialog(String title, String message, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
        if (!isFinishing()) {
            dialog = new CommonDialog.Builder(mContext)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(positiveListener)
                    .setNegativeButton(negativeListener)
                    .setLayout(R.layout.dialog_content_view)
                    .create();
            dialog.show();
        }
    }

    /**
     * Two buttons, one action: the positive button runs listener, the negative one only closes.
     */
    public void showDoubleButOneDialog(String message, DialogInterface.OnClickListener listener) {
        showDoubleChooseDialog(message, listener, (dialogInterface, which) -> dialogInterface.dismiss());
    }

    /**
     * Upload tip: the positive button runs listener, the negative one only closes.
     */
    public void showUploadTipDialog(String message, DialogInterface.OnClickListener listener) {
        showDoubleChooseDialog(getString(R.string.app_name), message, listener, (dialogInterface, which) -> dialogInterface.dismiss());
    }

    /**
     * Shows a progress bar from 0 to max in place of the current dialog; callers then push progress,
     * speed and text through progressBarListener.
     */
    public void showProgressDialog(int max, String message, boolean isCancel) {
        closeDialog();
        if (!isFinishing()) {
            dialog = new CommonDialog.Builder(mContext)
                    .setMessage(message)
                    .setCancelable(isCancel)
                    .createProgress(max);
            dialog.show();
        }
    }

    public void closeDialog() {
        if (null != dialog && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
