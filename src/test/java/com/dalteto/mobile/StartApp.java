package com.dalteto.mobile;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalteto.mobile.activity.main.LoginActivity;
import com.dalteto.mobile.base.UserBaseInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start command's host part (README): starts the stand-in server (StandInServer) on loopback, launches the
 * manifest's launcher activity in Robolectric, lets the main looper run, hands each activity the app starts on to
 * the host as Android would, points the app at the server once the login screen shows (pref base_url; the update
 * server's plain-http address reaches it as the JVM's http proxy), and prints the activity that shows with its
 * visible texts. Not a test: `mvn -B test -Dtest=StartApp` runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        StandInServer server = new StandInServer().start();
        System.out.println("Stand-in server: " + server.getBaseUrl());
        System.setProperty("http.proxyHost", "127.0.0.1");// the update server's plain-http address reaches it too
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity shown = null;
        for (int i = 0; intent != null && i < 10; i++) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            shown = Robolectric.buildActivity(type, intent).setup().get();
            if (shown instanceof LoginActivity) UserBaseInfo.getInstance().setBaseUrl(server.getBaseUrl());
            for (int t = 0; t < 20 && (intent = shadowOf(shown).getNextStartedActivity()) == null; t++) {
                shadowOf(getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
                Thread.sleep(100);
            }
        }
        System.out.println("Showing: " + shown.getClass().getName());
        print(shown.getWindow().getDecorView());
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop();
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
