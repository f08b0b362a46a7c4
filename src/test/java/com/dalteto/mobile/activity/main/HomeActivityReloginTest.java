package com.dalteto.mobile.activity.main;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.dalteto.mobile.StandIn;
import com.dalteto.mobile.StandInServer;
import com.dalteto.mobile.base.UserBaseInfo;
import com.dalteto.mobile.dao.AppMenuManager;
import com.dalteto.mobile.ydzj.shop.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Forced re-login: a token the server refuses sends the user from Home back to the login screen. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityReloginTest {

    @Rule
    public StandIn standIn = new StandIn();

    @Test
    public void aTokenTheServerNoLongerAcceptsTakesTheUserBackToLogin() throws Exception {
        StandIn.typeAndLogin(standIn.openLogin(), StandInServer.COMPANY_CODE, "zhang", "zhang123");
        // Waits for the sign-in to store the user id and bottom menus, so the relaunch opens Home
        // with a full local session.
        StandIn.waitUntil(() -> !UserBaseInfo.getInstance().getUserId().isEmpty()
                && !AppMenuManager.getInstance().getBottomMenuList(0).isEmpty());
        // While the app is closed the session ends on the server; then the user starts the app again.
        HttpURLConnection signOut = (HttpURLConnection) new URL(standIn.server.getBaseUrl() + "signout").openConnection();
        signOut.setRequestProperty("Authorization", "Bearer " + UserBaseInfo.getInstance().getToken());
        // A 200 here means the server ended the session, so the token still stored locally is now
        // refused.
        assertEquals(200, signOut.getResponseCode());

        HomeActivity home = (HomeActivity) StandIn.launch();
        // The dialog appears after Home's request fails, so polling waits for one that is showing
        // and has its content view.
        StandIn.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_centent) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Not signed in", ((TextView) dialog.findViewById(R.id.tv_dialog_centent)).getText().toString());
        dialog.findViewById(R.id.btn_dialog_positive).performClick();

        // The loop stops at the login intent, or at null when the queue runs out, which
        // assertNotNull then rejects.
        Intent next;
        do next = shadowOf(home).getNextStartedActivity(); // (a late second Home of the sign-in may come first)
        while (next != null && !LoginActivity.class.getName().equals(next.getComponent().getClassName()));
        assertNotNull(next);
        assertEquals("", UserBaseInfo.getInstance().getToken());
        assertTrue(home.isFinishing());
    }
}
