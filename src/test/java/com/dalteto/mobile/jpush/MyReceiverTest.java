/*
 * Simulates push-service broadcasts sent to the app's own package and checks where each one leads.
 * A received message makes the signed-in home page run its new-to-do script. An opened
 * notification stores the earlier registration id and starts a web page screen for the pushed Url;
 * that screen's close button finishes it and starts HomeActivity. Both tests rely on the StandIn
 * rule for the session and the local server, and on push to build each broadcast.
 */
package com.dalteto.mobile.jpush;

import android.app.Application;
import android.content.Intent;

import com.dalteto.mobile.StandIn;
import com.dalteto.mobile.activity.CordovaWebActivity;
import com.dalteto.mobile.activity.CordovaWebActivityTest;
import com.dalteto.mobile.activity.main.HomeActivity;
import com.dalteto.mobile.base.UserBaseInfo;
import com.dalteto.mobile.ydzj.shop.R;

import org.apache.cordova.engine.SystemWebView;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A push, delivered as the push service broadcasts it to the app's package, reaches the home page or opens its page. */
@RunWith(RobolectricTestRunner.class)
public class MyReceiverTest {

    @Rule public StandIn standIn = new StandIn();

    private static void push(String action, String extraName, String extra) {
        Application app = RuntimeEnvironment.getApplication();
        // Adding the package name as a category means the broadcast only matches filters that list
        // that category, and setPackage keeps delivery inside this app; the payload travels as one
        // string extra.
        app.sendBroadcast(new Intent(action).addCategory(app.getPackageName()).setPackage(app.getPackageName())
                .putExtra(extraName, extra));
    }

    @Test
    public void receivedPushTellsTheHomePageOfNewTodos() {
        HomeActivity home = standIn.signIn("zhang", "zhang123");
        // The page is loaded before the push, so the javascript: URL checked below is what the
        // page was told after it had loaded.
        CordovaWebActivityTest.loaded(home);
        SystemWebView page = home.findViewById(R.id.system_webview);

        push(JPushInterface.ACTION_MESSAGE_RECEIVED, JPushInterface.EXTRA_MESSAGE, "new to-do");
        // Delivery and the page call need not be finished when sendBroadcast returns, so the last
        // loaded URL is polled.
        StandIn.waitUntil(() -> "javascript:newTodoNotification()".equals(shadowOf(page).getLastLoadedUrl()));
    }

    @Test
    public void openedPushShowsItsPageAndClosingItReturnsHome() {
        // The registration broadcast goes first; the stored id is only checked after the opened
        // notification has been handled.
        push(JPushInterface.ACTION_REGISTRATION_ID, JPushInterface.EXTRA_REGISTRATION_ID, "reg-42");
        push(JPushInterface.ACTION_NOTIFICATION_OPENED, JPushInterface.EXTRA_EXTRA,
                "{\"MessageID\":\"m1\",\"Title\":\"Repair\",\"Url\":\"" + standIn.server.getBaseUrl() + "web/20002/index.html\"}");
        // peekNextStartedActivity leaves the intent in place, so getNextStartedActivity below
        // still returns it.
        StandIn.waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals("reg-42", UserBaseInfo.getInstance().getJPushId());

        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Robolectric only records the started intent, so the test builds the web screen from it
        // to check the page it loads.
        CordovaWebActivity web = Robolectric.buildActivity(CordovaWebActivity.class, started).setup().get();
        assertEquals(standIn.server.getBaseUrl() + "web/20002/index.html", CordovaWebActivityTest.loaded(web));

        web.findViewById(R.id.tv_toolbar_close).performClick();
        assertTrue(web.isFinishing());
        // Closing the pushed page goes back to the home screen rather than just ending the task.
        assertEquals(HomeActivity.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());
    }
}
