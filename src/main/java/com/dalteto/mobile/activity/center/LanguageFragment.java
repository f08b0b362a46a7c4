/*
 * Switches the app language between Chinese and English. initView checks the radio button for the
 * saved language, and picking the other option logs a tracking event and asks for confirmation
 * through the hosting SettingActivity. Confirming saves the new language and logs out, removing
 * stored session preferences on success. It then closes every activity and opens login on the UI
 * thread. Declining re-checks the previous option.
 */
package com.dalteto.mobile.activity.center;

import android.content.DialogInterface;
import android.support.annotation.IdRes;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.BindView;

import com.dalteto.mobile.activity.main.LoginActivity;
import com.dalteto.mobile.base.BaseApplication;
import com.dalteto.mobile.base.BaseFragment;
import com.dalteto.mobile.base.UserBaseInfo;
import com.dalteto.mobile.util.ActivityStack;
import com.dalteto.mobile.util.SpUtils;
import com.dalteto.mobile.service.BaseRequestDataThreadPool;
import com.dalteto.mobile.ydzj.shop.R;

public class LanguageFragment extends BaseFragment implements RadioGroup.OnCheckedChangeListener {
    @BindView(R.id.radiogroup_language)
    RadioGroup rgLanguage;
    /**
     * Snapshot of the saved language taken in initView; it guards onCheckedChanged so that only a
     * real change opens the dialog.
     */
    private boolean isEnglish;

    public static LanguageFragment getInstance() {
        return new LanguageFragment();
    }

    @Override
    protected void initView(View view) {
        // The listener is attached before the initial check below, so that check fires
        // onCheckedChanged and the isEnglish guards turn it into a no-op. For example, with
        // English saved, checking child 2 reaches the English case, where !isEnglish is false.
        rgLanguage.setOnCheckedChangeListener(this);

        isEnglish = UserBaseInfo.getInstance().getLanguage();
        if (isEnglish) {
            // English is child 2 and Chinese child 0 of the group, so these indexes must stay in
            // step with the layout's child order.
            RadioButton radioButton = (RadioButton) rgLanguage.getChildAt(2);
            radioButton.setChecked(true);
        } else {
            RadioButton radioButton = (RadioButton) rgLanguage.getChildAt(0);
            radioButton.setChecked(true);
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    protected int setLayout() {
        return R.layout.fg_language_setting;
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, @IdRes int i) {
        switch (i) {
            case R.id.rbtn_language_cn:
                if (isEnglish) {
                    // Requires the host to be SettingActivity. The dialog call passes a message,
                    // then a listener that applies the change, then one that cancels it.
                    BaseRequestDataThreadPool.getInstance().writeEventTrackingFunc("设置语言中文");
                    ((SettingActivity) getContext()).showDoubleChooseDialog(getContext().getResources().getString(R.string.tip_change_language), (dialogInterface, i1) -> {
                        UserBaseInfo.getInstance().saveLanguage(false);

                        // The callback moves to the UI thread below before touching activities;
                        // the null check stops it once the fragment no longer has an activity.
                        BaseRequestDataThreadPool.getInstance().logoutFunc((success, result) -> {
                            if (getActivity() == null) return;

                            // Stored session keys are removed only when logout succeeds, yet the
                            // app returns to login either way.
                            if (success) {
                                SpUtils.remove(BaseApplication.getInstance().getContext(), "ifca_token");
                                SpUtils.remove(BaseApplication.getInstance().getContext(), "user_name");
                                SpUtils.remove(BaseApplication.getInstance().getContext(), "displaname");
                                SpUtils.remove(BaseApplication.getInstance().getContext(), "app_id");
                                SpUtils.remove(BaseApplication.getInstance().getContext(), "api_key");
                                SpUtils.remove(BaseApplication.getInstance().getContext(), "company_name");
                            }

                            getActivity().runOnUiThread(() -> {
                                // Every tracked activity is finished before login starts, leaving
                                // login as the only screen opened afterwards.
                                ActivityStack.getInstance().finishAllActivities();
                                LoginActivity.launch(getActivity());
                            });
                        });
                    }, (dialogInterface, i12) -> {
                        // Declining puts the check back on English. The English case then ignores
                        // the resulting callback because isEnglish is still true.
                        dialogInterface.dismiss();

                        // language stays English: restore the English option
                        RadioButton radioButton = (RadioButton) rgLanguage.getChildAt(2);
                        radioButton.setChecked(true);
                    });
                }

                break;
            case R.id.rbtn_language_en:
                // Mirrors the Chinese case, saving English instead and removing its own list of
                // keys on success.
                if (!isEnglish) {
                    BaseRequestDataThreadPool.getInstance().writeEventTrackingFunc("设置语言英文");
                    ((SettingActivity) getContext()).showDoubleChooseDialog(getContext().getResources().getString(R.string.tip_change_language), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            UserBaseInfo.getInstance().saveLanguage(true);

                            BaseRequestDataThreadPool.getInstance().logoutFunc((success, result) -> {
                                if (getActivity() == null) return;

                                if (success) {
                                    SpUtils.remove(BaseApplication.getInstance().getContext(), "ifca_token");
                                    SpUtils.remove(BaseApplication.getInstance().getContext(), "token_expirydate");
                                    SpUtils.remove(BaseApplication.getInstance().getContext(), "user_name");
                                    SpUtils.remove(BaseApplication.getInstance().getContext(), "displaname");
                                    SpUtils.remove(BaseApplication.getInstance().getContext(), "app_id");
                                    SpUtils.remove(BaseApplication.getInstance().getContext(), "api_key");
                                    SpUtils.remove(BaseApplication.getInstance().getContext(), "company_name");
                                }

                                getActivity().runOnUiThread(() -> {
                                    ActivityStack.getInstance().finishAllActivities();

                                    LoginActivity.launch(getActivity());
                                });
                            });
                        }
                    }, (dialogInterface, i13) -> {
                        dialogInterface.dismiss();

                        // Declining re-checks Chinese at child 0; with isEnglish false the Chinese
                        // case skips, so no second dialog appears.
                        RadioButton radioButton = (RadioButton) rgLanguage.getChildAt(0);
                        radioButton.setChecked(true);
                    });
                }

                break;
        }
    }
}
