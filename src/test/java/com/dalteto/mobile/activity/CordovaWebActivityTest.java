/*
 * Runs the Cordova page screen under Robolectric, reached from the login screen or a signed-in
 * Home through the StandIn rule, or built directly by page() from the plugin test. Robolectric's
 * web view runs no page, so each test calls the WebViewClient and WebChromeClient the screen
 * installed, in the order a browser would. It then checks what the screen changed: the loaded
 * address, the toolbar, the progress bar, history handling, the resources its schemes serve and
 * the file-chooser result. loaded() and served() are static so other tests can read a screen the
 * same way.
 */
package com.dalteto.mobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalteto.mobile.StandIn;
import com.dalteto.mobile.activity.center.Views;
import com.dalteto.mobile.activity.main.HomeActivity;
import com.dalteto.mobile.activity.main.LoginActivity;
import com.dalteto.mobile.base.UserBaseInfo;
import com.dalteto.mobile.util.FileUtils;
import com.dalteto.mobile.ydzj.shop.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Scanner;

import static org.apache.cordova.ifcaplugins.IfcaPluginsPageActionsTest.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Cordova page screen and the pages the app opens in it: register (its Me tab row is in CenterFragmentTest)
 * and Cordova debug. The web view is Robolectric's: a test plays the framework's part by calling the clients the
 * screen gave it.
 */
@RunWith(RobolectricTestRunner.class)
public class CordovaWebActivityTest {

    @Rule
    public StandIn standIn = new StandIn();

    /** The page the screen loaded, once it has. */
    public static String loaded(Activity screen) {
        WebView web = screen.findViewById(R.id.system_webview);
        // The screen may load only after a posted main-looper task or a server reply, so this
        // idles the looper until the shadow has recorded any URL instead of reading it straight
        // after setup.
        StandIn.waitUntil(() -> shadowOf(web).getLastLoadedUrl() != null);
        return shadowOf(web).getLastLoadedUrl();
    }

    /** Taps Home's tab at index, then the shown view with the text. */
    static void tap(HomeActivity home, int tab, String text) {
        ((ViewGroup) home.findViewById(R.id.BottomNavigationView)).getChildAt(tab).performClick();
        // Tab content arrives asynchronously, so the wait makes sure the row with that text exists
        // before withText looks it up.
        StandIn.waitUntil(() -> Views.texts(home).contains(text));
        Views.withText(home, text).performClick();
    }

    @Test
    public void registerPageOpensFromTheLoginScreen() {
        // Set before openLogin so that the register link has an address to open; the test then
        // expects exactly this address as the loaded page.
        String url = standIn.server.getBaseUrl() + "web/register/index.html";
        UserBaseInfo.getInstance().setRegisterUrl(url); // fetched at an earlier sign-in
        LoginActivity login = standIn.openLogin();
        login.findViewById(R.id.tv_register).performClick();
        Activity page = StandIn.next(login);
        assertEquals(url, loaded(page));
        // The register page hides the toolbar, while an app page opened from Home shows it (see
        // the app-page test).
        assertEquals(View.GONE, page.findViewById(R.id.webview_toolbar).getVisibility());
    }

    @Test
    public void cordovaDebugPageOpensFromTheMeTab() {
        HomeActivity home = standIn.signIn("zhang", "zhang123");
        // Tab index 2 holds the Me tab's rows; the row text comes from the string resource, so the
        // lookup follows the app's own label.
        tap(home, 2, home.getString(R.string.me_cordova_debug));
        Activity page = StandIn.next(home);
        assertEquals("http://demo.example/appadmin/Cordova/index.html", loaded(page));
        assertEquals("Cordova调试", ((TextView) page.findViewById(R.id.tv_toolbar_titile)).getText().toString());
    }

