package com.dalteto.mobile.activity.center;

import android.app.Dialog;
import android.view.ViewGroup;

import com.dalteto.mobile.StandIn;
import com.dalteto.mobile.activity.main.HomeActivity;
import com.dalteto.mobile.activity.main.LoginActivity;
import com.dalteto.mobile.activity.main.LoginActivityTest;
import com.dalteto.mobile.base.UserBaseInfo;
import com.dalteto.mobile.dao.CompanyProjectCache;
import com.dalteto.mobile.dao.UploadTaskDao;
import com.dalteto.mobile.entity.UploadTaskInfo;
import com.dalteto.mobile.ydzj.shop.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.dalteto.mobile.activity.center.Views.opened;
import static com.dalteto.mobile.activity.center.Views.started;
import static com.dalteto.mobile.activity.center.Views.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Log out from System settings. */
@RunWith(RobolectricTestRunner.class)
public class SystemSettingActivityTest {

    @Rule
    public StandIn standIn = new StandIn();

    @Test
    public void logoutClearsTheUsersDataAndShowsTheLoginScreen() {
        SystemSettingActivity settings = openSystemSettings(standIn.signIn("zhang", "zhang123"));
        // Waits for the project cache to fill first, so the empty cache checked after logout shows
        // that logout emptied it, rather than that it was never loaded.
        StandIn.waitUntil(() -> !CompanyProjectCache.queryProjects("").isEmpty());
        withText(settings, settings.getString(R.string.setting_logout)).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(settings.getString(R.string.tip_logout), LoginActivityTest.dialogMessage());
        confirm.findViewById(R.id.btn_dialog_positive).performClick();

        started(LoginActivity.class.getName());
        assertEquals("", UserBaseInfo.getInstance().getToken());
        assertEquals("", UserBaseInfo.getInstance().getUserName());
        // Polled rather than asserted, since the cache may be cleared after the login screen has
        // already started.
        StandIn.waitUntil(() -> CompanyProjectCache.queryProjects("").isEmpty());
    }

    @Test
    public void logoutIsRefusedWhileUploadsArePending() {
        SystemSettingActivity settings = openSystemSettings(standIn.signIn("zhang", "zhang123"));
        UploadTaskInfo task = new UploadTaskInfo();
        task.taskId = "t1";
        // A single stored task is enough to count as a pending upload; only its id is set.
        UploadTaskDao.getInstance().insertTaskInfo(task);
        withText(settings, settings.getString(R.string.setting_logout)).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_positive).performClick();

        started(TaskManagerActivity.class.getName());
        // Token and task both survive the refused logout.
        assertFalse(UserBaseInfo.getInstance().getToken().isEmpty());
        assertEquals(1, UploadTaskDao.getInstance().queryAll().size());
    }

    /** Home's "Me" tab, then its System settings row, as the user taps them. */
    static SystemSettingActivity openSystemSettings(HomeActivity home) {
        ((ViewGroup) home.findViewById(R.id.BottomNavigationView)).getChildAt(2).performClick();
        // The Me tab's content appears after the tap rather than at once, so the row is polled for
        // before it is clicked.
        StandIn.waitUntil(() -> home.findViewById(R.id.ly_system_setting) != null);
        home.findViewById(R.id.ly_system_setting).performClick();
        return opened(SystemSettingActivity.class);
    }
}
