package com.dalteto.mobile.activity.main;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Process;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalteto.mobile.StandIn;
import com.dalteto.mobile.StandInServer;
import com.dalteto.mobile.activity.center.Views;
import com.dalteto.mobile.base.UserBaseInfo;
import com.dalteto.mobile.dao.AppMenuManager;
import com.dalteto.mobile.dao.TodoDao;
import com.dalteto.mobile.entity.TodoInfo;
import com.dalteto.mobile.service.BaseRequestDataThreadPool;
import com.dalteto.mobile.service.FileOperationThreadPool;
import com.dalteto.mobile.util.FileUtils;
import com.dalteto.mobile.ydzj.shop.R;
import com.google.gson.JsonObject;
import com.lzy.okgo.db.DownloadManager;

import org.apache.cordova.engine.SystemWebView;
import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** HomeActivity after a sign-in against the stand-in server: the home tab's page and the jobs Home starts. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Rule
    public StandIn standIn = new StandIn();

    private static String text(InputStream in) {
        // The \A delimiter makes the first token the whole stream; an empty stream throws instead
        // of returning an empty string.
        return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
    }

    private static File root(String path) {
        return new File(FileUtils.getRootPath() + path);
    }

    private static String title(ViewGroup tabs, int i) {
        return ((TextView) tabs.getChildAt(i).findViewById(R.id.bottom_navigation_title)).getText().toString();
    }

    private static String loaded(HomeActivity home) {
        // The web view loads no page under Robolectric; this returns the last URL Home asked it to
        // load.
        return shadowOf((SystemWebView) home.findViewById(R.id.system_webview)).getLastLoadedUrl();
    }

    @Test
    public void homeTabDownloadsTheHomePackageAndShowsItsLocalPage() throws Exception {
        // Holding the package download for 3 s keeps the loading overlay visible when sign-in
        // returns.
        standIn.server.replyDelays.put("downloadPackage", 3000L);
        HomeActivity home = standIn.signIn("zhang", "zhang123");
        ViewGroup tabs = home.findViewById(R.id.BottomNavigationView);
        assertEquals(3, tabs.getChildCount());
        assertEquals("Home", title(tabs, 0));
        assertEquals(home.getString(R.string.bottom_item_text_app), title(tabs, 1));
        assertEquals(home.getString(R.string.bottom_item_text_me), title(tabs, 2));
        assertEquals(View.VISIBLE, home.findViewById(R.id.ray_main_loading).getVisibility());

        SystemWebView web = home.findViewById(R.id.system_webview);
        // The downloaded 10000.zip is unzipped into the 10000 folder and the page is loaded from
        // there as a file URL; the zip is removed afterwards.
        StandIn.waitUntil(() -> ("file:///" + root("10000/index.html").getPath()).equals(loaded(home)));
        assertTrue(text(new FileInputStream(root("10000/index.html"))).contains("<h1>Home</h1>"));
        assertFalse(root("10000.zip").exists());
        assertNotNull(web.getCordovaWebView().getPluginManager().getPlugin("IfcaPlugins"));
        assertEquals(View.VISIBLE, home.findViewById(R.id.img_start_logo).getVisibility());

        WebViewClient client = shadowOf(web).getWebViewClient();
        // The page-finished callback is called by hand because no page runs here; it is what hides
        // both the overlay and the start logo.
        client.onPageFinished(web, loaded(home));
        assertEquals(View.GONE, home.findViewById(R.id.ray_main_loading).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.img_start_logo).getVisibility());
        assertTrue(text(client.shouldInterceptRequest(web, "ifcaapp://cordova.js").getData()).contains("cordova"));
        assertArrayEquals(Files.readAllBytes(root("10000/home.png").toPath()),
                readAll(client.shouldInterceptRequest(web, "ifcaimg://packages/10000/home.png").getData()));
        // A path that climbs out of the root gets no response at all.
        assertNull(client.shouldInterceptRequest(web, "ifcaimg://../../../../../etc/hosts"));

        // opened again with the package on disk: the selected home tab shows the package's home_click.png
        HomeActivity again = (HomeActivity) StandIn.launch();
        ImageView icon = ((ViewGroup) again.findViewById(R.id.BottomNavigationView)).getChildAt(0)
                .findViewById(R.id.bottom_navigation_icon);
        assertTrue(icon.getDrawable() instanceof BitmapDrawable);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) != -1; ) out.write(b, 0, n);
        return out.toByteArray();
    }

    @Test
    public void homePackageThatFailsToDownloadLoadsTheOnlinePage() {
        // Without the home app's package on the server, Home falls back to the page at the
        // server's web/10000/index.html.
        standIn.server.webApps.remove(StandInServer.HOME_APP);
        HomeActivity home = standIn.signIn("zhang", "zhang123");
        StandIn.waitUntil(() -> (standIn.server.getBaseUrl() + "web/10000/index.html").equals(loaded(home)));
        assertEquals(View.VISIBLE, home.findViewById(R.id.ray_main_loading).getVisibility());
        SystemWebView web = home.findViewById(R.id.system_webview);
        shadowOf(web).getWebViewClient().onPageFinished(web, loaded(home));
        assertEquals(View.GONE, home.findViewById(R.id.ray_main_loading).getVisibility());
    }

    @Test
    public void userWithoutAHomeAppIsSentBackToTheLoginScreen() {
        // Removing every menu of AppType 0 leaves no home app.
        standIn.server.menus.removeIf(menu -> menu.get("AppType").getAsInt() == 0);
        HomeActivity home = standIn.signIn("zhang", "zhang123");
        assertTrue(home.isFinishing());
        Intent next;
        // Sign-in may start further Home intents, so those are skipped until the next started
        // screen, which must be the login screen.
        do {
            next = shadowOf(home).getNextStartedActivity();
        } while (next.getComponent().getClassName().equals(HomeActivity.class.getName()));
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void menuIconsAreUnzippedIntoMenuIconAndTheGridRefreshed() {
        // Holding the icon download for 5 s lets the grids be found and observed before the icons
        // arrive; otherwise the refresh could come before the observer is registered and the wait
        // would never end.
        standIn.server.replyDelays.put("downloadImage", 5000L);
        HomeActivity home = standIn.signIn("zhang", "zhang123");
        ((ViewGroup) home.findViewById(R.id.BottomNavigationView)).getChildAt(1).performClick();
        List<RecyclerView> grids = new ArrayList<>();
        StandIn.waitUntil(() -> grids(home.findViewById(R.id.fl_home), grids).size() > 0);
        assertFalse(root("MenuIcon/20001.png").exists());
        boolean[] refreshed = {false};
        for (RecyclerView grid : grids) {
            grid.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    refreshed[0] = true;
                }
            });
        }
        StandIn.waitUntil(() -> refreshed[0]);
        assertTrue(root("MenuIcon/20001.png").exists());
        assertTrue(root("MenuIcon/launchimage.png").exists());
        // The icon zip is unzipped into MenuIcon and then removed.
        assertFalse(root("MenuIcon/icon.zip").exists());
        assertTrue(AppMenuManager.getInstance().getAppMenuList(true, false).isEmpty());
    }

    private static List<RecyclerView> grids(View view, List<RecyclerView> found) {
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() != null) found.add((RecyclerView) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) grids(((ViewGroup) view).getChildAt(i), found);
        }
        return found;
    }

    @Test
    public void offlinePackagesOfTheAppsAreDownloaded() {
        standIn.signIn("zhang", "zhang123");
        StandIn.waitUntil(() -> AppMenuManager.getInstance().getAppMenuList(false, false).isEmpty());
        // Both packages end up unzipped in their app folders, 20002 records 1.0.0 as its installed
        // version, and 20003 gets no folder.
        assertTrue(root("20001/index.html").exists());
        assertTrue(root("20002/index.html").exists());
        assertFalse(root("20003").exists());
        assertEquals("1.0.0", AppMenuManager.getInstance().getMenuByAppIdForUpdate("20002").PackageOldVersion);
    }

    @Test
    public void todosAreSyncedAndTheirDataDownloaded() {
        standIn.signIn("zhang", "zhang123");
        StandIn.waitUntil(() -> root("20001/TodoData/T1.json").exists());
        assertEquals(2, TodoDao.getInstance().count());
        assertFalse(root("20001/TodoData/T1.zip").exists());
        StandIn.waitUntil(() -> TodoDao.getInstance().getPendingDownload().isEmpty());
        // no download record of a to-do is left behind (the offline package screens read them all as packages)
        StandIn.waitUntil(() -> DownloadManager.getInstance().getAll().stream().noneMatch(record -> record.extra1 instanceof TodoInfo));
    }

    @Test
    public void noticeBoardIsStoredAndShown() {
        standIn.signIn("zhang", "zhang123");
        // The flag is set once the notice board has been fetched; the stored JSON is then expected
        // to contain the notice text.
        StandIn.waitUntil(() -> UserBaseInfo.getInstance().getShowNoticeBoard());
        assertTrue(UserBaseInfo.getInstance().getMsgJsonStr().contains("Maintenance"));
    }

    @Test
    public void systemVersionIsStored() {
        standIn.signIn("zhang", "zhang123");
        StandIn.waitUntil(() -> "V2.3.0".equals(UserBaseInfo.getInstance().getVersion()));
    }

    @Test
    public void errorLogIsUploaded() throws Exception {
        // The log file is written on a worker pool, so its existence is polled before sign-in
        // starts the upload.
        FileOperationThreadPool.getInstance().writeUploadLog("upload failed");
        StandIn.waitUntil(() -> root("log/upload_log_text.txt").exists());
        standIn.signIn("zhang", "zhang123");
        StandIn.waitUntil(() -> !standIn.server.uploads.isEmpty());
        String name = standIn.server.uploads.keySet().iterator().next();
        // The upload is named android_, fourteen digits and _zhang.zip; its single entry must
        // match the local log file exactly, and the zip made under log/ is deleted after the
        // upload.
        assertTrue(name, name.matches("android_\\d{14}_zhang\\.zip"));
        assertEquals(new String(Files.readAllBytes(root("log/upload_log_text.txt").toPath()), StandardCharsets.UTF_8), Views.unzipped(standIn.server.uploads.get(name)));
        StandIn.waitUntil(() -> !root("log/" + name).exists());
    }

    @Test
    public void failedPackageDownloadIsReported() {
        // Taking 20002's package off the server makes its download fail, and that failure must
        // reach the server as the first reported log.
        standIn.server.webApps.remove("20002");
        standIn.signIn("zhang", "zhang123");
        StandIn.waitUntil(() -> !standIn.server.reportedLogs.isEmpty());
        JsonObject log = standIn.server.reportedLogs.get(0);
        assertEquals("A_Android_003", log.get("eventCode").getAsString());
        assertEquals("Error", log.get("logLevel").getAsString());
    }

    @Test
    public void homeWritesItsLocalLogs() throws Exception {
        standIn.signIn("zhang", "zhang123");
        StandIn.waitUntil(() -> root("app_log.txt").exists() && root("event_log.txt").exists());
        // event_log.txt holds a JSON array; an entry with LoginName zhang and the event name shown
        // is expected in it.
        JSONArray events = new JSONArray(text(new FileInputStream(root("event_log.txt"))));
        assertTrue(events.toString().contains("{\"LoginName\":\"zhang\",\"EventName\":\"打开首页\""));
        // The app log line is written later, after the to-do data download, so it is polled; a
        // read failure counts as not yet written.
        StandIn.waitUntil(() -> {
            try {
                return text(new FileInputStream(root("app_log.txt"))).contains("下载待办数据成功");
            } catch (IOException e) {
                return false;
            }
        });
    }

    @Test
    public void backPressedTwiceLeavesTheApp() {
        HomeActivity home = standIn.signIn("zhang", "zhang123");
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // The first back press only shows a toast and keeps Home open; the second finishes Home
        // and kills the process.
        assertEquals("再按一次退出应用", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(home.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void localTodoChangesWinWhenNotEarlier() {
        standIn.signIn("zhang", "zhang123");
        StandIn.waitUntil(() -> TodoDao.getInstance().count() == 2);
        // the page marks both to-dos done; the server then changes T2 later than that
        TodoDao.getInstance().updateStatus("K1", 1);
        TodoDao.getInstance().updateStatus("K2", 1);
        JsonObject t2 = standIn.server.todos.get(1);
        t2.addProperty("Status", 2);
        t2.addProperty("ModifyDatetime", "2099-01-01T00:00:00");
        // T9 exists only locally, marked modified with a late ModifyDatetime.
        TodoInfo gone = new TodoInfo();
        gone.id = "T9";
        gone.Thirdpartykey = "K9";
        gone.isModify = 1;
        gone.ModifyDatetime = "2099-01-01 00:00:00";
        TodoDao.getInstance().saveAll(Collections.singletonList(gone));

        boolean[] done = {false};
        // The sync's callback reports true on success, which is what the wait polls for.
        BaseRequestDataThreadPool.getInstance().getTodoByReceiveUser(StandInServer.HOME_APP, result -> done[0] = result);
        StandIn.waitUntil(() -> done[0]);
        // T9 is gone after the sync although it was modified locally, leaving two; T1 keeps the
        // local status 1 while T2 takes the server's 2, so one to-do is found at each status.
        assertEquals(2, TodoDao.getInstance().count());
        assertEquals(1, TodoDao.getInstance().queryPage(1, 10, "fire", 1).size());
        assertEquals(1, TodoDao.getInstance().queryPage(1, 10, "tap", 2).size());
    }

    @Test
    public void onlyPackagesWithANewVersionAreDownloadedAgain() {
        HomeActivity home = standIn.signIn("zhang", "zhang123");
        // The first sign-in downloads three packages; 20002 is queried with an empty
        // PackageVersion before any version of it is installed.
        StandIn.waitUntil(() -> AppMenuManager.getInstance().getAppMenuList(false, false).isEmpty() && packageQueries().size() == 3);
        assertTrue(packageQueries().contains("AppId=20002&PackageVersion="));

        for (JsonObject menu : standIn.server.menus) {
            // Every app but 20001 gets a newer version on the server.
            if (!menu.get("APPID").getAsString().equals("20001")) menu.addProperty("PackageVersion", "1.1.0");
        }
        while (shadowOf(home).getNextStartedActivity() != null) ;
        UserBaseInfo.getInstance().clearLoginInfo();
        HomeActivity again = standIn.signIn("zhang", "zhang123");
        // Unlike the first sign-in, the second Home's loading overlay is expected to be hidden at
        // once.
        assertEquals(View.GONE, again.findViewById(R.id.ray_main_loading).getVisibility());
        StandIn.waitUntil(() -> "1.1.0".equals(oldVersion("10000")) && "1.1.0".equals(oldVersion("20002")));
        List<String> queries = new ArrayList<>(packageQueries().subList(3, packageQueries().size()));
        Collections.sort(queries);
        // Only 10000 and 20002 are fetched again, each sending its installed 1.0.0; the queries
        // are sorted because the download order is not fixed, and 20001 keeps 1.0.0.
        assertEquals(Arrays.asList("AppId=10000&PackageVersion=1.0.0", "AppId=20002&PackageVersion=1.0.0"), queries);
        assertEquals("1.0.0", oldVersion("20001"));
    }

    private static String oldVersion(String appId) {
        return AppMenuManager.getInstance().getMenuByAppIdForUpdate(appId).PackageOldVersion;
    }

    private List<String> packageQueries() {
        List<String> found = new ArrayList<>();
        // calls and queries are parallel lists, read under the lock on calls and matched by index.
        synchronized (standIn.server.calls) {
            for (int i = 0; i < standIn.server.calls.size(); i++) {
                if (standIn.server.calls.get(i).endsWith("/downloadPackage")) found.add(standIn.server.queries.get(i));
            }
        }
        return found;
    }

    @Test
    public void todoDataIsUnzippedIntoTheFolderOfTheAppItsUrlNames() {
        JsonObject t1 = standIn.server.todos.get(0);
        // T3's URL names app 20001, T4's names none, and T5's names a path climbing out of the
        // root; all three belong to app 20002.
        String[][] more = {{"T3", "20002", "TodoData?appid=20001&id=T3"}, {"T4", "20002", "TodoData?id=T4"},
                {"T5", "20002", "TodoData?appid=../../..&id=T5"}};
        for (String[] todo : more) {
            JsonObject copy = t1.deepCopy();
            copy.addProperty("Id", todo[0]);
            copy.addProperty("Thirdpartykey", "K" + todo[0]);
            copy.addProperty("APPID", todo[1]);
            copy.addProperty("offlineDataUrl", todo[2]);
            standIn.server.todos.add(copy);
        }
        standIn.signIn("zhang", "zhang123");
        // Waits until only one to-do still lacks its data: T3's goes to 20001, T4's to its own app
        // 20002, and T5 stays pending, with nothing written outside the root.
        StandIn.waitUntil(() -> TodoDao.getInstance().getPendingDownload().size() == 1);
        assertTrue(root("20001/TodoData/T3.json").exists());
        assertTrue(root("20002/TodoData/T4.json").exists());
        assertEquals("T5", TodoDao.getInstance().getPendingDownload().get(0).id);
        assertFalse(root("../../../TodoData").exists());
    }
}
