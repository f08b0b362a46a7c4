package com.dalteto.mobile.activity.center;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalteto.mobile.StandIn;
import com.dalteto.mobile.activity.application.ApplicationsFragmentTest;
import com.dalteto.mobile.activity.offlinepackage.NetworkSetActivity;
import com.dalteto.mobile.base.UserBaseInfo;
import com.dalteto.mobile.dao.AppMenuManager;
import com.dalteto.mobile.dao.UploadCompleteTaskDatabase;
import com.dalteto.mobile.dao.UploadTaskDao;
import com.dalteto.mobile.entity.AppMenuInfo;
import com.dalteto.mobile.entity.UploadCompleteTaskInfo;
import com.dalteto.mobile.entity.UploadTaskInfo;
import com.dalteto.mobile.util.FileUtils;
import com.dalteto.mobile.ydzj.shop.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.dalteto.mobile.activity.center.Views.opened;
import static com.dalteto.mobile.activity.center.Views.texts;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TaskManagerActivityTest {

    @Rule
    public StandIn standIn = new StandIn();

    @Before
    public void emptyTables() {
        // Completed tasks are removed one by one by taskEnterId, the key deleteTaskInfo takes; the
        // stored user name is set to zhang, the same userName that done() gives its tasks.
        UploadTaskDao.getInstance().clearAll();
        for (UploadCompleteTaskInfo done : UploadCompleteTaskDatabase.getInstance().queryAll()) {
            UploadCompleteTaskDatabase.getInstance().deleteTaskInfo(done.taskEnterId);
        }
        UserBaseInfo.getInstance().saveUserName("zhang");
    }

    /** A pending upload of a file of size bytes, stored as the web page's upload call stores it. */
    private static void pending(String id, String app, int size) throws Exception {
        UploadTaskInfo task = new UploadTaskInfo();
        // A real file of size zero bytes is written under the media root, so the delete test can
        // check that the file goes away and the upload test can compare what the server received
        // byte for byte.
        task.filePath = new File(FileUtils.getMediaRootPath(), id + ".zip").getPath();
        Files.write(new File(task.filePath).toPath(), new byte[size]);
        task.taskId = task.createDate = task.title = id;
        task.taskEnterID = "E-" + id;
        task.fileSize = size;
        task.AgentId = app;
        task.status = "Pause";
        UploadTaskDao.getInstance().insertTaskInfo(task);
    }

    private static void done(String id, String app, String enterId, String title, String path) {
        UploadCompleteTaskInfo task = new UploadCompleteTaskInfo();
        task.taskId = id;
        task.taskEnterId = enterId;
        task.title = title;
        task.AgentId = app;
        task.filePath = path;
        // The last digit of UploadDate is the id's length, so c1 gets 2 and b333 gets 4; ids of
        // different lengths therefore get distinct, ordered dates.
        task.UploadDate = "2024-05-0" + id.length();
        task.userName = "zhang";
        UploadCompleteTaskDatabase.getInstance().insert(task);
    }

    private static TaskUploadListActivity uploadList(String app) {
        // Builds the per-app upload list directly, passing the app id in the APP_ID extra that a
        // tap on the manager's row also sets.
        return Robolectric.buildActivity(TaskUploadListActivity.class, new Intent(RuntimeEnvironment.getApplication(), TaskUploadListActivity.class)
                .putExtra(TaskUploadListActivity.APP_ID, app)).setup().get();
    }

    @Test
    public void listsEachAppWithItsPendingCountAndTheGearSetsUploadOverMobileData() throws Exception {
        AppMenuInfo inspection = new AppMenuInfo(), repairs = new AppMenuInfo();
        inspection.appId = "20001";
        inspection.appName = "Inspection";
        repairs.appId = "20002";
        repairs.appName = "Repairs";
        AppMenuManager.getInstance().saveAppMenuList(Arrays.asList(inspection, repairs));
        pending("t1", "20001", 10);
        pending("t2", "99999", 10);
        pending("t3", "20001", 10);
        done("c1", "20002", "E9", "Leak", "c1.jpg");

        TaskManagerActivity screen = Robolectric.buildActivity(TaskManagerActivity.class).setup().get();
        ViewGroup list = screen.findViewById(R.id.rv_task_manager);
        StandIn.waitUntil(() -> list.getChildCount() == 3);
        // Three rows are expected: Inspection with its two pending tasks, an upload_task row
        // counting the one task of app 99999 (which is not in the menu), and Repairs at 0, since
        // its only task is completed.
        assertEquals(Arrays.asList("Inspection", "2", screen.getString(R.string.upload_task), "1", "Repairs", "0"), texts(list));

        screen.findViewById(R.id.iv_toolbar_right).performClick();
        NetworkSetActivity set = opened(NetworkSetActivity.class);
        assertTrue(texts(set).containsAll(Arrays.asList(screen.getString(R.string.setting_upload_setting),
                screen.getString(R.string.user_network_is_mobile_upload))));
        set.findViewById(R.id.sbtn_download_set).performClick();
        assertFalse(UserBaseInfo.getInstance().getUploadNetworkForMobile());
        set.findViewById(R.id.sbtn_download_set).performClick();
        assertTrue(UserBaseInfo.getInstance().getUploadNetworkForMobile());

        list.getChildAt(0).performClick();
        assertEquals("20001", Views.started(TaskUploadListActivity.class.getName()).getStringExtra(TaskUploadListActivity.APP_ID));
    }

    @Test
    public void uploadListDeletesPausesAndContinuesTasksUntilTheyAreUploaded() throws Exception {
        standIn.session();
        // t1 is 250000 bytes, shown as 244.14KB (250000 / 1024), which takes three chunks; t2 at
        // 100 bytes is there only to be deleted.
        pending("t1", "20001", 250000);
        pending("t2", "20001", 100);
        View tab = uploadList("20001").getSupportFragmentManager().getFragments().get(0).getView();
        ViewGroup rows = tab.findViewById(R.id.rv_uploading_list);
        StandIn.waitUntil(() -> rows.getChildCount() == 2);
        assertTrue(texts(rows).containsAll(Arrays.asList("t1", "0B/244.14KB", tab.getContext().getString(R.string.upload_state_pause), "t2")));

        // Row 1 is t2; deleting it removes the database row and the zip file as well.
        rows.getChildAt(1).findViewById(R.id.btn_uploading_task_delete).performClick();
        StandIn.waitUntil(() -> rows.getChildCount() == 1);
        assertNull(UploadTaskDao.getInstance().queryTaskInfoById("t2"));
        assertFalse(new File(FileUtils.getMediaRootPath(), "t2.zip").exists());

        // Each chunk's reply is held 800 ms, long enough for a stop tap to land while a chunk is
        // still being answered.
        standIn.server.replyDelays.put("UploadFileTask", 800L);
        View status = rows.getChildAt(0).findViewById(R.id.img_uploading_status);
        TextView size = rows.getChildAt(0).findViewById(R.id.tv_uploading_file_size);
        // Starts t1 and stops it with the same status button after the first chunk; then the
        // continue-all and pause-all buttons run and stop the second chunk; the last status tap
        // lets the upload finish, which moves the row out of the pending list.
        status.performClick();
        chunkThenStop(status, 1, size);
        tab.findViewById(R.id.btn_upload_all_continue).performClick();
        chunkThenStop(tab.findViewById(R.id.btn_upload_all_pause), 2, size);
        status.performClick();
        StandIn.waitUntil(() -> rows.getChildCount() == 0);

        assertArrayEquals(new byte[250000], standIn.server.uploads.get("t1.zip"));
        List<Integer> blocks = new ArrayList<>();
        standIn.server.uploadChunks.forEach(chunk -> blocks.add(chunk.get("BlockIndex").getAsInt()));
        // Block indices 0, 100 and 200 show that each resume carried on from the last answered
        // chunk instead of starting over; 2 × 102400 + 45200 bytes make 250000.
        assertEquals(Arrays.asList(0, 100, 200), blocks);
        assertTrue(UploadTaskDao.getInstance().queryAll().isEmpty());
        assertEquals("t1", UploadCompleteTaskDatabase.getInstance().queryTaskById("t1").title);
    }

    /** Waits for the chunk-th chunk to reach the server, taps stop while it is answered and checks no more follow. */
    private void chunkThenStop(View stop, int chunk, TextView size) throws InterruptedException {
        // Stop is tapped while the chunk's reply is still delayed. The size text reaching chunk ×
        // 100 KB (for example 200.00KB for chunk 2) shows that the reply was counted, and 600 ms
        // more with no new chunk shows that the stop held.
        StandIn.waitUntil(() -> standIn.server.uploadChunks.size() == chunk);
        stop.performClick();
        StandIn.waitUntil(() -> size.getText().toString().equals(chunk * 100 + ".00KB/244.14KB"));
        Thread.sleep(600);
        assertEquals(chunk, standIn.server.uploadChunks.size());
    }

    /**
     * A 1200 dp tall screen lets the recycler lay out every row, since names() reads only the row
     * views it has created.
     */
    @Test
    @Config(qualifiers = "w360dp-h1200dp")
    public void uploadedTabGroupsTheTasksAndDeletesTheChosenOnes() {
        done("a1", "20001", "E1", "Fire doors", "a1.mp3");
        done("a22", "20001", "E1", "Fire doors", "a22.jpg");
        done("b333", "20001", "E2", "Leak", "b333.jpg");
        TaskUploadListActivity screen = uploadList("20001");
        View tab = screen.getSupportFragmentManager().getFragments().get(1).getView();
        RecyclerView list = tab.findViewById(R.id.rv_refresh_commond);
        // Three completed tasks in two entry groups give five file names, the tasks plus one per
        // group; after E2's task is deleted this becomes 3 = 2 tasks + 1 group.
        StandIn.waitUntil(() -> names(list).size() == 5);
        Object loaded = list.getAdapter();
        ((TabLayout) screen.findViewById(R.id.tablayout_upload_list)).getTabAt(1).select();
        // Selecting the tab reloads the list with a new adapter; waiting for a different adapter
        // keeps the next checks off the list that was loaded before the tab was chosen.
        StandIn.waitUntil(() -> list.getAdapter() != loaded && names(list).size() == 5);
        assertEquals(Arrays.asList("Leak", "Leak", "Fire doors", "Fire doors-音频", "Fire doors"), names(list));
        assertEquals("上传完成（3)", ((TextView) tab.findViewById(R.id.tv_uploaded_list_title)).getText().toString());

        // Child 1 shows Leak, so the selected task is b333, E2's only one; deleting it takes the
        // tasks from 3 to 2 and the names from 5 to 3.
        list.getChildAt(1).findViewById(R.id.cb_uploaded_select).performClick();
        tab.findViewById(R.id.btn_uploaded_delect).performClick();
        StandIn.waitUntil(() -> names(list).size() == 3 && UploadCompleteTaskDatabase.getInstance().queryTaskInfoByAgentId("20001").size() == 2);

        TextView selectAll = screen.findViewById(R.id.tv_toolbar_right_text);
        // Select-all selects every remaining task and relabels the toolbar button, so the second
        // delete empties both the list and the table.
        selectAll.performClick();
        assertEquals("全不选", selectAll.getText().toString());
        tab.findViewById(R.id.btn_uploaded_delect).performClick();
        StandIn.waitUntil(() -> names(list).isEmpty() && UploadCompleteTaskDatabase.getInstance().queryAll().isEmpty());
    }

    /** The file names the uploaded list shows. */
    private static List<String> names(View view) {
        return ApplicationsFragmentTest.texts(view, R.id.tv_uploaded_file_name);
    }
}
