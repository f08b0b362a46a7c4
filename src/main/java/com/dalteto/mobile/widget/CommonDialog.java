/*
 * The app's one dialog type. Builder collects title, message, button listeners, a content layout
 * and cancelability, then a create method builds the dialog: create() shows title, message and
 * the buttons that have listeners in the layout given with setLayout; createLoading() a spinning
 * loading image; createProgress() a progress bar fed through BaseActivity's progress listener;
 * createPermissionDialog() and setButtons() two-button dialogs whose buttons run the given view
 * listeners (the callers dismiss). A button with a DialogInterface listener dismisses the dialog
 * before calling it.
 */
package com.dalteto.mobile.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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

import com.dalteto.mobile.activity.center.PrivacyActivity;
import com.dalteto.mobile.ydzj.shop.R;
import com.dalteto.mobile.base.BaseActivity;
import com.dalteto.mobile.base.BaseApplication;

/**
 * 统一对话框
 *
 */
public class CommonDialog extends Dialog {

    /**
     * The builders pass R.style.Dialog for every dialog except the loading one, which uses
     * ShowloadDialogStyle.
     */
    public CommonDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    /**
     * Setters only store values and return the builder for chaining. Nothing is inflated until a
     * create or build method runs, except setLayout, which inflates at once. Because create() and
     * buildPositiveDialogNoDismiss() attach that same view instance, and an Android view can have
     * only one parent, a builder set up with setLayout should build one such dialog.
     */
    public static class Builder {

        private String message;
        /**
         * An empty title is replaced by the app_name string in every dialog that shows a title.
         */
        private String title = "";
        private String positiveText;
        private String negativeText;
        /**
         * By default the back key can cancel a dialog but a touch outside cannot.
         * createButtonsDialog ignores both flags.
         */
        private boolean cancelable = true;
        private boolean canceledOnTouchOutside;
        /**
         * These are DialogInterface listeners. A null one hides its button, and the divider with
         * it, in create(), buildLogoutDialog() and buildPositiveDialogNoDismiss().
         */
        private OnClickListener positiveListener;
        private OnClickListener negativeListener;
        /**
         * Used for the dialog window, the app_name and label strings, the progress size formatting
         * and every inflation except the fixed layouts of the build methods.
         */
        private Context context;
        /**
         * Inflated once by setLayout and then attached by create() or
         * buildPositiveDialogNoDismiss(). Its layout must contain the title, message, both button
         * and divider ids.
         */
        private View contentView;
        private int contentLayoutRes;
        /**
         * Read only by buildLogoutDialog. When it is null, that dialog's checkbox is hidden.
         */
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

