/*
 * Lets the user switch the app language between Chinese and English, with a confirmation and then
 * a forced logout. initView loads the stored English flag and checks the matching radio button.
 * Picking the other language opens a two-button dialog through the host SettingActivity.
 * Confirming saves the new language and calls logout on the server; if logout succeeds, stored
 * login keys are removed. Either way, all activities close and the login screen opens. Cancelling
 * re-checks the previous radio button.
 */
package com.dalteto.zhdc_mobile.activity.center;

import android.content.DialogInterface;
import android.support.annotation.IdRes;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.BindView;

import com.dalteto.mobile.ydzj.shop.R;
import com.dalteto.zhdc_mobile.activity.main.LoginActivity;
import com.dalteto.zhdc_mobile.base.BaseApplication;
import com.dalteto.zhdc_mobile.base.BaseFragment;
import com.dalteto.zhdc_mobile.base.UserBaseInfo;
import com.dalteto.zhdc_mobile.util.AppManager;
import com.dalteto.zhdc_mobile.util.PreferenceUtils;
import com.dalteto.zhdc_mobile.service.BaseRequestDataThreadPool;

public class LanguageFragment extends BaseFragment implements RadioGroup.OnCheckedChangeListener {

    @BindView(R.id.radiogroup_language)
    RadioGroup rgLanguage;

    /**
     * True means English. It is set only in initView and never changes here, because a confirmed
     * switch ends by restarting at login.
     */
    private boolean isEnglish;

    public static LanguageFragment getInstance() {
        return new LanguageFragment();
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView(View view) {
        // The listener is registered before the check below, so that programmatic check calls
        // onCheckedChanged. The isEnglish guards there make that call do nothing.
        rgLanguage.setOnCheckedChangeListener(this);

        isEnglish = UserBaseInfo.getInstance().getLanguage();

        // The layout order is assumed: English is child 2 and Chinese is child 0 of the radio
        // group.
        if (isEnglish) {
            ((RadioButton) rgLanguage.getChildAt(2)).setChecked(true);
        } else {
            ((RadioButton) rgLanguage.getChildAt(0)).setChecked(true);
        }
    }

    @Override
    protected int setLayout() {
        return R.layout.fg_language_setting;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
        // Each branch acts only when the picked language differs from the stored one. Re-picking
        // the current language, or the initial check from initView, therefore does nothing.
        if (checkedId == R.id.rbtn_language_cn) {
            //切中文
            if (isEnglish) {
                // The context must be a SettingActivity, because the cast below provides the
                // dialog. The first listener handles confirm and the second handles cancel.
                BaseRequestDataThreadPool.getInstance().writeEventTrackingFunc("设置语言中文");

                ((SettingActivity) getContext()).showDoubleChooseDialog(getContext().getResources().getString(R.string.tip_change_language), (dialog, which) -> {
                    // The language is saved before the logout request, so it stays switched even
                    // if logout fails.
                    UserBaseInfo.getInstance().saveLanguage(false);

                    BaseRequestDataThreadPool.getInstance().logoutFunc((issuc, response) -> {
                        // The logout callback may arrive after the fragment has been detached.
                        // Returning early avoids calling runOnUiThread on a null activity.
                        if (getActivity() == null) {
                            return;
                        }
                        // Only a successful logout removes the stored token and account keys. On
                        // failure they remain, but the user is still sent to login.
                        if (issuc) {
                            //清除已经登陆的信息
                            PreferenceUtils.removePreference(BaseApplication.getInstance().getContext(), "ifca_token");
                            PreferenceUtils.removePreference(BaseApplication.getInstance().getContext(), "user_name");
                            PreferenceUtils.removePreference(BaseApplication.getInstance().getContext(), "displaname");
                            PreferenceUtils.removePreference(BaseApplication.getInstance().getContext(), "app_id");
                            PreferenceUtils.removePreference(BaseApplication.getInstance().getContext(), "api_key");
                            PreferenceUtils.removePreference(BaseApplication.getInstance().getContext(), "company_name");
                        }
                        // Closing all activities and opening login are posted through
                        // runOnUiThread on the fragment's activity.
                        getActivity().runOnUiThread(() -> {
                            AppManager.getInstance().finishAllActivities();
                            LoginActivity.launch(getActivity());
                        });
                    });
                }, (dialog, which) -> {
                    // Cancel re-checks English. That check re-enters onCheckedChanged in the
                    // English branch, which does nothing because isEnglish is still true.
                    dialog.dismiss();
                    ((RadioButton) rgLanguage.getChildAt(2)).setChecked(true);
                });
            }
        } else if (checkedId == R.id.rbtn_language_en) {
            //切英文
            if (!isEnglish) {
                // Mirrors the Chinese branch with the flags reversed: confirm saves English and
                // logs out, and cancel re-checks child 0. That re-check is a no-op here because
                // isEnglish is false.
                BaseRequestDataThreadPool.getInstance().writeEventTrackingFunc("设置语言英文");
                //英文
                ((SettingActivity) getContext()).showDoubleChooseDialog(getContext().getResources().getString(R.string.tip_change_language), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        UserBaseInfo.getInstance().saveLanguage(true);

                        BaseRequestDataThreadPool.getInstance().logoutFunc((issuc, response) -> {

                            if (getActivity() == null) {
                                return;
                            }
                            if (issuc) {
                                //清除已经登陆的信息
                                PreferenceUtils.removePreference(BaseApplication.getInstance().getContext(), "ifca_token");
                                // This branch also removes token_expirydate, a key the Chinese
                                // branch leaves in place.
                                PreferenceUtils.removePreference(BaseApplication.getInstance().getContext(), "token_expirydate");
                                PreferenceUtils.removePreference(BaseApplication.getInstance().getContext(), "user_name");
                                PreferenceUtils.removePreference(BaseApplication.getInstance().getContext(), "displaname");
                                PreferenceUtils.removePreference(BaseApplication.getInstance().getContext(), "app_id");
                                PreferenceUtils.removePreference(BaseApplication.getInstance().getContext(), "api_key");
                                PreferenceUtils.removePreference(BaseApplication.getInstance().getContext(), "company_name");
                            }
                            getActivity().runOnUiThread(() -> {
                                AppManager.getInstance().finishAllActivities();
                                LoginActivity.launch(getActivity());
                            });
                        });
                    }
                }, (dialog, which) -> {
                    dialog.dismiss();
                    ((RadioButton) rgLanguage.getChildAt(0)).setChecked(true);
                });
            }
        }
    }
}
