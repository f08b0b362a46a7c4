/*
 * Runs the offline-data download screen from start to end, reaching it through the Applications
 * tab. Each test signs in with ApplicationsFragmentTest.openTab, taps the offline switch and takes
 * the next started activity as DownloadOfflineDataActivity. The helpers pickProject and tickApp
 * work the screen's project picker dialog and its app list, and they wait with StandIn.waitUntil
 * because both lists fill in the background. Results are checked in files under
 * FileUtils.getRootPath(), in OfflineAppDataDao rows and in DownloadManager records. The shared
 * confirm helper closes the message dialogs in the order they appear, so the expected texts must
 * be given in that order.
 */
package com.dalteto.mobile.activity.application;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.dalteto.mobile.StandIn;
import com.dalteto.mobile.base.UserBaseInfo;
import com.dalteto.mobile.dao.OfflineAppDataDao;
import com.dalteto.mobile.dao.TodoDao;
import com.dalteto.mobile.entity.DownloadOfflineAppDataInfo;
import com.dalteto.mobile.entity.TodoInfo;
import com.dalteto.mobile.util.FileUtils;
import com.dalteto.mobile.util.SpUtils;
import com.dalteto.mobile.widget.dialog.SearchListDialog;
import com.dalteto.mobile.ydzj.shop.R;
import com.lzy.okgo.db.DownloadManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import static com.dalteto.mobile.activity.application.ApplicationsFragmentTest.confirm;
import static com.dalteto.mobile.activity.application.ApplicationsFragmentTest.dialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DownloadOfflineDataActivityTest {

    @Rule
    public StandIn standIn = new StandIn();

    /** Signs in, opens the Applications tab, switches to offline and gives the screen that opens. */
    private DownloadOfflineDataActivity openScreen() {
        Activity home = ApplicationsFragmentTest.openTab(standIn);
        home.findViewById(R.id.ray_change_offline).performClick();
        // StandIn.next(home) returns the activity started from home, and the cast fails if the
        // offline switch opened some other screen.
        return (DownloadOfflineDataActivity) StandIn.next(home);
    }

    /** Ticks the app row named name in the screen's app list. */
    private static void tickApp(DownloadOfflineDataActivity screen, String name) {
        RecyclerView list = screen.findViewById(R.id.rv_download_app);
        // Rows are bound only after the list loads, so reading the child count at once could find
        // zero rows and tick nothing. Every row whose checkbox text equals name is clicked, so
        // rows with the same name are all toggled.
        StandIn.waitUntil(() -> list.getChildCount() > 0);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView box = list.getChildAt(i).findViewById(R.id.cb_offline_app_select);
            if (name.equals(box.getText().toString())) box.performClick();
        }
    }

    /** Opens the project picker, searches for text and picks the one project found. */
    private static void pickProject(DownloadOfflineDataActivity screen, String text) {
        // The project row is clicked inside the wait, so the click repeats until a
        // SearchListDialog is showing, even if the first taps come before the screen can open it.
        StandIn.waitUntil(() -> {
            screen.findViewById(R.id.ray_select_project).performClick();
            return dialog(SearchListDialog.class, null) != null;
        });
        Dialog picker = dialog(SearchListDialog.class, null);
        EditText search = picker.findViewById(R.id.edt_dialog_search);
        search.requestFocus();
        search.setText(text);
        picker.findViewById(R.id.tv_dialog_search).performClick();
        RecyclerView found = picker.findViewById(R.id.rv_dialog_data);
        // Both the adapter count and the laid-out children must be exactly one, so the search has
        // to narrow to a single match before that row is clicked. With "Park" the match is Park
        // Mall with id P2, as the next assertions check.
        StandIn.waitUntil(() -> found.getAdapter().getItemCount() == 1 && found.getChildCount() == 1);
        found.getChildAt(0).performClick();
    }

    @Test
    public void projectPickedBySearchGetsTheTickedAppsDataPacket() throws Exception {
        DownloadOfflineDataActivity screen = openScreen();
        // Switches on the project data set, so the download writes ProjectData for the chosen
        // project.
        screen.findViewById(R.id.sbtn_project_data_set).performClick();
        pickProject(screen, "Park");
        assertEquals("Park Mall", ((TextView) screen.findViewById(R.id.tv_projectName)).getText().toString());
        assertEquals("P2", UserBaseInfo.getInstance().getProjecId());

        tickApp(screen, "Inspection");
        screen.findViewById(R.id.tv_download_offline_data).performClick();
        // The screen finishes only after this result dialog is confirmed.
        confirm("下载成功1条");
        assertTrue(screen.isFinishing());

        // Project data for app 20001 is written as ProjectData/ProjectData.json in that app's
        // folder and is read back as UTF-8.
        String data = new String(Files.readAllBytes(new File(FileUtils.getRootPath() + "20001/ProjectData/ProjectData.json").toPath()), "UTF-8");
        assertTrue(data, data.contains("\"ProjectId\":\"P2\""));
        DownloadOfflineAppDataInfo row = OfflineAppDataDao.getInstance().getDownloadInfo("P2", "20001");
        // A finished download leaves updateState 2 and a downloadDate of 14 characters, the same
        // length as stamps such as 20200101000000.
        assertEquals(2, row.updateState);
        assertEquals(14, row.downloadDate.length());
        // No DownloadManager record may still hold a DownloadOfflineAppDataInfo in extra1 once the
        // download is done.
        assertTrue(DownloadManager.getInstance().getAll().stream().noneMatch(record -> record.extra1 instanceof DownloadOfflineAppDataInfo));
    }

    /**
     * Stores a row for an app whose data was already downloaded at downloadDate, with updateState
     * 2 as after a finished download.
     */
    private static void saved(String projectId, String appId, String downloadDate) {
        DownloadOfflineAppDataInfo row = new DownloadOfflineAppDataInfo();
        row.projectId = projectId;
        row.appID = appId;
        row.downloadDate = downloadDate;
        row.updateState = 2;
        OfflineAppDataDao.getInstance().save(row);
    }

    @Test
    public void checkProjectDataMarksThePacketsNewerThanTheDownloadedOnes() {
        Activity home = ApplicationsFragmentTest.openTab(standIn);
        // P1's date lies in the year 2999, so no packet from the server can be newer, while both
        // P2 rows date from 2020.
        saved("P1", "20001", "29991231000000");
        saved("P2", "20001", "20200101000000");
        saved("P2", "20002", "20200101000000");
        home.findViewById(R.id.ray_change_offline).performClick();
        DownloadOfflineDataActivity screen = (DownloadOfflineDataActivity) StandIn.next(home);
        // The screen must have called checkProjectData on the server before a project is picked.
        StandIn.waitUntil(() -> standIn.server.calls.toString().contains("checkProjectData"));
        screen.findViewById(R.id.sbtn_project_data_set).performClick();
        pickProject(screen, "Park");
        // All three rows start at state 2, so the two watched rows add up to 4 until the check
        // changes one of them, and the wait ends at the first change. Only P2/20001 then drops to
        // 1; P2/20002 and P1/20001 stay at 2.
        StandIn.waitUntil(() -> OfflineAppDataDao.getInstance().getDownloadInfo("P2", "20001").updateState
                + OfflineAppDataDao.getInstance().getDownloadInfo("P1", "20001").updateState != 4);
        assertEquals(1, OfflineAppDataDao.getInstance().getDownloadInfo("P2", "20001").updateState);
        assertEquals(2, OfflineAppDataDao.getInstance().getDownloadInfo("P2", "20002").updateState);
        assertEquals(2, OfflineAppDataDao.getInstance().getDownloadInfo("P1", "20001").updateState);
    }

    @Test
    public void appWithUnsyncedDataIsSkippedAndTheToDoDataCounted() {
        Activity home = ApplicationsFragmentTest.openTab(standIn);
        StandIn.waitUntil(() -> new File(FileUtils.getRootPath() + "20001/TodoData/T1.json").exists());
        FileUtils.deleteDirectory(FileUtils.getRootPath() + "20001/TodoData");
        TodoDao.getInstance().clearAll();
        TodoDao.getInstance().saveAll(Arrays.asList(todo("T1", "20001"), todo("T2", "20002")));
        // The test relies on setting key 20001 to true in SpUtils to make Inspection, app 20001,
        // count as having unsynced data.
        SpUtils.put(home, "20001", true);

        home.findViewById(R.id.ray_change_offline).performClick();
        DownloadOfflineDataActivity screen = (DownloadOfflineDataActivity) StandIn.next(home);
        // The to-do data set is enabled because to-dos are waiting.
        assertTrue(screen.findViewById(R.id.sbtn_todo_data_set).isEnabled());
        screen.findViewById(R.id.sbtn_todo_data_set).performClick();
        screen.findViewById(R.id.sbtn_project_data_set).performClick();
        tickApp(screen, "Inspection");
        screen.findViewById(R.id.tv_download_offline_data).performClick();
        // The unsynced-data message for Inspection comes first, then the summary of one success
        // and one failure.
        confirm("【Inspection】有未同步提交的数据，请先同步数据！");
        confirm("下载成功1条,下载失败1条");
        // T1's to-do data is written again, Inspection gets no project data, and no T2.zip is left
        // under 20002.
        assertTrue(new File(FileUtils.getRootPath() + "20001/TodoData/T1.json").exists());
        assertFalse(new File(FileUtils.getRootPath() + "20001/ProjectData").exists());
        assertFalse(new File(FileUtils.getRootPath() + "20002/TodoData/T2.zip").exists());
    }

    /** A to-do whose offline data is not downloaded yet. */
    private TodoInfo todo(String id, String appId) {
        TodoInfo todo = new TodoInfo();
        todo.id = id;
        todo.appID = appId;
        todo.Thirdpartykey = "K" + id;
        todo.offlineDataUrl = standIn.server.getBaseUrl() + "TodoData?appid=" + appId + "&id=" + id;
        todo.downloadDataVersion = "";
        return todo;
    }
}
