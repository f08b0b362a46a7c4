/*
 * Tests the Me tab of HomeActivity and the screens its rows start. openMeTab clears upload tasks,
 * signs in as zhang and waits until UserBaseInfo holds the version, the register URL and the
 * update status from the background fetches. It then runs beforeTab to seed preferences, tasks or
 * the header image before the tab is built. The Views helpers find a view by its text, list the
 * texts shown and return the intent started for a class name or an action. The second test goes
 * through the version row twice, first without the install right and then with it.
 */
package com.dalteto.mobile.activity.center;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.dalteto.mobile.StandIn;
import com.dalteto.mobile.activity.CordovaWebActivity;
import com.dalteto.mobile.activity.main.HomeActivity;
import com.dalteto.mobile.activity.offlinepackage.OfflinePackageManagerActivity;
import com.dalteto.mobile.base.BaseApplication;
import com.dalteto.mobile.base.UserBaseInfo;
import com.dalteto.mobile.dao.UploadTaskDao;
import com.dalteto.mobile.entity.UploadTaskInfo;
import com.dalteto.mobile.util.FileUtils;
import com.dalteto.mobile.util.SpUtils;
import com.dalteto.mobile.ydzj.shop.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

import static com.dalteto.mobile.activity.center.Views.started;
import static com.dalteto.mobile.activity.center.Views.texts;
import static com.dalteto.mobile.activity.center.Views.withText;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CenterFragmentTest {

    @Rule
    public StandIn standIn = new StandIn();

    /** Signs in as zhang, waits for what Home fetches in the background, runs beforeTab and taps the Me tab. */
    private HomeActivity openMeTab(Runnable beforeTab) {
        // Clearing upload tasks first means the task tip in the first test depends only on the
        // task that test inserts.
        UploadTaskDao.getInstance().clearAll();
        HomeActivity home = standIn.signIn("zhang", "zhang123");
        // The version label and the register row URL checked later come from these three values,
        // so the tab must not open before all of them are set.
        StandIn.waitUntil(() -> !UserBaseInfo.getInstance().getVersion().isEmpty()
                && !UserBaseInfo.getInstance().getRegisterUrl().isEmpty()
                && !UserBaseInfo.getInstance().getUpdateAppStatus().isEmpty());
        beforeTab.run();
        ((ViewGroup) home.findViewById(R.id.BottomNavigationView)).getChildAt(2).performClick();
        StandIn.waitUntil(() -> home.findViewById(R.id.ly_system_setting) != null);
        return home;
    }

    @Test
    public void meTabShowsTheUserAndItsRowsOpenTheirScreensAndFeedbackIsSent() {
        HomeActivity home = openMeTab(() -> {
            SpUtils.put(BaseApplication.getInstance().getContext(), "company_name", "North Company");
            UserBaseInfo.getInstance().setIsTipOfflinePackage(true);
            UploadTaskInfo task = new UploadTaskInfo();
            task.taskId = "t1";
            UploadTaskDao.getInstance().insertTaskInfo(task);
            // The header image is read from the user name plus UserHeader.jpg under the root path.
            // A 6 by 6 JPEG lets the width check below tell it apart from any default image.
            try (FileOutputStream out = new FileOutputStream(FileUtils.getRootPath() + "zhangUserHeader.jpg")) {
                Bitmap.createBitmap(6, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        assertTrue(texts(home).containsAll(Arrays.asList("Zhang Wei", "North Company", "V2.3.0", home.getString(R.string.version_update_tip))));
        assertEquals(6, ((BitmapDrawable) ((ImageView) home.findViewById(R.id.iv_user_header)).getDrawable()).getBitmap().getWidth());
        assertEquals(View.VISIBLE, home.findViewById(R.id.tv_me_offline_tip).getVisibility());
        // The task tip appears later than the other views, so the test waits for it.
        StandIn.waitUntil(() -> home.findViewById(R.id.tv_me_task_tip).getVisibility() == View.VISIBLE);

        // These three arrays run in parallel: tapping row i must start screens[i] with the URL
        // extra urls[i]. Null means the intent carries no URL extra. The Cordova debug row uses a
        // fixed address, while the register row is built from the server's base URL.
        int[] rows = {R.string.download_manager, R.string.task_manager_list, R.string.setting_system_setting,
                R.string.me_cordova_debug, R.string.login_register};
        Class<?>[] screens = {OfflinePackageManagerActivity.class, TaskManagerActivity.class, SystemSettingActivity.class,
                CordovaWebActivity.class, CordovaWebActivity.class};
        String[] urls = {null, null, null, "http://demo.example/appadmin/Cordova/index.html", standIn.server.getBaseUrl() + "web/register/index.html"};
        for (int i = 0; i < rows.length; i++) {
            withText(home, home.getString(rows[i])).performClick();
            assertEquals(urls[i], started(screens[i].getName()).getStringExtra("URL"));
        }

        withText(home, home.getString(R.string.feedback_title)).performClick();
        FeelBackActivity feedback = Views.opened(FeelBackActivity.class);
        feedback.findViewById(R.id.btn_feedback_submit).performClick();
        // An empty submission only shows the feedback_empty toast and leaves the screen open.
        assertEquals(feedback.getString(R.string.feedback_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());
        ((EditText) feedback.findViewById(R.id.et_feedback)).setText("The photo upload is slow");
        feedback.findViewById(R.id.btn_feedback_submit).performClick();
        assertTrue(feedback.isFinishing());
        // The text sent combines the user name with the typed message.
        assertTrue(Views.uploadedLog(standIn).contains("Feedback from zhang: The photo upload is slow"));
    }

    @Test
    public void appVersionRowAsksForTheInstallRightThenDownloadsAndInstallsTheNewVersion() throws Exception {
        HomeActivity home = openMeTab(() -> {
        });
        View versionRow = home.findViewById(R.id.lay_app_version);
        versionRow.performClick();
        // As long as package installs cannot be requested, the positive button sends the user to
        // the unknown-sources settings page instead of downloading.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_positive).performClick();
        started(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);

        shadowOf(home.getPackageManager()).setCanRequestPackageInstalls(true);
        versionRow.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_positive).performClick();
        // Once the right is granted, the positive button downloads the package and opens it with
        // an ACTION_VIEW intent of the APK MIME type.
        assertEquals("application/vnd.android.package-archive", started(Intent.ACTION_VIEW).getType());
        // The saved app/update.apk under the external files folder must match the server's apk
        // bytes exactly.
        assertArrayEquals(standIn.server.apk, Files.readAllBytes(new File(home.getExternalFilesDir(null), "app/update.apk").toPath()));
    }
}
