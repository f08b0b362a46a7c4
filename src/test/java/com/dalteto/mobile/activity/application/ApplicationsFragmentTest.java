/*
 * Drives Home's Applications tab against the StandIn server: the grouped app grid, the notice bar
 * and locked notice, local against online app pages, offline mode, both project pickers and the
 * package retry icon. openTab signs in, waits for the notice flag and switches tab, so each test
 * starts from loaded data. The static helpers walk the view tree (texts, row) and the shown
 * dialogs (dialog, confirm), and other tests reuse them. Waits are on files, prefs or views,
 * because downloads and server replies finish outside the test's own calls.
 */
package com.dalteto.mobile.activity.application;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalteto.mobile.StandIn;
import com.dalteto.mobile.activity.CordovaWebActivity;
import com.dalteto.mobile.activity.main.HomeActivity;
import com.dalteto.mobile.base.UserBaseInfo;
import com.dalteto.mobile.dao.AppMenuManager;
import com.dalteto.mobile.dao.OfflineAppDataDao;
import com.dalteto.mobile.entity.DownloadOfflineAppDataInfo;
import com.dalteto.mobile.util.FileUtils;
import com.dalteto.mobile.widget.bottomdialog.BottomDialog;
import com.dalteto.mobile.ydzj.shop.R;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ApplicationsFragmentTest {

    @Rule
    public StandIn standIn = new StandIn();

    /** Signs in as zhang, waits for the notice and taps the Applications tab. */
    static HomeActivity openTab(StandIn standIn) {
        HomeActivity home = standIn.signIn("zhang", "zhang123");
        // Waiting for the notice flag before switching tab keeps the notice checks from racing the
        // server reply.
        StandIn.waitUntil(() -> UserBaseInfo.getInstance().getShowNoticeBoard());
        ((ViewGroup) home.findViewById(R.id.BottomNavigationView)).getChildAt(1).performClick();
        // Index 1 is the Applications tab; its menu layout exists only once the fragment is
        // attached.
        StandIn.waitUntil(() -> home.findViewById(R.id.ll_applicatuon_menu) != null);
        return home;
    }

    /** The visible texts of the views with that id below view, in order. */
    public static List<String> texts(View view, int id) {
        List<String> texts = new ArrayList<>();
        // A hidden view hides its whole subtree, so nothing under a GONE or INVISIBLE parent is
        // counted; results follow depth-first child order.
        if (view.getVisibility() != View.VISIBLE) return texts;
        // The cast needs every view with that id to be a TextView.
        if (view.getId() == id) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i), id));
        }
        return texts;
    }

    /** The view below root holding the text (e.g. a grid cell or a list row named so). */
    static View row(View root, int textId, String text) {
        // Gives the label's parent so the click lands on the cell or row, not the label; the first
        // depth-first match wins, and null means none.
        if (root.getId() == textId && text.equals(((TextView) root).getText().toString())) return (View) root.getParent();
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = row(((ViewGroup) root).getChildAt(i), textId, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The app names the grid shows, once it is laid out. */
    static String apps(Activity home) {
        // The grid fills only after menu data arrives, so the wait needs both the layout and at
        // least one name; the result is List.toString, e.g. "[Repairs, Sales]".
        StandIn.waitUntil(() -> home.findViewById(R.id.ll_applicatuon_menu) != null
                && !texts(home.findViewById(R.id.ll_applicatuon_menu), R.id.tv_app_name).isEmpty());
        return texts(home.findViewById(R.id.ll_applicatuon_menu), R.id.tv_app_name).toString();
    }

    static void tapApp(Activity home, String name) {
        row(home.findViewById(R.id.ll_applicatuon_menu), R.id.tv_app_name, name).performClick();
    }

    /** The showing dialog of that type (and with that message, unless null), or null. */
    static <T extends Dialog> T dialog(Class<T> type, String text) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView message = dialog.findViewById(R.id.tv_dialog_centent);
            // && binds tighter than ||, so a null text matches any message, while a non-null text
            // needs the message view present and equal.
            if (type.isInstance(dialog) && dialog.isShowing() && (text == null || message != null && text.equals(message.getText().toString()))) {
                return type.cast(dialog);
            }
        }
        return null;
    }

    /** Waits for the dialog saying text and taps its OK button. */
    static void confirm(String text) {
        StandIn.waitUntil(() -> dialog(Dialog.class, text) != null);
        // Looked up again because the wait does not keep the dialog it found.
        dialog(Dialog.class, text).findViewById(R.id.btn_dialog_positive).performClick();
    }

    private static String started(Activity from) {
        // Consumes the next started intent, so each call sees a later start.
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void tabShowsTheGroupedAppsAndOpensTheLocalPageOrTheOnlineOne() {
        HomeActivity home = openTab(standIn);
        assertEquals("[Repairs, Sales]", apps(home));
        assertEquals("[Property, Business]", texts(home.findViewById(R.id.ll_applicatuon_menu), R.id.tv_title_right).toString());
        assertEquals("Harbour Plaza", ((TextView) home.findViewById(R.id.cb_project_select)).getText().toString());
        assertEquals("Maintenance:The system is serviced on Sunday night.", ((TextView) home.findViewById(R.id.tv_notice)).getText().toString());
        home.findViewById(R.id.ic_remove_notice).performClick();
        assertEquals(View.GONE, home.findViewById(R.id.lay_notice).getVisibility());
        assertFalse(UserBaseInfo.getInstance().getShowNoticeBoard());

        // Repairs has a package; once its index.html exists, tapping opens that file with
        // LOAD_FILE true, while Sales opens the server address with LOAD_FILE false.
        StandIn.waitUntil(() -> new File(FileUtils.getRootPath() + "20002/index.html").exists());
        tapApp(home, "Repairs");
        Intent page = shadowOf(home).getNextStartedActivity();
        assertEquals(CordovaWebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(FileUtils.getRootPath() + "20002/index.html", page.getStringExtra("URL"));
        assertTrue(page.getBooleanExtra("LOAD_FILE", false));

        tapApp(home, "Sales");
        page = shadowOf(home).getNextStartedActivity();
        assertEquals(standIn.server.getBaseUrl() + "web/20003/index.html", page.getStringExtra("URL"));
        assertFalse(page.getBooleanExtra("LOAD_FILE", true));
    }

    @Test
    public void offlineModeOpensAnAppOnlyWithTheProjectsCurrentDataAndSwitchesBack() {
        HomeActivity home = openTab(standIn);
        // Going offline starts the offline-data screen, sets the offline flag and narrows the grid
        // to offline apps.
        home.findViewById(R.id.ray_change_offline).performClick();
        assertEquals(DownloadOfflineDataActivity.class.getName(), started(home));
        assertTrue(UserBaseInfo.getInstance().getIsOffline());
        assertEquals("[Inspection]", apps(home));

        // The prompt appears on both taps below: once with no stored data for the project and app,
        // once with updateState 1.
        String prompt = "发现更新，请先下载离线数据，再使用";
        tapApp(home, "Inspection");
        confirm(prompt);
        assertEquals(DownloadOfflineDataActivity.class.getName(), started(home));
        DownloadOfflineAppDataInfo data = new DownloadOfflineAppDataInfo();
        data.projectId = "P1";
        data.appID = "20001";
        data.updateState = 1;
        OfflineAppDataDao.getInstance().save(data);
        tapApp(home, "Inspection");
        confirm(prompt);
        assertEquals(DownloadOfflineDataActivity.class.getName(), started(home));

        // Only updateState 2, together with the package's index.html on disk, lets the tap open
        // the local page.
        data.updateState = 2;
        OfflineAppDataDao.getInstance().save(data);
        StandIn.waitUntil(() -> new File(FileUtils.getRootPath() + "20001/index.html").exists());
        tapApp(home, "Inspection");
        Intent page = shadowOf(home).getNextStartedActivity();
        assertEquals(FileUtils.getRootPath() + "20001/index.html", page.getStringExtra("URL"));

        // With a session stored, launch() gives Home directly; the offline flag outlasts the
        // restart, so the grid is still the offline one.
        HomeActivity restarted = (HomeActivity) StandIn.launch();
        ((ViewGroup) restarted.findViewById(R.id.BottomNavigationView)).getChildAt(1).performClick();
        assertEquals("[Inspection]", apps(restarted));
        assertEquals(View.VISIBLE, restarted.findViewById(R.id.ray_change_online).getVisibility());
        // Going online clears the flag, brings back the online apps and shows the offline switch
        // again.
        restarted.findViewById(R.id.ray_change_online).performClick();
        assertFalse(UserBaseInfo.getInstance().getIsOffline());
        assertEquals("[Repairs, Sales]", apps(restarted));
        assertEquals(View.VISIBLE, restarted.findViewById(R.id.ray_change_offline).getVisibility());
    }

    @Test
    public void lockedNoticeIsADialogWhoseOkClearsIt() {
        // With Lock set to "1" the notice comes as a dialog instead of the bar; confirming it
        // clears the show-notice flag.
        standIn.server.notice.addProperty("Lock", "1");
        openTab(standIn);
        confirm("The system is serviced on Sunday night.");
        assertFalse(UserBaseInfo.getInstance().getShowNoticeBoard());
    }

    @Test
    public void upToTenProjectsArePickedInThePopup() {
        HomeActivity home = openTab(standIn);
        CheckBox picker = home.findViewById(R.id.cb_project_select);
        picker.performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The popup's rows fill asynchronously and name company and project together, while the
        // picker afterwards shows only the project name.
        StandIn.waitUntil(() -> row(popup.getContentView(), R.id.tv_projectName, "North Company(Park Mall)") != null);
        row(popup.getContentView(), R.id.tv_projectName, "North Company(Park Mall)").performClick();
        assertFalse(popup.isShowing());
        assertFalse(picker.isChecked());
        assertEquals("Park Mall", picker.getText().toString());
        assertEquals("P2", UserBaseInfo.getInstance().getProjecId());
        assertEquals("Park Mall", UserBaseInfo.getInstance().getProjecName());
    }

    @Test
    public void moreProjectsArePickedCompanyThenProject() {
        // Adds nine projects, P4 to P12, under company C2 to the account, so the picker opens a
        // company-then-project bottom dialog instead of the popup.
        for (int i = 4; i <= 12; i++) {
            JsonObject project = new JsonObject();
            project.addProperty("Id", "P" + i);
            project.addProperty("Name", "Tower " + i);
            project.addProperty("Code", "T" + i);
            project.addProperty("CompanyId", "C2");
            standIn.server.projects.add(project);
            standIn.server.accounts.get("zhang").projectIds.add("P" + i);
        }
        HomeActivity home = openTab(standIn);
        CheckBox picker = home.findViewById(R.id.cb_project_select);
        picker.performClick();
        Dialog dialog = dialog(BottomDialog.class, null);
        ListView items = dialog.findViewById(R.id.lv_address_picker_items);
        assertEquals("South Company", items.getAdapter().getItem(1));
        // Picking the company refills the same list with its projects, ten items, from which index
        // 4 is picked.
        items.performItemClick(null, 1, 1);
        assertEquals(10, items.getAdapter().getCount());
        assertEquals("Tower 7", items.getAdapter().getItem(4));
        items.performItemClick(null, 4, 4);
        // Idling lets the dialog's dismissal and the picker update run before they are checked.
        shadowOf(getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(picker.isChecked());
        assertEquals("Tower 7", picker.getText().toString());
        assertEquals("P7", UserBaseInfo.getInstance().getProjecId());
    }

    @Test
    public void retryIconDownloadsTheAppsPackageAgain() {
        HomeActivity home = openTab(standIn);
        // Waits until the app's menu record for 20002 gives null, then marks its package failed
        // and deletes its folder so the cell shows the error icon.
        StandIn.waitUntil(() -> AppMenuManager.getInstance().getMenuByAppId("20002") == null);
        AppMenuManager.getInstance().updatePackageState("20002", false, 0, "");
        FileUtils.deleteDirectory(FileUtils.getRootPath() + "20002");

        View retry = row(home.findViewById(R.id.ll_applicatuon_menu), R.id.tv_app_name, "Repairs").findViewById(R.id.iv_menu_error);
        assertEquals(View.VISIBLE, retry.getVisibility());
        retry.performClick();
        // The same wait after the retry; then the package is back on disk and its version is
        // recorded as 1.0.0.
        StandIn.waitUntil(() -> AppMenuManager.getInstance().getMenuByAppId("20002") == null);
        assertTrue(new File(FileUtils.getRootPath() + "20002/index.html").exists());
        assertEquals("1.0.0", AppMenuManager.getInstance().getMenuByAppIdForUpdate("20002").PackageOldVersion);
    }
}
