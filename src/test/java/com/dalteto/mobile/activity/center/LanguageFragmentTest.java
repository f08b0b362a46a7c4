/*
 * Tests the language choice on the settings page opened from System settings. Cancelling the
 * confirm dialog keeps Chinese checked and leaves UserBaseInfo.getLanguage() false. Confirming
 * calls /b/app/signout, empties the user name and token, finishes both settings screens and opens
 * LoginActivity. The login bodies the server records show CN for the first sign-in and EN for the
 * one after the switch.
 */
package com.dalteto.mobile.activity.center;

import android.app.Dialog;
import android.widget.RadioButton;

import com.dalteto.mobile.StandIn;
import com.dalteto.mobile.StandInServer;
import com.dalteto.mobile.activity.main.LoginActivity;
import com.dalteto.mobile.activity.main.LoginActivityTest;
import com.dalteto.mobile.base.UserBaseInfo;
import com.dalteto.mobile.ydzj.shop.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.dalteto.mobile.activity.center.Views.opened;
import static com.dalteto.mobile.activity.center.Views.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Language switch in System settings: it signs out on the server and returns to login. */
@RunWith(RobolectricTestRunner.class)
public class LanguageFragmentTest {

    @Rule
    public StandIn standIn = new StandIn();

    @Test
    public void switchingToEnglishSignsOutAndTheNextSignInAsksInEnglish() {
        SystemSettingActivity settings = SystemSettingActivityTest.openSystemSettings(standIn.signIn("zhang", "zhang123"));
        withText(settings, settings.getString(R.string.setting_language)).performClick();
        SettingActivity language = opened(SettingActivity.class);
        // The radio buttons exist only after the page's content is added, so the test waits for
        // them.
        StandIn.waitUntil(() -> language.findViewById(R.id.rbtn_language_en) != null);
        RadioButton chinese = language.findViewById(R.id.rbtn_language_cn);
        RadioButton english = language.findViewById(R.id.rbtn_language_en);
        assertTrue(chinese.isChecked());

        english.performClick();
        // The negative button cancels, so the tap on English must not stick.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_negative).performClick();
        assertTrue(chinese.isChecked());
        assertFalse(UserBaseInfo.getInstance().getLanguage());

        english.performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(language.getString(R.string.tip_change_language), LoginActivityTest.dialogMessage());
        confirm.findViewById(R.id.btn_dialog_positive).performClick();

        LoginActivity login = opened(LoginActivity.class);
        assertTrue(standIn.server.calls.contains("/b/app/signout"));
        assertEquals("", UserBaseInfo.getInstance().getUserName());
        assertEquals("", UserBaseInfo.getInstance().getToken());
        assertTrue(language.isFinishing() && settings.isFinishing());
        // Points login back at the test server before the second sign-in.
        UserBaseInfo.getInstance().setBaseUrl(standIn.server.getBaseUrl());
        StandIn.typeAndLogin(login, StandInServer.COMPANY_CODE, "zhang", "zhang123");
        // logins holds each login request body in order, so a size of 2 means the second request
        // has arrived.
        StandIn.waitUntil(() -> standIn.server.logins.size() == 2);
        assertEquals("CN", standIn.server.logins.get(0).get("Language").getAsString());
        assertEquals("EN", standIn.server.logins.get(1).get("Language").getAsString());
    }
}
