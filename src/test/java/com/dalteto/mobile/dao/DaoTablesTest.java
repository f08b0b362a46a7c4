/*
 * These tests exercise the smaller tables one by one: to-dos, pending and completed uploads, login
 * history, offline app data and the company/project cache. Each test clears its table before
 * writing, so results do not depend on test order. They check which rows each query selects and
 * that saving twice under the same key keeps one row holding the newer values.
 */
package com.dalteto.mobile.dao;

import com.dalteto.mobile.base.BaseApplication;
import com.dalteto.mobile.dao.CompanyProjectCache.CompanyProjectItem;
import com.dalteto.mobile.entity.DownloadOfflineAppDataInfo;
import com.dalteto.mobile.entity.LoginHistoryModel;
import com.dalteto.mobile.entity.TodoInfo;
import com.dalteto.mobile.entity.UploadCompleteTaskInfo;
import com.dalteto.mobile.entity.UploadTaskInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The to-do, upload, login history, offline data and company/project tables. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class DaoTablesTest {

    private static TodoInfo todo(String id, String dataUrl, String version) {
        TodoInfo t = new TodoInfo();
        t.id = id;
        t.Thirdpartykey = "k" + id;
        t.title = "title " + id;
        // The id is appended to a fixed prefix, so a higher id gives a later send time for these
        // one-digit ids.
        t.SendDatetime = "2024/01/0" + id;
        t.offlineDataUrl = dataUrl;
        t.downloadDataVersion = version;
        return t;
    }

    @Test
    public void todoSyncFindsModifiedAndPendingItems() {
        TodoDao dao = TodoDao.getInstance();
        dao.init();
        dao.clearAll();
        // "1" has a data URL and no version, "2" has both, and "3" has neither.
        dao.saveAll(Arrays.asList(todo("1", "http://x/1", ""), todo("2", "http://x/2", "v"), todo("3", "", "")));

        assertEquals(3, dao.count());
        // Only "1" is pending, since it has a data URL and no downloaded version yet.
        assertEquals("1", dao.getPendingDownload().get(0).id);
        assertEquals(1, dao.getPendingDownload().size());
        // findById does not return "1", which has no version, but it does return "2".
        assertNull(dao.findById("1"));
        assertEquals("v", dao.findById("2").downloadDataVersion);

        // Updates are keyed by Thirdpartykey, so "k1" targets to-do "1", and afterwards both the
        // pending list and getAll are empty.
        dao.updateModifyDatetime("k1", "2024/02/01");
        assertEquals(0, dao.getPendingDownload().size());
        assertEquals(0, dao.getAll().size());
        // After updateStatus on "k3", getAll returns only "3", now flagged modified.
        assertEquals(true, dao.updateStatus("k3", 1));
        assertEquals("3", dao.getAll().get(0).id);
        assertEquals(1, dao.getAll().get(0).isModify);
        assertEquals("3", dao.queryPage(1, 10, "title", 1).get(0).id);
        // Pages start at 1: page 1 of size 2 begins with "2" and page 2 of size 1 holds "1", so
        // "2" sorts before "1".
        assertEquals(Arrays.asList("2", "1"), Arrays.asList(dao.queryPage(1, 2, "", 0).get(0).id,
                dao.queryPage(2, 1, "", 0).get(0).id));

        dao.clearAll();
        assertEquals(0, dao.count());
    }

    @Test
    public void uploadTasksMoveFromPendingToCompleted() {
        UploadTaskDao tasks = UploadTaskDao.getInstance();
        tasks.clearAll();
        UploadTaskInfo info = new UploadTaskInfo();
        info.taskId = "t1";
        info.AgentId = "app1";
        info.fileSize = 100;
        info.createDate = "1";
        tasks.insertTaskInfo(info);
        info.finished = 40;
        tasks.updateTaskInfo(info);
        // The later update changed the stored progress to 40 bytes.
        assertEquals(40, tasks.queryTaskInfoByAgentId("app1").get(0).finished);
        assertEquals(1, tasks.queryAll().size());
        tasks.deleteTask("t1");
        assertEquals(0, tasks.queryAll().size());

        UploadCompleteTaskDatabase done = UploadCompleteTaskDatabase.getInstance();
        UploadCompleteTaskInfo complete = new UploadCompleteTaskInfo();
        complete.taskId = "t1";
        complete.taskEnterId = "e1";
        complete.fileSize = 100;
        // "e1" is deleted first so the count is not thrown off by a row from an earlier run, and
        // the double insert leaves one row.
        done.deleteTaskInfo("e1");
        done.insert(complete);
        done.insert(complete);
        assertEquals(1, done.queryAll().size());
    }

    @Test
    public void loginHistoryKeepsOneEntryPerName() {
        LoginHistoryStore store = new LoginHistoryStore();
        LoginHistoryModel model = new LoginHistoryModel();
        model.loginName = "u1";
        model.loginPassword = "";
        store.save(model);
        model.loginPassword = "p";
        // Saving under the same login name replaces the entry and keeps the newer password.
        store.save(model);
        List<LoginHistoryModel> all = store.getAll();
        assertEquals(1, all.size());
        assertEquals("p", all.get(0).loginPassword);
        store.remove("u1");
        assertEquals(0, store.getAll().size());
    }

    @Test
    public void offlineAppDataIsSavedOncePerProjectAndApp() {
        OfflineAppDataDao dao = OfflineAppDataDao.getInstance();
        dao.clearAll();
        DownloadOfflineAppDataInfo info = new DownloadOfflineAppDataInfo();
        // The apostrophe in the project id checks that queries by it still match.
        info.projectId = "p'1";
        info.appID = "a1";
        info.downloadDate = "20240101";
        dao.save(info);
        info.downloadDate = "20240202";
        info.updateState = 2;
        // A second save for the same project and app updates the row instead of adding one.
        dao.save(info);
        assertEquals(1, dao.getListByProjectId("p'1").size());
        assertEquals("20240202", dao.getDownloadInfo("p'1", "a1").downloadDate);
        // updateStatus takes the app id before the project id, the reverse of getDownloadInfo.
        dao.updateStatus("a1", 1, "p'1");
        assertEquals(1, dao.getDownloadInfo("p'1", "a1").updateState);
        assertNull(dao.getDownloadInfo("p2", "a1"));
    }

    private static CompanyProjectItem item(String id, String name, String companyId) {
        CompanyProjectItem item = new CompanyProjectItem();
        item.id = id;
        item.name = name;
        item.companyId = companyId;
        return item;
    }

    @Test
    public void companyProjectCacheListsCompaniesProjectsAndSearches() {
        CompanyProjectCache.clearAll();
        // Companies are stored with an empty companyId, and projects point to their company
        // through companyId "c1".
        CompanyProjectCache.saveAll(Arrays.asList(item("c1", "Company", ""),
                item("p1", "North site", "c1"), item("p2", "South site", "c1")));

        // Querying by an empty companyId returns the companies.
        assertEquals("c1", CompanyProjectCache.queryByCompanyId("").get(0).id);
        assertEquals(2, CompanyProjectCache.queryByCompanyId("c1").size());
        assertEquals(2, CompanyProjectCache.queryProjects("").size());
        // "south" finds "South site", so the search ignores case.
        assertEquals("p2", CompanyProjectCache.queryProjects("south").get(0).id);

        CompanyProjectCache.clearAll();
        assertEquals(0, CompanyProjectCache.queryByCompanyId("").size());
    }
}