    @Test
    public void appPageShowsToolbarAndProgressGoesBackThroughHistoryAndThenRefreshesHome() {
        HomeActivity home = standIn.signIn("zhang", "zhang123");
        // Tab 1 is Applications; Sales has no local package, so it opens the server's web address
        // with the app's name as the toolbar title.
        tap(home, 1, "Sales");
        CordovaWebActivity page = (CordovaWebActivity) StandIn.next(home);
        String url = standIn.server.getBaseUrl() + "web/20003/index.html";
        assertEquals(url, loaded(page));
        assertEquals(View.VISIBLE, page.findViewById(R.id.webview_toolbar).getVisibility());
        assertEquals("Sales", ((TextView) page.findViewById(R.id.tv_toolbar_titile)).getText().toString());
        // Close stays hidden until back has gone back once inside the web view.
        assertEquals(View.GONE, page.findViewById(R.id.tv_toolbar_close).getVisibility());

        WebView web = page.findViewById(R.id.system_webview);
        ProgressBar progress = page.findViewById(R.id.progressbar_loading_webview);
        // Calls the clients as a browser would (start, progress 40, finish): the bar must show 40
        // while loading and be GONE once finished.
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 40);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(40, progress.getProgress());
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        assertEquals(View.GONE, progress.getVisibility());

        // Two history entries let toolbar back call goBack once instead of finishing; after that
        // the test expects the back key to finish the screen and Home to load its refresh call.
        shadowOf(web).pushEntryToHistory(url);
        shadowOf(web).pushEntryToHistory(url + "#detail");
        page.findViewById(R.id.tv_toolbar_back).performClick();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertEquals(View.VISIBLE, page.findViewById(R.id.tv_toolbar_close).getVisibility());
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(page.isFinishing());
        WebView homeWeb = home.findViewById(R.id.system_webview);
        StandIn.waitUntil(() -> "javascript:nativeCallRefresh()".equals(shadowOf(homeWeb).getLastLoadedUrl()));
    }

    /** What the screen's web view client serves for the address, or null. */
    static String served(WebView web, String url) {
        WebResourceResponse response = shadowOf(web).getWebViewClient().shouldInterceptRequest(web, url);
        // The "\\A" delimiter matches only the input's start, so next() returns the whole stream
        // as one token; null means the client served nothing.
        return response == null ? null : new Scanner(response.getData(), "UTF-8").useDelimiter("\\A").next();
    }

    @Test
    public void schemesServeAssetsAndStorageButNothingOutsideTheirFolders() throws Exception {
        // page() builds the screen directly, without a sign-in.
        WebView web = page().findViewById(R.id.system_webview);
        FileUtils.appendToFile(FileUtils.getMediaRootPath() + "p1.jpg", "photo", false);
        FileUtils.appendToFile(FileUtils.getAudioDir() + "a1.mp3", "audio", false);
        FileUtils.appendToFile(FileUtils.getVideoDir() + "v1.mp4", "video", false);
        // Puts a file one level above the cache folder, so a "../" address that left its scheme's
        // folder would reach it.
        FileUtils.appendToFile(FileUtils.getCachePath() + "../secret.txt", "secret", false);

        assertTrue(served(web, "ifcaapp://cordova.js").contains("cordova"));
        assertEquals("photo", served(web, "ifcaimg://upload/p1.jpg"));
        assertEquals("audio", served(web, "ifcaaudio://a1.mp3"));
        assertEquals("video", served(web, "ifcavideo://v1.mp4"));
        // The next three climb out of their scheme's folder with "../" and the last names a file
        // that does not exist; each must give null.
        assertNull(served(web, "ifcaimg://../secret.txt"));
        assertNull(served(web, "ifcaaudio://../p1.jpg"));
        assertNull(served(web, "ifcavideo://../audio/a1.mp3"));
        assertNull(served(web, "ifcaimg://upload/none.jpg"));
    }

    @Test
    public void fileChooserHandsThePickedPictureToThePage() throws Exception {
        CordovaWebActivity page = page();
        WebView web = page.findViewById(R.id.system_webview);
        File picture = new File(FileUtils.getMediaRootPath() + "pick.jpg");
        FileUtils.appendToFile(picture.getPath(), "jpg", false);
        // An array cell lets the callback lambda, which can only capture an effectively final
        // variable, hand the picked URIs out.
        Uri[][] given = new Uri[1][];
        WebChromeClient.FileChooserParams images = new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        };

        // The screen answers the chooser with a popup of sources; its photo-select entry starts an
        // ACTION_GET_CONTENT pick for result.
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, uris -> given[0] = uris, images);
        PopupWindow sources = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        sources.getContentView().findViewById(R.id.tv_picture_select_photo).performClick();
        Intent gallery = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        assertEquals("image/*", gallery.getType());
        // A RESULT_OK reply carrying the file's URI must reach the stored callback as its first
        // URI.
        shadowOf(page).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        assertEquals(Uri.fromFile(picture), given[0][0]);
    }
}
