/*
 * These tests open the offline package manager screen over rows written straight into its two
 * tables. The group table and the package table are joined by group id, and the screen must show
 * the group's name. With a session, the start-all button must download the stored package and
 * unpack it under FileUtils.getRootPath(). The @Before step empties both tables, so every test
 * sees only the rows it inserts.
 */
package com.dalteto.mobile.activity.offlinepackage;

import android.content.ContentValues;
import android.content.Intent;
import android.widget.TextView;

import com.dalteto.mobile.StandIn;
import com.dalteto.mobile.base.BaseApplication;
import com.dalteto.mobile.dao.DBCipherManager;
import com.dalteto.mobile.dao.OfflinePackageDao;
import com.dalteto.mobile.dao.OfflinePackageGroupDao;
import com.dalteto.mobile.util.FileUtils;
import com.dalteto.mobile.ydzj.shop.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class OfflinePackageManagerActivityTest {

    @Rule
    public StandIn standIn = new StandIn();

    @Before
    public void emptyTables() {
        // Both tables are cleared so rows left by an earlier test cannot show up in the list.
        OfflinePackageGroupDao.clearAll();
        OfflinePackageDao.clearAll();
    }

    private static OfflinePackageManagerActivity open() {
        OfflinePackageManagerActivity screen = Robolectric.buildActivity(OfflinePackageManagerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OfflinePackageManagerActivity.class)).setup().get();
        // Opening the screen shows a dialog, and the helper returns only once the latest dialog
        // has closed, so assertions see the loaded list.
        StandIn.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        return screen;
    }

    @Test
    public void listsTheGroupsOfTheOfflinePackageTables() {
        storeGroupWithPackage("30001");
        OfflinePackageManagerActivity screen = open();
        assertFalse(screen.isFinishing());
        // The group's stored name appears as the text of the group checkbox.
        assertEquals("Property apps", ((TextView) screen.findViewById(R.id.cb_package_group_select)).getText().toString());
    }

    @Test
    public void startAllDownloadsAndUnpacksAStoredPackage() {
        // The rule's session is set up first, before the download is started.
        standIn.session();
        storeGroupWithPackage("20001");
        open().findViewById(R.id.btn_all_start).performClick();
        // The download counts as unpacked once index.html exists in a folder named after the app
        // id under the root path.
        StandIn.waitUntil(() -> new File(FileUtils.getRootPath() + "20001/index.html").exists());
    }

    private static void storeGroupWithPackage(String appId) {
        DBCipherManager db = DBCipherManager.getInstance(BaseApplication.getInstance().getContext());
        ContentValues group = new ContentValues();
        // GROUP_ID 7 here and APP_GROUP_ID 7 below link the package to this group.
        group.put("GROUP_ID", 7);
        group.put("GROUP_NAME", "Property apps");
        db.insertData("table_offline_group", group);
        ContentValues app = new ContentValues();
        app.put("APP_GROUP_ID", 7);
        app.put("APP_ID", appId);
        app.put("APP_NAME", "Meter reading");
        // IS_DOWNLOADED 0 marks the package as not yet downloaded, so start-all has something to
        // fetch.
        app.put("IS_DOWNLOADED", 0);
        db.insertData("tab_offline_package_info", app);
    }

    @Test
    public void emptyTablesShowAnEmptyList() {
        OfflinePackageManagerActivity screen = open();
        assertFalse(screen.isFinishing());
        assertEquals(0, screen.rvDownload.getAdapter().getItemCount());
    }
}
