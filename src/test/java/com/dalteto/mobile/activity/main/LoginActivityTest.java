/*
 * These tests cover signing in on the login screen against the rule's local server and check what
 * gets saved. A successful sign-in must open Home once and fill UserBaseInfo, the project cache,
 * the menu table and the login history. Input checks must block the request, the server's error
 * text must appear in the dialog, and the history popup must refill the form. Some data arrives
 * after Home has started, so the tests poll with StandIn.waitUntil before asserting.
 */
package com.dalteto.mobile.activity.main;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.dalteto.mobile.StandIn;
import com.dalteto.mobile.StandInServer;
import com.dalteto.mobile.base.UserBaseInfo;
import com.dalteto.mobile.dao.AppMenuManager;
import com.dalteto.mobile.dao.CompanyProjectCache;
import com.dalteto.mobile.dao.LoginHistoryStore;
import com.dalteto.mobile.entity.LoginHistoryModel;
import com.dalteto.mobile.ydzj.shop.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * The rule supplies the server whose base URL and call log the assertions read, and it opens
     * the login screen for each test.
     */
    @Rule
    public StandIn standIn = new StandIn();

    @Test
    public void signInStoresProjectsMenusUserInfoAndRegisterUrlAndOpensHome() {
        LoginActivity login = standIn.openLogin();
        // The click toggles the remember-password box, and the empty password stored in the
        // history at the end depends on the state it leaves.
        login.cbRemenberPassword.performClick();
        StandIn.typeAndLogin(login, StandInServer.COMPANY_CODE, "zhang", "zhang123");
        assertTrue(StandIn.next(login) instanceof HomeActivity);

        UserBaseInfo user = UserBaseInfo.getInstance();
        // Home has already been started at this point, so the test waits until the user id and
        // register URL both arrive.
        StandIn.waitUntil(() -> !user.getUserId().isEmpty() && !user.getRegisterUrl().isEmpty());
        // Running every pending main-looper task first means a second Home start would already be
        // recorded when the null check runs.
        shadowOf(getMainLooper()).idle();
        assertNull("Home opens once, after the user info", shadowOf(login).getNextStartedActivity());
        assertEquals("u-1001", user.getUserId());
        assertEquals("Zhang Wei", user.getDisplayName());
        assertEquals(StandInServer.COMPANY_CODE, user.getEnterpriseCode());
        // The register URL is the server base URL with "web/register/index.html" appended.
        assertEquals(standIn.server.getBaseUrl() + "web/register/index.html", user.getRegisterUrl());
        assertEquals("P1", user.getProjecId());
        assertEquals(2, CompanyProjectCache.queryByCompanyId("C1").size());
        // With argument 0 the first bottom menu must be app "10000", and the full menu list holds
        // 4 entries.
        assertEquals("10000", AppMenuManager.getInstance().getBottomMenuList(0).get(0).appId);
        assertEquals(4, AppMenuManager.getInstance().getAppMenuList().size());
        LoginHistoryModel history = new LoginHistoryStore().getAll().get(0);
        assertEquals("zhang", history.loginName);
        assertEquals("", history.loginPassword);
    }

    @Test
    public void emptyFieldsAreRefusedAWrongPasswordShowsTheServerMessageAndTheHistoryFillsTheForm() {
        LoginActivity login = standIn.openLogin();
        // The form is checked in the order company, name, password, and each empty field gets its
        // own message.
        StandIn.typeAndLogin(login, "", "zhang", "secret");
        assertEquals(login.getString(R.string.tip_please_input_company), dialogMessage());
        StandIn.typeAndLogin(login, StandInServer.COMPANY_CODE, "", "secret");
        assertEquals(login.getString(R.string.tip_please_input_name), dialogMessage());
        StandIn.typeAndLogin(login, StandInServer.COMPANY_CODE, "zhang", "");
        assertEquals(login.getString(R.string.tip_please_input_password), dialogMessage());
        // The call log must not contain the login path, which shows all three refusals happened
        // before any request was sent.
        assertFalse(standIn.server.calls.contains("/b/app/login"));

        StandIn.typeAndLogin(login, StandInServer.COMPANY_CODE, "zhang", "secret");
        StandIn.waitUntil(() -> "Wrong user name or password".equals(dialogMessage()));

        // The fresh screen's history popup must refill "secret", so the refused attempt still
        // saved its name and password.
        LoginActivity again = standIn.openLogin();
        again.imgExpandName.performClick();
        assertTrue(again.loginHistoryPopupWindow.isShowing());
        RecyclerView rows = again.loginHistoryPopupWindow.getContentView().findViewById(R.id.rv_login_history);
        // The history rows are filled after the popup shows, so the test waits for the single row
        // before clicking it.
        StandIn.waitUntil(() -> rows.getChildCount() == 1);
        rows.getChildAt(0).performClick();
        assertEquals("zhang", again.edtUserName.getText().toString());
        assertEquals("secret", again.edtPassword.getText().toString());
        assertFalse(again.loginHistoryPopupWindow.isShowing());
    }

    /** The message of the latest dialog, or null. */
    public static String dialogMessage() {
        // Each lookup step returns null when there is no dialog or no message view, instead of
        // throwing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog == null ? null : dialog.findViewById(R.id.tv_dialog_centent);
        return message == null ? null : message.getText().toString();
    }
}
