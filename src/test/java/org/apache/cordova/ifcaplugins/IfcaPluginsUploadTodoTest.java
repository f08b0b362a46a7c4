/*
 * Tests drive the plugin of the home screen's web view directly: each test signs in through the
 * StandIn rule, then calls execute with an action name and JSON argument text, as the page's
 * cordova.exec would, and captures the answer instead of sending it to the page. The answers are
 * checked against the local to-do and upload-queue stores, the completed-task database,
 * SharedPreferences and the uploads received by the rule's server. signIn must run first in every
 * test, because call reads the web view through home, which stays null until then.
 */
package org.apache.cordova.ifcaplugins;

import android.content.Context;
import android.net.ConnectivityManager;

import com.dalteto.mobile.StandIn;
import com.dalteto.mobile.activity.main.HomeActivity;
import com.dalteto.mobile.base.BaseApplication;
import com.dalteto.mobile.base.UserBaseInfo;
import com.dalteto.mobile.dao.TodoDao;
import com.dalteto.mobile.dao.UploadCompleteTaskDatabase;
import com.dalteto.mobile.dao.UploadTaskDao;
import com.dalteto.mobile.util.FileUtils;
import com.dalteto.mobile.util.SpUtils;
import com.dalteto.mobile.ydzj.shop.R;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.apache.cordova.engine.SystemWebView;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The plugin's upload, to-do and offline actions as the home page calls them through cordova.exec: on the plugin of
 * the home tab's web view.
 */
@RunWith(RobolectricTestRunner.class)
public class IfcaPluginsUploadTodoTest {

    /**
     * Gives the sign-in, the polling helper waitUntil and the server whose received uploads the
     * online upload test unzips.
     */
    @Rule public StandIn standIn = new StandIn();
    private HomeActivity home;

    private void signIn() {
        home = standIn.signIn("zhang", "zhang123");
        // Waits for the web view that call looks up by id and for exactly two rows in the local
        // to-do table, because the to-do test expects K1 and K2 and a Total of 2.
        StandIn.waitUntil(() -> home.findViewById(R.id.system_webview) != null && TodoDao.getInstance().count() == 2);
    }

    /** The page's cordova.exec("IfcaPlugins", action, args): the first result it gets back. */
    private PluginResult call(String action, String args) throws Exception {
        CordovaWebView web = ((SystemWebView) home.findViewById(R.id.system_webview)).getCordovaWebView();
        // A one-element array lets the anonymous callback below store the answer, since it may
        // only read effectively final locals.
        PluginResult[] result = new PluginResult[1];
        // The overridden sendPluginResult keeps the answer here rather than passing it on to the
        // web view as CallbackContext normally does.
        web.getPluginManager().getPlugin("IfcaPlugins").execute(action, new JSONArray(args), new CallbackContext(action, web) {
            @Override
            public void sendPluginResult(PluginResult pluginResult) {
                result[0] = pluginResult;
            }
        });
        // Polls instead of reading result[0] right after execute, so an answer sent after execute
        // has returned is still caught.
        StandIn.waitUntil(() -> result[0] != null);
        return result[0];
    }

    /**
     * Builds the array text that org.json reads leniently (unquoted keys, single quotes), e.g.
     * page(2, 1, "", 0) gives [{PageIndex:2,PageSize:1,Keyword:'',Status:0}].
     */
    private static String page(int index, int size, String keyword, int status) {
        return "[{PageIndex:" + index + ",PageSize:" + size + ",Keyword:'" + keyword + "',Status:" + status + "}]";
    }

    /** The Thirdpartykeys of a to-do list answer, read where the page reads them; each item must show the status. */
    private static HashSet<String> keys(PluginResult result, int status) throws Exception {
        JSONArray content = new JSONObject(result.getMessage()).getJSONArray("Content");
        HashSet<String> keys = new HashSet<>();
        for (int i = 0; i < content.length(); i++) {
            // MessageContent is itself JSON text, so it is parsed a second time to reach Extras.
            JSONObject extras = new JSONObject(content.getJSONObject(i).getJSONObject("Notification")
                    .getString("MessageContent")).getJSONObject("Extras");
            assertEquals(status, extras.getInt("Status"));
            keys.add(extras.getString("Thirdpartykey"));
        }
        return keys;
    }

    private static HashSet<String> set(String... keys) {
        return new HashSet<>(Arrays.asList(keys));
    }

