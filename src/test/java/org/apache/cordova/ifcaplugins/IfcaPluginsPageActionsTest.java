/*
 * Calls IfcaPlugins actions through the page's own PluginManager and reads each answer from the
 * web view's native-to-JS queue, as the page's callback would get it. exec starts an action with
 * callback id "cb" and polls the queue, idling the main looper between polls. The tests cover the
 * session and token, the home and page window controls, scanning, file download, preview and read,
 * page storage, network, badge, event log and media deletion. Several tests check that paths
 * climbing out with ".." are refused.
 */
package org.apache.cordova.ifcaplugins;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalteto.mobile.StandIn;
import com.dalteto.mobile.activity.CordovaWebActivity;
import com.dalteto.mobile.activity.main.HomeActivity;
import com.dalteto.mobile.base.UserBaseInfo;
import com.dalteto.mobile.util.FileUtils;
import com.dalteto.mobile.ydzj.shop.R;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.NativeToJsMessageQueue;
import org.apache.cordova.engine.SystemWebView;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The IfcaPlugins actions a page calls, called as cordova.exec does: PluginManager.exec on the web view
 * of the screen the app opened (the Home tab's page or a CordovaWebActivity). An answer reads as the page's
 * callback gets it from the web view's queue: "S01 cb <value>" (success) or "F09 cb <value>" (error), a value
 * being s<text>, n<number> or JSON.
 */
@RunWith(RobolectricTestRunner.class)
public class IfcaPluginsPageActionsTest {

    @Rule
    public StandIn standIn = new StandIn();

    /** Calls the action as the page does; its answer, waited for up to waitMillis, or null. */
    static String exec(Activity screen, String action, String args, int waitMillis) throws Exception {
        CordovaWebView web = ((SystemWebView) screen.findViewById(R.id.system_webview)).getCordovaWebView();
        // The queue is read by reflection from the web view, so the test sees the answers the page
        // would poll for.
        Field field = CordovaWebViewImpl.class.getDeclaredField("nativeToJsMessageQueue");
        field.setAccessible(true);
        NativeToJsMessageQueue queue = (NativeToJsMessageQueue) field.get(web);
        queue.setBridgeMode(0); // the page polls for its answers (cordova.js's gap_init)
        // A null action only drains the queue; scanCodeAnswersTheTextTheScannerReads uses that to
        // read an answer that arrives later.
        if (action != null) web.getPluginManager().exec("IfcaPlugins", action, "cb", args);
        long end = System.currentTimeMillis() + waitMillis;
        // The loop runs at least once, so a wait of 0 still idles the looper and checks the queue
        // once.
        do {
            shadowOf(getMainLooper()).idle();
            String message = queue.popAndEncode(false);
            // Each encoded message starts with its length and a space: "9 S01 cb n1" becomes "S01
            // cb n1".
            if (message != null) return message.substring(message.indexOf(' ') + 1);
            // Sleeps between polls so that work on other threads can post its answer.
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        return null;
    }

    static String exec(Activity screen, String action, String args) throws Exception {
        return exec(screen, action, args, 0);
    }

    /** A page screen opened without the server, for the actions that need no session. */
    public static CordovaWebActivity page() {
        // The intent has no URL extra, so the screen opens without the server.
        return Robolectric.buildActivity(CordovaWebActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CordovaWebActivity.class)).setup().get();
    }

    @Test
    public void sessionActionsGiveTheSignedInUserAndARefreshedToken() throws Exception {
        HomeActivity home = standIn.signIn("zhang", "zhang123");
        // The session's Base64 user data arrives after sign-in, so it is awaited before reading
        // the app info.
        StandIn.waitUntil(() -> !UserBaseInfo.getInstance().get64DataBase().isEmpty());
        String token = UserBaseInfo.getInstance().getToken();

        // substring(7) drops "S01 cb " (seven characters), leaving the JSON value.
        JSONObject info = new JSONObject(exec(home, "getAppInfoFunc", "[]").substring(7));
        assertEquals("zhang", info.getString("username"));
        assertEquals("Harbour Plaza", info.getString("projectName"));
        assertEquals("Bearer " + token, info.getString("jwtToken"));
        assertEquals("u-1001", new JSONObject(new String(Base64.decode(info.getString("Base64Data"), 0))).getString("id"));

        String refreshed = exec(home, "refreshTokenFunc", "[]", 5000);
        // A refresh must return a new token, and the stored token must be updated to it.
        assertFalse(refreshed.equals("S01 cb s" + token));
        assertEquals("S01 cb s" + UserBaseInfo.getInstance().getToken(), refreshed);
    }

    @Test
    public void windowActionsChangeTheHomeScreen() throws Exception {
        HomeActivity home = standIn.signIn("zhang", "zhang123");
        exec(home, "setHiddenTabbarFunc", "[true]");
        assertEquals(View.GONE, home.findViewById(R.id.BottomNavigationView).getVisibility());
        exec(home, "setHiddenTabbarFunc", "[false]");
        assertEquals(View.VISIBLE, home.findViewById(R.id.BottomNavigationView).getVisibility());
        exec(home, "setStatusBarColorFunc", "[10,20,30]");
        // [10,20,30] is 0x0a, 0x14, 0x1e, giving opaque 0xff0a141e.
        assertEquals(0xff0a141e, ((ColorDrawable) home.findViewById(R.id.v_status).getBackground()).getColor());
        exec(home, "setHorizontalScreenFunc", "[true]");
        assertEquals(0, home.getRequestedOrientation()); // landscape
        exec(home, "setHorizontalScreenFunc", "[false]");
        assertEquals(1, home.getRequestedOrientation()); // portrait
        // The height comes back as a number, and its value depends on the device.
        assertTrue(exec(home, "getStatusBarHeight", "[]").matches("S01 cb n\\d+"));
        exec(home, "goBackFunc", "[]");
        assertTrue(home.isFinishing());
    }

    @Test
    public void windowActionsChangeTheWebPageScreenThatOpenWebviewOpens() throws Exception {
        HomeActivity home = standIn.signIn("zhang", "zhang123");
        exec(home, "openWebviewFunc", "[{'Url':'20002/index.html'}]");
        CordovaWebActivity page = (CordovaWebActivity) StandIn.next(home);
        SystemWebView web = page.findViewById(R.id.system_webview);
        StandIn.waitUntil(() -> ("file:///" + FileUtils.getRootPath() + "20002/index.html").equals(shadowOf(web).getLastLoadedUrl()));
        // A page opened this way starts without its toolbar.
        assertEquals(View.GONE, page.findViewById(R.id.webview_toolbar).getVisibility());

        exec(page, "setNavigationHiddenFunc", "[false]");
        exec(page, "setbrowsertitleFunc", "['Repairs']");
        exec(page, "hiddenclosebtnFunc", "[false]");
        exec(page, "setrightbtnFunc", "[{'name':'add','script':'addRow()'}]");
        assertEquals(View.VISIBLE, page.findViewById(R.id.webview_toolbar).getVisibility());
        assertEquals("Repairs", ((TextView) page.findViewById(R.id.tv_toolbar_titile)).getText().toString());
        assertEquals(View.VISIBLE, page.findViewById(R.id.tv_toolbar_close).getVisibility());
        ((ViewGroup) page.findViewById(R.id.ll_toolbar_right)).getChildAt(0).performClick();
        assertEquals("javascript:addRow()", shadowOf(web).getLastLoadedUrl());
        // An empty list removes the right buttons and hides their area.
        exec(page, "setrightbtnFunc", "[]");
        assertEquals(View.GONE, page.findViewById(R.id.ll_toolbar_right).getVisibility());

        assertEquals("S01 cb n1", exec(page, "enabledsystembackFunc", "[false]"));
        // With system back disabled, the back key leaves the page open; only goBackFunc closes it.
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(page.isFinishing());
        exec(page, "goBackFunc", "[]");
        assertTrue(page.isFinishing());
        SystemWebView homeWeb = home.findViewById(R.id.system_webview);
        // Closing the page tells the home page to refresh.
        StandIn.waitUntil(() -> "javascript:nativeCallRefresh()".equals(shadowOf(homeWeb).getLastLoadedUrl()));
    }

    @Test
    public void scanCodeAnswersTheTextTheScannerReads() throws Exception {
        HomeActivity home = standIn.signIn("zhang", "zhang123");
        // No answer comes until the scanner returns, so the first read is null.
        assertNull(exec(home, "scanCodeFunc", "[]"));
        ShadowActivity.IntentForResult scan = shadowOf(home).getNextStartedActivityForResult();
        assertEquals("com.rexkell.zxinglib.CaptureActivity", scan.intent.getComponent().getClassName());
        assertEquals(277, scan.requestCode);
        shadowOf(home).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("result", "P1-ROOM-12"));
        // The scanner's "result" extra becomes the success text, read by draining the queue.
        assertEquals("S01 cb sP1-ROOM-12", exec(home, null, null));
    }

    @Test
    public void fileActionsDownloadUnzipAndOpenInsideThePackagesOnly() throws Exception {
        HomeActivity home = standIn.signIn("zhang", "zhang123");
        String base = standIn.server.getBaseUrl();
        // The downloaded zip is unpacked under saveFilePath, so the package's index.html lands in
        // pack/20002/.
        assertEquals("S01 cb n1", exec(home, "writetoFileFunc", "[{'downloadFileUrl':'" + base + "downloadPackage?AppId=20002','saveFilePath':'20002/Temp/pack'}]", 5000));
        assertTrue(new File(FileUtils.getRootPath() + "20002/Temp/pack/20002/index.html").exists());
        // A download the server does not have answers with error n0 after waiting.
        assertEquals("F09 cb n0", exec(home, "writetoFileFunc", "[{'downloadFileUrl':'" + base + "none.zip','saveFilePath':'20002/Temp/none'}]", 5000));
        // A saveFilePath that climbs out with ".." is refused without waiting.
        assertEquals("F09 cb n0", exec(home, "writetoFileFunc", "[{'downloadFileUrl':'" + base + "none.zip','saveFilePath':'../../out'}]"));

        // attachmentPreview takes its options as a JSON string inside the array. It saves fileUrl
        // under fileName and opens it in a viewer by mime type.
        assertEquals("S01 cb n1", exec(home, "attachmentPreview", "[\"{'fileName':'20002/Temp/notes.html','fileUrl':'" + base + "web/20002/index.html'}\"]", 5000));
        Intent viewer = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("text/html", viewer.getType());
        assertEquals("F09 cb n0", exec(home, "attachmentPreview", "[\"{'fileName':'../notes.html','fileUrl':'x'}\"]"));

        // readFileFunc reads the file that the preview saved under the packages root.
        assertTrue(exec(home, "readFileFunc", "[{'fileType':'text','filePath':'20002/Temp/notes.html'}]").contains("<h1>Repairs</h1>"));
        FileUtils.appendToFile(FileUtils.getCachePath() + "secret.txt", "secret", false);
        // A file outside that root, reached with "..", is refused.
        assertTrue(exec(home, "readFileFunc", "[{'fileType':'text','filePath':'../secret.txt'}]").startsWith("F09"));
    }

    @Test
    public void pageStorageKeepsItsKeysApartFromTheAppSettings() throws Exception {
        UserBaseInfo.getInstance().saveUserName("zhang");
        CordovaWebActivity page = page();
        assertEquals("S01 cb sblue", exec(page, "nativeStorage", "[{'action':'setItem','key':'theme','value':'blue'}]"));
        assertEquals("S01 cb sblue", exec(page, "nativeStorage", "[{'action':'getItem','key':'theme'}]"));
        assertEquals("S01 cb [\"theme\"]", exec(page, "nativeStorage", "[{'action':'keys'}]"));
        // The page's storage does not see the app's own settings: user_name reads as empty there
        // and keeps its value in the app.
        assertEquals("S01 cb s", exec(page, "nativeStorage", "[{'action':'getItem','key':'user_name'}]"));
        assertEquals("zhang", UserBaseInfo.getInstance().getUserName());

        // The value "null" is refused, and so is an unknown action such as sort.
        assertTrue(exec(page, "nativeStorage", "[{'action':'setItem','key':'theme','value':'null'}]").startsWith("F09"));
        assertTrue(exec(page, "nativeStorage", "[{'action':'sort'}]").startsWith("F09"));
        // remove and clear send no answer to the page.
        assertNull(exec(page, "nativeStorage", "[{'action':'remove','key':'theme'}]"));
        exec(page, "nativeStorage", "[{'action':'setItem','key':'a','value':'1'}]");
        assertNull(exec(page, "nativeStorage", "[{'action':'clear'}]"));
        assertEquals("S01 cb []", exec(page, "nativeStorage", "[{'action':'keys'}]"));
        assertEquals("zhang", UserBaseInfo.getInstance().getUserName());
    }

    @Test
    public void networkStatusBadgeAndAnUnknownAction() throws Exception {
        CordovaWebActivity page = page();
        assertEquals("S01 cb n1", exec(page, "networkStatusFunc", "[]"));
        shadowOf((ConnectivityManager) page.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals("S01 cb n0", exec(page, "networkStatusFunc", "[]"));

        // The badge action sends a broadcast and no answer to the page.
        assertNull(exec(page, "setAppBadgeFunc", "[7]"));
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent badge = sent.get(sent.size() - 1);
        assertEquals("android.intent.action.BADGE_COUNT_UPDATE", badge.getAction());
        assertEquals(7, badge.getIntExtra("badge_count", 0));
        assertEquals("com.dalteto.mobile.activity.main.StartActivity", badge.getStringExtra("badge_count_class_name"));
        // An unknown action gets no answer.
        assertNull(exec(page, "noSuchFunc", "[]"));
    }

    @Test
    public void eventTrackingAppendsTheEventToTheLocalLog() throws Exception {
        UserBaseInfo.getInstance().saveUserName("zhang");
        assertNull(exec(page(), "eventTracking", "['open report 7']"));
        File log = new File(FileUtils.getRootPath() + "event_log.txt");
        // The log is written asynchronously; each event line starts with the login name and the
        // event name.
        StandIn.waitUntil(() -> log.exists() && FileUtils.readFileToString(log.getPath())
                .contains("{\"LoginName\":\"zhang\",\"EventName\":\"open report 7\","));
    }

    @Test
    public void deleteMediaRemovesTheCapturedFileInsideTheMediaFolderOnly() throws Exception {
        CordovaWebActivity page = page();
        File photo = new File(FileUtils.getMediaRootPath() + "p1.jpg"), outside = new File(FileUtils.getRootPath() + "keep.jpg");
        FileUtils.appendToFile(photo.getPath(), "jpg", false);
        FileUtils.appendToFile(outside.getPath(), "jpg", false);
        assertTrue(exec(page, "deleteMediaFunc", "[{'id':'p1','type':'image'}]").startsWith("S01"));
        assertFalse(photo.exists());
        // Deleting a file that is already gone fails.
        assertTrue(exec(page, "deleteMediaFunc", "[{'id':'p1','type':'image'}]").startsWith("F09"));
        // An id that climbs out of the media folder with ".." is refused, and the file outside
        // stays.
        assertTrue(exec(page, "deleteMediaFunc", "[{'id':'../packages/keep','type':'image'}]").startsWith("F09"));
        assertTrue(outside.exists());
    }
}