        public Builder setLayout(int resource) {
            this.contentLayoutRes = resource;
            // Inflating with a null root drops the layout root's own layout params; addContentView
            // later supplies full width and wrapped height. Resource 0 clears the stored view.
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
        public CommonDialog create() {
            LayoutInflater inflater = (LayoutInflater) BaseApplication.getInstance().getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final CommonDialog dialog = new CommonDialog(context, R.style.Dialog);
            // The caller picks the layout through setLayout, so with no layout set there is no
            // view to attach.
            View view = contentView;
            // Both flags are applied before the dialog is returned, so they are in force from the
            // first show().
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            dialog.setCancelable(cancelable);

            // Content spans the window width and takes only the height its children need.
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
            // A click dismisses first and then passes the dialog and BUTTON_POSITIVE, so the
            // listener receives an already dismissed dialog and need not close it.
            if (positiveListener != null)
                positiveButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        positiveListener.onClick(dialog, BUTTON_POSITIVE);
                    }
                });
            else {
                // If either button is missing the divider between the two is hidden, so a single
                // button stands alone.
                line.setVisibility(View.GONE);
                positiveButton.setVisibility(View.GONE);
            }
            if (negativeListener != null)
                negativeButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // Same order as the positive button: dismiss, then report BUTTON_NEGATIVE
                        // with the dialog.
                        negativeListener.onClick(dialog, BUTTON_NEGATIVE);
                    }
                });
            else {
                line.setVisibility(View.GONE);
                negativeButton.setVisibility(View.GONE);
            }
            // Returned without being shown; the caller calls show().
            return dialog;
        }

        /**
         * 退出确认dialog
         */
        public CommonDialog buildLogoutDialog() {
            LayoutInflater inflater = (LayoutInflater) BaseApplication.getInstance().getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final CommonDialog dialog = new CommonDialog(context, R.style.Dialog);
            // Inflates its own fixed layout, so a layout set with setLayout has no effect here.
            View view = inflater.inflate(R.layout.dialog_logout_tip, null);
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            dialog.setCancelable(cancelable);
            dialog.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            ((TextView) view.findViewById(R.id.tv_dialog_title)).setText(TextUtils.isEmpty(title) ? context.getString(R.string.app_name) : title);
            TextView msgText = (TextView) view.findViewById(R.id.tv_dialog_centent);
            msgText.setText(message);

            TextView positiveButton = (TextView) view.findViewById(R.id.btn_dialog_positive);
            TextView negativeButton = (TextView) view.findViewById(R.id.btn_dialog_negative);
            // The checkbox sits in the fixed logout layout and is read by no code here; only its
            // change listener sees its state.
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
            // The checkbox appears only when a checked listener was given, and each change of its
            // state goes straight to that listener.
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

        /**
         * Like create(), with the same setLayout requirement, except the buttons never dismiss. A
         * listener gets the dialog and must call dismiss() itself when it wants it closed.
         */
        public CommonDialog buildPositiveDialogNoDismiss() {
            LayoutInflater inflater = (LayoutInflater) BaseApplication.getInstance().getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final CommonDialog dialog = new CommonDialog(context, R.style.Dialog);
            View layout = contentView;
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
                        // No dismiss here, so the dialog stays open after the click unless the
                        // listener closes it.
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

        public CommonDialog createLoading() {
            LayoutInflater inflater = (LayoutInflater) BaseApplication.getInstance().getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The loading style gives a different window look from the other dialogs; the layout
            // is fixed and ignores setLayout and title.
            final CommonDialog dialog = new CommonDialog(context, R.style.ShowloadDialogStyle);
            View layout = inflater.inflate(R.layout.dialog_loading, null);
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            dialog.setCancelable(cancelable);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            TextView msgText = ((TextView) layout.findViewById(R.id.tv_loadingmsg));
            // A null or empty message hides the text line, so only the spinning image shows.
            if (TextUtils.isEmpty(message)) {
                msgText.setVisibility(View.GONE);
            } else {
                msgText.setText(message);
                msgText.setVisibility(View.VISIBLE);
            }
            // The rotation starts as soon as the dialog is built, before show() is called, and it
            // runs on the image inside this dialog's layout.
            Animation operatingAnim = AnimationUtils.loadAnimation(context, R.anim.anim_progressloading);
            ImageView loadingImageView;
            loadingImageView = (ImageView) layout.findViewById(R.id.loadingImageView);
            loadingImageView.startAnimation(operatingAnim);
            return dialog;
        }

        /**
         * max is the upper bound of the bar, and the values passed to onProgress use the same
         * units; with max 100, onProgress(40) fills 40 percent.
         */
        public CommonDialog createProgress(int max) {
            LayoutInflater inflater = (LayoutInflater) BaseApplication.getInstance().getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final CommonDialog dialog = new CommonDialog(context, R.style.Dialog);
            View layout = inflater.inflate(R.layout.dialog_progress_tip, null);
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            dialog.setCancelable(cancelable);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            TextView msgText = (TextView) layout.findViewById(R.id.tv_dialog_progress_msg);
            msgText.setText(this.message);
            final ProgressBar progressBar = (ProgressBar) layout.findViewById(R.id.progress_dialog_tip);
            final TextView speendText = (TextView) layout.findViewById(R.id.tv_dialog_progress_speed);
            progressBar.setMax(max);
            // The bar and the status text change only through calls on this listener, which is
            // handed to a static setter on BaseActivity. The listener keeps references to this
            // dialog's views, so whoever reports progress updates this dialog.
            BaseActivity.setOnProgressBarListener(new BaseActivity.onProgressDialogListener() {
                @Override
                public void onProgress(int process) {
                    progressBar.setProgress(process);
                }

                @Override
                public void showSpeend(long speend) {
                    // The value is treated as bytes per second; formatFileSize turns it into a
                    // readable size, which is shown after the current-rate label with /s appended.
                    String result = Formatter.formatFileSize(context, speend);
                    speendText.setText("当前速率: " + String.format("%s/s", result));
                }

                @Override
                public void showText(String msg) {
                    // Null or empty text is ignored, so the last speed or message stays on screen.
                    if (!TextUtils.isEmpty(msg)) {
                        speendText.setText(msg);
                    }
                }
            });
            return dialog;
        }

        /**
         * Same as createProgress with its own layout, plus one button whose click goes straight to
         * clickListener. The button does not dismiss the dialog on its own.
         */
        public CommonDialog buildPackageProgressDialog(int max, View.OnClickListener clickListener) {
            LayoutInflater inflater = (LayoutInflater) BaseApplication.getInstance().getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final CommonDialog dialog = new CommonDialog(context, R.style.Dialog);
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
            // Registers a listener of the same kind as createProgress does, so progress reports
            // reach this dialog's bar and status text.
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

        /**
         * Asks for the permissions the app needs: exitListener on the left button, grantListener on
         * the right one.
         */
        public CommonDialog createPermissionDialog(View.OnClickListener exitListener, View.OnClickListener grantListener) {
            // Uses the permission layout. A tap on either button runs only the given listener and
            // leaves the dialog open.
            return createButtonsDialog(R.layout.dialog_permission, exitListener, grantListener);
        }

        /**
         * Privacy-policy consent: refuseListener on the left button, agreeListener on the right one;
         * the policy text opens PrivacyActivity.
         */
        public CommonDialog setButtons(View.OnClickListener refuseListener, View.OnClickListener agreeListener) {
            CommonDialog dialog = createButtonsDialog(R.layout.dialog_privacy, refuseListener, agreeListener);
            // Found through the dialog, which searches the content attached by
            // createButtonsDialog. A tap opens the privacy policy screen from the builder's
            // context and leaves the consent dialog open behind it.
            dialog.findViewById(R.id.tv_dialog_privacy).setOnClickListener(v -> context.startActivity(new Intent(context, PrivacyActivity.class)));
            return dialog;
        }

        /**
         * Shared by the two consent dialogs. Plain view listeners are attached directly to the
         * negative and positive ids, so neither tap dismisses and the caller decides.
         */
        private CommonDialog createButtonsDialog(int layoutRes, View.OnClickListener leftListener, View.OnClickListener rightListener) {
            CommonDialog dialog = new CommonDialog(context, R.style.Dialog);
            View layout = LayoutInflater.from(context).inflate(layoutRes, null);
            // Always not cancelable, whatever setCancelable stored, so the back key cannot close
            // it and the user has to answer with a button.
            dialog.setCancelable(false);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            layout.findViewById(R.id.btn_dialog_negative).setOnClickListener(leftListener);
            layout.findViewById(R.id.btn_dialog_positive).setOnClickListener(rightListener);
            return dialog;
        }
    }
}
