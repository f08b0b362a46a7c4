/*
 * Tests the update check that runs when the login screen opens, using the StandIn update server.
 * When the app may install packages, the newer version is offered in a dialog. Confirming
 * downloads update.apk into the app's external files folder, starts an ACTION_VIEW intent with the
 * APK mime type, and clears the saved update status. Without that permission no dialog shows and
 * the download link is kept; once the server reports the installed version, the link is cleared
 * and nothing is offered.
 */
package com.dalteto.mobile.update;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;

import com.dalteto.mobile.StandIn;
import com.dalteto.mobile.activity.main.LoginActivity;
import com.dalteto.mobile.base.UserBaseInfo;
import com.dalteto.mobile.util.AppUtils;
import com.dalteto.mobile.ydzj.shop.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** App update when the login screen shows, against the stand-in update server. */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateManagerTest {

    @Rule
    public StandIn standIn = new StandIn();

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aNewerVersionIsOfferedDownloadedAndHandedToTheInstaller() throws Exception {
        // Robolectric denies package installs unless told otherwise; this switches on the path
        // that shows the prompt.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        LoginActivity login = standIn.openLogin();
        StandIn.waitUntil(() -> updatePrompt() != null);
        updatePrompt().findViewById(R.id.btn_dialog_positive).performClick();

        Intent[] install = new Intent[1];
        // Started activities are consumed one by one until the installer's ACTION_VIEW appears.
        // The one-element array lets the lambda hand the intent out, since a lambda can only
        // capture effectively final variables.
        StandIn.waitUntil(() -> (install[0] = shadowOf(app).getNextStartedActivity()) != null
                && Intent.ACTION_VIEW.equals(install[0].getAction()));
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        File apk = new File(login.getExternalFilesDir("/app/"), "update.apk");
        assertArrayEquals(standIn.server.apk, Files.readAllBytes(apk.toPath()));
        // After the hand-off to the installer, the saved update status is empty.
        assertEquals("", UserBaseInfo.getInstance().getUpdateAppStatus());
    }

    @Test
    public void withoutInstallPermissionTheLinkIsKeptAndTheSameVersionOffersNothing() {
        standIn.openLogin();
        // Without install permission the download link is stored in the update status instead of
        // prompting.
        StandIn.waitUntil(() -> UserBaseInfo.getInstance().getUpdateAppStatus().endsWith("/app.apk"));
        assertNull(updatePrompt());

        // The server now reports the installed version name, and the app is launched again to run
        // the check anew.
        standIn.server.latestAppVersion = AppUtils.getVersionName(app);
        StandIn.launch();
        StandIn.waitUntil(() -> UserBaseInfo.getInstance().getUpdateAppStatus().isEmpty());
        assertNull(updatePrompt());
    }

    /** The "new version" question (the login screen's own privacy question has no message view). */
    private static Dialog updatePrompt() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog counts only while it is showing and has the message view, which tells it apart
        // from the privacy dialog.
        return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.tv_dialog_centent) != null ? dialog : null;
    }
}
