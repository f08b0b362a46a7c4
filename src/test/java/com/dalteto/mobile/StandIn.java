package com.dalteto.mobile;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.FileProvider;
import android.widget.EditText;

import com.dalteto.mobile.activity.main.HomeActivity;
import com.dalteto.mobile.activity.main.LoginActivity;
import com.dalteto.mobile.base.UserBaseInfo;
import com.dalteto.mobile.dao.DBCipherManager;
import com.dalteto.mobile.dao.DatabaseHelper;
import com.dalteto.mobile.ydzj.shop.R;

import com.lzy.okserver.OkDownload;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test support for the stand-in server (stubs/server StandInServer): as a rule (`@Rule public StandIn standIn =
 * new StandIn();`) it starts the server before each test and stops it after, with the JVM's http proxy set to
 * it (so the update server's plain-http address reaches it too). It opens the login screen from the launcher,
 * points the app at the server (pref base_url, after the login screen wrote its constant) and signs in by
 * typing into the screen's fields and clicking its login button, as a user does.
 */
public class StandIn extends ExternalResource {

    public StandInServer server;

    @Override
    protected void before() throws Throwable {
        server = new StandInServer().start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        forgetStatics();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(false);
    }

    @Override
    protected void after() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop();
        forgetStatics();
    }

    /**
     * Robolectric keeps statics from test to test (one sandbox): the app's database singletons stay open on an
     * earlier test's file, FileProvider keeps the roots of an earlier test's folders and OkDownload keeps its tasks
     * by tag (a URL, whose port a later server may get again). Drops them.
     */
    public static void forgetStatics() {
        ReflectionHelpers.setStaticField(DBCipherManager.class, "instance", null);
        ReflectionHelpers.setStaticField(DBCipherManager.class, "dbHelper", null);
        ReflectionHelpers.setStaticField(DatabaseHelper.class, "instance", null);
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        ((Map<?, ?>) ReflectionHelpers.getField(OkDownload.getInstance(), "taskMap")).clear();
    }

    /** Starts the app from its launcher and gives the activity it opens next (the login screen when no session is stored). */
    public static Activity launch() {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // drops what earlier screens started, so that the next one is the launcher's
        }
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return next(Robolectric.buildActivity(type(launch), launch).setup().get());
    }

    /** The login screen opened from the launcher, pointed at the server. */
    public LoginActivity openLogin() {
        LoginActivity login = (LoginActivity) launch();
        UserBaseInfo.getInstance().setBaseUrl(server.getBaseUrl());
        return login;
    }

    /** A stored session of zhang as the login leaves it (user name and token), pointed at the server. */
    public void session() {
        UserBaseInfo.getInstance().saveUserName("zhang");
        UserBaseInfo.getInstance().saveToken(server.issueToken("zhang", System.currentTimeMillis() + 3600000));
        UserBaseInfo.getInstance().setBaseUrl(server.getBaseUrl());
    }

    /** Types company, user and password into the login screen and clicks its login button. */
    public static void typeAndLogin(LoginActivity login, String company, String user, String password) {
        ((EditText) login.findViewById(R.id.edt_login_company)).setText(company);
        ((EditText) login.findViewById(R.id.edt_login_username)).setText(user);
        ((EditText) login.findViewById(R.id.edt_login_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
    }

    /**
     * Signs in from the launcher with the given account and gives the HomeActivity that opens once the user
     * info has arrived.
     */
    public HomeActivity signIn(String user, String password) {
        LoginActivity login = openLogin();
        typeAndLogin(login, StandInServer.COMPANY_CODE, user, password);
        waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent home = shadowOf(login).getNextStartedActivity();
        return (HomeActivity) Robolectric.buildActivity(type(home), home).setup().get();
    }

    /** The next activity that `from` starts (waited for), created and shown. */
    public static Activity next(Activity from) {
        waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(type(intent), intent).setup().get();
    }

    /** Idles the main looper (and lets its clock run) until the condition holds; fails after 30 s (a busy machine may be slow). */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("Timed out waiting");
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static Class<? extends Activity> type(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
