package com.dalteto.zhdc_mobile.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalteto.mobile.ydzj.shop.R;
import com.dalteto.zhdc_mobile.base.BaseActivity;
import com.dalteto.zhdc_mobile.base.BaseApplication;

/**
 * 统一对话框
 *
 */
public class MessageDialog extends Dialog {

    public MessageDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {

        private String message;
        private String title = "";
        private String positiveText;
        private String negativeText;
        private boolean cancelable = true;
        private boolean canceledOnTouchOutside;
        private OnClickListener positiveListener;
        private OnClickListener negativeListener;
        private Context context;
        private View contentView;
        private int contentLayoutRes;
        private CompoundButton.OnCheckedChangeListener checkedListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setContentLayout(int resource) {
            this.contentLayoutRes = resource;
            contentView = (resource == 0) ? null : LayoutInflater.from(context).inflate(resource, null);
            return this;
        }

        public Builder setPositiveButton(DialogInterface.OnClickListener listener) {
            this.positiveListener = listener;
            return this;
        }

        public Builder setCheckedListener(CompoundButton.OnCheckedChangeListener checkedListener) {
            this.checkedListener = checkedListener;
            return this;
        }

        public Builder setNegativeButton(DialogInterface.OnClickListener listener) {
            this.negativeListener = listener;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * 有确定和取消按钮
         */
        public MessageDialog buildPositiveDialog() {
            LayoutInflater inflater = (LayoutInflater) BaseApplication.getInstance().getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final MessageDialog dialog = new MessageDialog(context, R.style.Dialog);
            View view = inflater.inflate(R.layout.dialog_positive_tip, null);
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            dialog.setCancelable(cancelable);

            dialog.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            ((TextView) view.findViewById(R.id.tv_dialog_title)).setText(TextUtils.isEmpty(title) ? context.getString(R.string.app_name) : title);
            TextView msgText = (TextView) view.findViewById(R.id.tv_dialog_centent);
            msgText.setText(message);
            TextView positiveButton = (TextView) view.findViewById(R.id.btn_dialog_positive);
            TextView negativeButton = (TextView) view.findViewById(R.id.btn_dialog_negative);
            View line = view.findViewById(R.id.base_dialog_line);

            if (!TextUtils.isEmpty(positiveText))
                positiveButton.setText(positiveText);
            if (!TextUtils.isEmpty(negativeText))
                positiveButton.setText(negativeText);
            if (positiveListener != null)
                positiveButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        positiveListener.onClick(dialog, BUTTON_POSITIVE);
                    }
                });
            else {
                line.setVisibility(View.GONE);
                positiveButton.setVisibility(View.GONE);
            }
            if (negativeListener != null)
                negativeButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        negativeListener.onClick(dialog, BUTTON_NEGATIVE);
                    }
                });
            else {
                line.setVisibility(View.GONE);
                negativeButton.setVisibility(View.GONE);
            }
            return dialog;
        }

        /**
         * 退出确认dialog
         */
        public MessageDialog buildLogoutDialog() {
            LayoutInflater inflater = (LayoutInflater) BaseApplication.getInstance().getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final MessageDialog dialog = new MessageDialog(context, R.style.Dialog);
            View view = inflater.inflate(R.layout.dialog_logout_tip, null);
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            dialog.setCancelable(cancelable);
            dialog.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            ((TextView) view.findViewById(R.id.tv_dialog_title)).setText(TextUtils.isEmpty(title) ? context.getString(R.string.app_name) : title);
            TextView msgText = (TextView) view.findViewById(R.id.tv_dialog_centent);
            msgText.setText(message);

            TextView positiveButton = (TextView) view.findViewById(R.id.btn_dialog_positive);
            TextView negativeButton = (TextView) view.findViewById(R.id.btn_dialog_negative);
            CheckBox checkBox = (CheckBox) view.findViewById(R.id.cb_select);
            View line = view.findViewById(R.id.base_dialog_line);

            if (!TextUtils.isEmpty(positiveText))
                positiveButton.setText(positiveText);
            if (!TextUtils.isEmpty(negativeText))
                positiveButton.setText(negativeText);
            if (positiveListener != null)
                positiveButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        positiveListener.onClick(dialog, BUTTON_POSITIVE);
                    }
                });
            else {
                line.setVisibility(View.GONE);
                positiveButton.setVisibility(View.GONE);
            }
            if (checkedListener != null) {
                checkBox.setOnCheckedChangeListener(checkedListener);
            } else {
                checkBox.setVisibility(View.GONE);
            }
            if (negativeListener != null)
                negativeButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        negativeListener.onClick(dialog, BUTTON_NEGATIVE);
                    }
                });
            else {
                line.setVisibility(View.GONE);
                negativeButton.setVisibility(View.GONE);
            }
            return dialog;
        }

        public MessageDialog buildPositiveDialogNoDismiss() {
            LayoutInflater inflater = (LayoutInflater) BaseApplication.getInstance().getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final MessageDialog dialog = new MessageDialog(context, R.style.Dialog);
            View layout = inflater.inflate(R.layout.dialog_positive_tip, null);
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            dialog.setCancelable(cancelable);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            ((TextView) layout.findViewById(R.id.tv_dialog_title))
                    .setText(TextUtils.isEmpty(title) ? context.getString(R.string.app_name) : title);
            TextView msgText = ((TextView) layout.findViewById(R.id.tv_dialog_centent));
            msgText.setText(message);
            TextView positiveButton = (TextView) layout.findViewById(R.id.btn_dialog_positive);
            TextView negativeButton = (TextView) layout.findViewById(R.id.btn_dialog_negative);
            View line = layout.findViewById(R.id.base_dialog_line);

            if (!TextUtils.isEmpty(positiveText))
                positiveButton.setText(positiveText);
            if (!TextUtils.isEmpty(negativeText))
                positiveButton.setText(negativeText);
            if (positiveListener != null)
                positiveButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        positiveListener.onClick(dialog, BUTTON_POSITIVE);
                    }
                });
            else {
                line.setVisibility(View.GONE);
                positiveButton.setVisibility(View.GONE);
            }
            if (negativeListener != null)
                negativeButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        negativeListener.onClick(dialog, BUTTON_NEGATIVE);
                    }
                });

            else {
                line.setVisibility(View.GONE);
                negativeButton.setVisibility(View.GONE);
            }
            return dialog;
        }

        public MessageDialog buildLoadingDialog() {
            LayoutInflater inflater = (LayoutInflater) BaseApplication.getInstance().getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final MessageDialog dialog = new MessageDialog(context, R.style.ShowloadDialogStyle);
            View layout = inflater.inflate(R.layout.dialog_loading, null);
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            TextView msgText = ((TextView) layout.findViewById(R.id.tv_loadingmsg));
            if (TextUtils.isEmpty(message)) {
                msgText.setVisibility(View.GONE);
            } else {
                msgText.setText(message);
                msgText.setVisibility(View.VISIBLE);
            }
            Animation operatingAnim = AnimationUtils.loadAnimation(context, R.anim.anim_progressloading);
            ImageView loadingImageView;
            loadingImageView = (ImageView) layout.findViewById(R.id.loadingImageView);
            loadingImageView.startAnimation(operatingAnim);
            return dialog;
        }

        public MessageDialog buildProgressDialog(int max) {
            LayoutInflater inflater = (LayoutInflater) BaseApplication.getInstance().getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final MessageDialog dialog = new MessageDialog(context, R.style.Dialog);
            View layout = inflater.inflate(R.layout.dialog_progress_tip, null);
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            dialog.setCancelable(cancelable);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            TextView msgText = (TextView) layout.findViewById(R.id.tv_dialog_progress_msg);
            msgText.setText(this.message);
            final ProgressBar progressBar = (ProgressBar) layout.findViewById(R.id.progress_dialog_tip);
            final TextView speendText = (TextView) layout.findViewById(R.id.tv_dialog_progress_speed);
            progressBar.setMax(max);
            BaseActivity.setOnProgressBarListener(new BaseActivity.onProgressDialogListener() {
                @Override
                public void onProgress(int process) {
                    progressBar.setProgress(process);
                }

                @Override
                public void showSpeend(long speend) {
                    String result = Formatter.formatFileSize(context, speend);
                    speendText.setText("当前速率: " + String.format("%s/s", result));
                }

                @Override
                public void showText(String msg) {
                    if (!TextUtils.isEmpty(msg)) {
                        speendText.setText(msg);
                    }
                }
            });
            return dialog;
        }

        public MessageDialog buildPackageProgressDialog(int max, View.OnClickListener clickListener) {
            LayoutInflater inflater = (LayoutInflater) BaseApplication.getInstance().getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final MessageDialog dialog = new MessageDialog(context, R.style.Dialog);
            View layout = inflater.inflate(R.layout.dialog_progress_package, null);
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            dialog.setCancelable(cancelable);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            TextView msgText = (TextView) layout.findViewById(R.id.tv_dialog_progress_msg);
            msgText.setText(this.message);
            final ProgressBar progressBar = (ProgressBar) layout.findViewById(R.id.progress_dialog_tip);
            final TextView speendText = (TextView) layout.findViewById(R.id.tv_dialog_progress_speed);
            Button btnProgress = (Button) layout.findViewById(R.id.btn_progress_dialog);
            btnProgress.setOnClickListener(clickListener);
            progressBar.setMax(max);
            BaseActivity.setOnProgressBarListener(new BaseActivity.onProgressDialogListener() {
                @Override
                public void onProgress(int process) {
                    progressBar.setProgress(process);
                }

                @Override
                public void showSpeend(long speend) {
                    String result = Formatter.formatFileSize(context, speend);
                    speendText.setText("当前速率: " + String.format("%s/s", result));
                }

                @Override
                public void showText(String msg) {
                    if (!TextUtils.isEmpty(msg)) {
                        speendText.setText(msg);
                    }
                }
            });
            return dialog;
        }


    }
}
