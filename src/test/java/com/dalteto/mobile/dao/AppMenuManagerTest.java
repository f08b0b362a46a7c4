/*
 * These tests exercise AppMenuManager's menu table. saveMenus stores one menu and then a list of
 * four, and the results show that the second save replaces the first. The queries are checked for
 * order, bottom menus, groups, offline data menus and lookups by id. The second test follows the
 * download state updates, which move menus out of the lists of packages still to download. Each
 * menu built here has package version "2" and an empty old version.
 */
package com.dalteto.mobile.dao;

import com.dalteto.mobile.base.BaseApplication;
import com.dalteto.mobile.entity.AppMenuInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The menu table as login, home and the offline screens use it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class AppMenuManagerTest {

    private static AppMenuInfo menu(String appId, int order, int type, String group, String isOffline,
                                    String offlineUrl, String dataUrl) {
        AppMenuInfo m = new AppMenuInfo();
        m.appId = appId;
        m.appName = "name " + appId;
        m.appOrder = order;
        m.appType = type;
        m.appGroupName = group;
        m.isOffline = isOffline;
        m.offlineUrl = offlineUrl;
        m.offlineDataPacketUrl = dataUrl;
        m.PackageVersion = "2";
        m.PackageOldVersion = "";
        m.iconEtag = "e";
        return m;
    }

    private static List<String> ids(List<AppMenuInfo> menus) {
        List<String> ids = new ArrayList<>();
        for (AppMenuInfo m : menus) {
            ids.add(m.appId);
        }
        return ids;
    }

    private AppMenuManager saveMenus() {
        AppMenuManager manager = AppMenuManager.getInstance();
        // The first save stores "old", and the later assertions show it is gone after the second
        // save.
        manager.saveAppMenuList(Arrays.asList(menu("old", 1, 1, "G", "Y", "", "")));
        // The apostrophe in "b'1" checks that lookups and queries by that id still match it.
        manager.saveAppMenuList(Arrays.asList(
                menu("b'1", 2, 1, "G1", "Y", "http://x/b.zip", "http://x/b.data"),
                menu("a", 1, 1, "G1", "Y", "http://x/a.zip", ""),
                menu("c", 3, 1, "G2", "N", "", ""),
                menu("tab", 0, 0, "", "N", "http://x/t.zip", "")));
        return manager;
    }

    @Test
    public void saveReplacesTheMenusAndQueriesSelectThem() {
        AppMenuManager manager = saveMenus();

        // The list comes back sorted by appOrder, 0 to 3, not in insertion order.
        assertEquals(Arrays.asList("tab", "a", "b'1", "c"), ids(manager.getAppMenuList()));
        // With argument 0, only the menu of type 0 is returned.
        assertEquals(Arrays.asList("tab"), ids(manager.getBottomMenuList(0)));
        assertEquals(Arrays.asList("a", "b'1"), ids(manager.getMenusOfGroup("G1", false)));
        assertEquals(Arrays.asList("c"), ids(manager.getMenusOfGroup("G2", true)));
        assertEquals(1, manager.getGroupInfos(false).size());
        // Only "b'1" has a data packet URL, so it is the only offline data menu.
        assertEquals(Arrays.asList("b'1"), ids(manager.getOfflineDataMenus()));
        assertEquals("name b'1", manager.getMenuByAppIdForUpdate("b'1").appName);
        assertNull(manager.getMenuByAppIdForUpdate("none"));

        manager.clearAll();
        assertEquals(0, manager.getAppMenuList().size());
    }

    @Test
    public void downloadStatesMoveMenusOutOfTheDownloadLists() {
        AppMenuManager manager = saveMenus();
        assertEquals(4, manager.getAppMenuList(true, false).size());
        assertEquals(Arrays.asList("a", "b'1", "c"), ids(manager.getAppMenuList(false, false)));
        // The two flags split the four menus into the three type-1 menus and the type-0 one.
        assertEquals(Arrays.asList("tab"), ids(manager.getAppMenuList(false, true)));

        // a package download records its version and leaves the lists of packages to download
        manager.updatePackageState("a", false, 1, "2");
        // After the state update, getMenuByAppId no longer finds "a", but the ForUpdate lookup
        // still does and shows old version "2".
        assertNull(manager.getMenuByAppId("a"));
        assertEquals("b'1", manager.getMenuByAppId("b'1").appId);
        assertEquals(Arrays.asList("a"), ids(manager.getDownloadedPackage()));
        assertEquals("2", manager.getMenuByAppIdForUpdate("a").PackageOldVersion);

        AppMenuInfo b = manager.getMenuByAppIdForUpdate("b'1");
        b.PackageVersion = "3";
        b.isPackageUpdate = 1;
        // Saving version "3" with isPackageUpdate 1 takes "b'1" out of the (false, false) list,
        // leaving only "c".
        manager.updateMenu(b);
        assertEquals("3", manager.getMenuByAppIdForUpdate("b'1").PackageVersion);
        assertEquals(Arrays.asList("c"), ids(manager.getAppMenuList(false, false)));

        manager.updatePackageState("c", true, 1, null);
        assertEquals(3, manager.getAppMenuList(true, false).size());
        manager.refreshMenuCache();
        // The count drops from 4 to 3 and reaches 0 only after refreshMenuCache reloads the list.
        assertEquals(0, manager.getAppMenuList(true, false).size());
    }
}
