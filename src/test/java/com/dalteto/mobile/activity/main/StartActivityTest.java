/*
 * These tests cover the start screen's two jobs at launch: copying bundled asset packages to
 * storage and choosing the next screen. With no stored session the launcher intent leads to the
 * login screen. With a session saved through standIn.signIn, the stored token expiry decides the
 * path. More than a day left opens Home and keeps the token, less than a day refreshes it in the
 * background, and an expired token is refreshed before Home opens. If that refresh is refused, the
 * login screen opens and the token is cleared.
 */
package com.dalteto.mobile.activity.main;

import android.content.Intent;

import com.dalteto.mobile.StandIn;
import com.dalteto.mobile.StandInServer;
import com.dalteto.mobile.base.UserBaseInfo;
import com.dalteto.mobile.util.FileUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    @Rule
    public StandIn standIn = new StandIn();

    @Test
    public void launchCopiesTheBundledPackagesToStorage() throws Exception {
        StandIn.launch();
        File copied = new File(FileUtils.getRootPath() + "update/update.html");
        // The copy finishes after launch returns, so the test waits until the file has content
        // before comparing.
        StandIn.waitUntil(() -> copied.length() > 0);
        // The buffer is sized from the copied file, and the asset text decoded as UTF-8 must equal
        // the stored file's text.
        byte[] bundled = new byte[(int) copied.length()];
        RuntimeEnvironment.getApplication().getAssets().open("packages/update/update.html").read(bundled);
        assertEquals(new String(bundled, "UTF-8"), FileUtils.readFileToString(copied.getPath()));
    }

    @Test
    public void launcherWithNoStoredSessionShowsTheLoginScreen() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The manifest's launcher entry must resolve to StartActivity.
        assertEquals(StartActivity.class.getName(), launch.getComponent().getClassName());

        StartActivity start = Robolectric.buildActivity(StartActivity.class, launch).setup().get();
        // Moving the main looper's clock forward one second runs any step StartActivity posted
        // with a delay of up to that long.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));

        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertNotNull(login.edtUserName);
    }

    @Test
    public void storedSessionOpensHomeRefreshingTheTokenWhenDueOrTheLoginScreenWhenTheRefreshFails() {
        standIn.signIn("zhang", "zhang123");
        UserBaseInfo user = UserBaseInfo.getInstance();
        String token = user.getToken();
        long now = System.currentTimeMillis();

        // more than a day left: Home at once, projects and menus fetched again, the token kept
        BooleanSupplier refetched = () -> standIn.server.calls.contains("/b/app/getMenuList")
                && standIn.server.calls.contains("/b/app/getProjectList");
        // Clearing the call log before each launch means the refetch check sees only that launch's
        // requests.
        standIn.server.calls.clear();
        assertTrue(StandIn.launch() instanceof HomeActivity);
        StandIn.waitUntil(refetched);
        assertEquals(token, user.getToken());

        // less than a day left: Home, and the token refreshed in the background
        user.saveTokenExpiryDate(StandInServer.expiryText(now + 3600 * 1000L));
        standIn.server.calls.clear();
        assertTrue(StandIn.launch() instanceof HomeActivity);
        StandIn.waitUntil(() -> !token.equals(user.getToken()) && refetched.getAsBoolean());
        // The refreshed expiry must be later than now plus 6 days, that is 518,400,000 ms,
        // compared as expiryText strings.
        assertTrue(user.getTokenExpiryDate().compareTo(StandInServer.expiryText(now + 6 * 24 * 3600 * 1000L)) > 0);

        // expired: refreshed before Home opens, then projects and menus fetched again
        String expiredToken = user.getToken();
        user.saveTokenExpiryDate(StandInServer.expiryText(now - 60 * 1000L));
        standIn.server.calls.clear();
        assertTrue(StandIn.launch() instanceof HomeActivity);
        // The check runs right after launch without any waiting, which proves the expired token
        // was replaced before Home opened.
        assertNotEquals(expiredToken, user.getToken());
        StandIn.waitUntil(refetched);

        // expired and the refresh refused: the login screen, the session cleared
        user.saveTokenExpiryDate(StandInServer.expiryText(now - 60 * 1000L));
        // The server refuses this refresh token, so the expired session cannot be renewed.
        user.saveTokenRefresh("no-longer-valid");
        assertTrue(StandIn.launch() instanceof LoginActivity);
        assertEquals("", user.getToken());
    }
}