    @Test
    public void todoListPagesTheLocalTableAndShowsALocalStatusChange() throws Exception {
        signIn();
        // A page size of 1 puts one to-do on each page while Total still counts both, and joining
        // the key sets of pages 1 and 2 checks they cover K1 and K2 without depending on their
        // order.
        PluginResult first = call("getTodolistFunc", page(1, 1, "", 0));
        assertEquals(2, new JSONObject(first.getMessage()).getInt("Total"));
        HashSet<String> both = keys(first, 0);
        both.addAll(keys(call("getTodolistFunc", page(2, 1, "", 0)), 0));
        assertEquals(set("K1", "K2"), both);
        assertEquals(set("K1"), keys(call("getTodoByReceiveUserFunc", page(1, 10, "fire", 0)), 0));

        // getStatus returns an int, so it is compared with the enum's ordinal.
        assertEquals(PluginResult.Status.OK.ordinal(), call("updateTodoStatusFunc", "[{Thirdpartykey:'K1',Status:1}]").getStatus());
        // After the change K1 is listed only under status 1, and K2 stays the only to-do under
        // status 0.
        assertEquals(set("K1"), keys(call("getTodolistFunc", page(1, 10, "", 1)), 1));
        assertEquals(set("K2"), keys(call("getTodolistFunc", page(1, 10, "", 0)), 0));
        // a refresh from the server keeps the newer local change
        assertEquals(set("K1"), keys(call("refreshTodoListFunc", page(1, 10, "", 1)), 1));
        assertEquals("K1", TodoDao.getInstance().getAll().get(0).Thirdpartykey);
    }

    @Test
    public void offlineStatusAndUnsyncedDataFlag() throws Exception {
        signIn();
        assertEquals("0", call("getofflinestatusFunc", "[]").getMessage());
        // Before this the signed-in user counts as online, giving "0".
        UserBaseInfo.getInstance().setIsOffline(true);
        assertEquals("1", call("getofflinestatusFunc", "[]").getMessage());

        assertEquals(PluginResult.Status.OK.ordinal(),
                call("setofflineDataSyncFunc", "[{offlineDataStatus:true,AppID:'20001'}]").getStatus());
        // Read with a default of false, so true shows the plugin wrote the flag under the AppID
        // key.
        assertEquals(true, SpUtils.get(BaseApplication.getInstance().getContext(), "20001", false));
    }

    /** uploadFile(Online)Func's argument: the task as JSON text, with one photo. */
    private static String task(String photo, String more) throws Exception {
        // more is spliced inside the object, so it must begin with a comma, as in
        // ",AudioCollection:['a1']".
        JSONObject task = new JSONObject("{TaskTitle:'Fire doors',AppId:'20001',Taskid:'T1',BizData:{Result:'passed'},"
                + "ImageCollection:['" + photo + "']" + more + "}");
        // The plugin receives the task as a string element of the array, not as a nested object.
        return new JSONArray().put(task.toString()).toString();
    }

    private static byte[] photo() throws Exception {
        byte[] bytes = new byte[150000];
        // A fixed seed gives the same 150000 bytes on every run; the file is named p1.jpg because
        // that is the name task lists.
        new Random(1).nextBytes(bytes);
        Files.write(new File(FileUtils.getMediaRootPath() + "p1.jpg").toPath(), bytes);
        return bytes;
    }

    @Test
    public void onlineUploadZipsTheTaskAndAnswersOnceTheServerHasIt() throws Exception {
        signIn();
        byte[] photo = photo();
        JSONObject answer = new JSONObject(call("uploadFileOnlineFunc", task("p1.jpg", "")).getMessage());
        assertEquals(200, answer.getInt("statusCode"));
        assertEquals("20001", answer.getString("appID"));
        // The zip is named after the completed task stored for Taskid T1, so the record must exist
        // by the time the answer arrives.
        assertEquals(UploadCompleteTaskDatabase.getInstance().queryTasksByTaskEnterId("T1").get(0).taskId + ".zip",
                answer.getString("zipName"));

        Map<String, byte[]> zip = new HashMap<>();
        // Unzips the bytes the server received under that name into a map from entry name to
        // content.
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(standIn.server.uploads.get(answer.getString("zipName"))))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
                for (int b; (b = in.read()) != -1; ) out.write(b);
                zip.put(entry.getName(), out.toByteArray());
            }
        }
        assertEquals("passed", new JSONObject(new String(zip.get("BizData.json"), "UTF-8")).getString("Result"));
        // The photo must arrive byte for byte under its own file name, next to the task's BizData
        // written as BizData.json.
        assertArrayEquals(photo, zip.get("p1.jpg"));
        // After a successful online upload nothing for the app is left in the queue.
        assertEquals("[]", call("getUploadTasklistFunc", "[{AppID:'20001'}]").getMessage());
    }

    @Test
    public void withoutNetworkTheTaskAndItsRecordingWaitInTheQueue() throws Exception {
        signIn();
        photo();
        Files.write(new File(FileUtils.getAudioDir() + "a1.mp3").toPath(), new byte[]{1, 2, 3});
        // With no active network the device counts as offline, so the upload is expected to be
        // queued.
        shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        assertEquals("upload success", call("uploadFileFunc", task("p1.jpg", ",AudioCollection:['a1']")).getStrMessage());
        // Two queue rows are expected: one for the task and one for its recording, both under T1,
        // as the next check shows.
        StandIn.waitUntil(() -> UploadTaskDao.getInstance().queryAll().size() == 2);
        assertEquals("[\"T1\",\"T1\"]", call("getUploadTasklistFunc", "[{AppID:'20001'}]").getMessage());
        assertEquals("Pause", UploadTaskDao.getInstance().queryAll().get(1).status);
        // p2.jpg was never written to the media folder, so this upload must fail.
        assertEquals(PluginResult.Status.ERROR.ordinal(), call("uploadFileFunc", task("p2.jpg", "")).getStatus());
    }
}
