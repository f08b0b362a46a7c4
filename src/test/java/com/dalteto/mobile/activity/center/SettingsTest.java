/*
 * Tests SystemSettingActivity and the pages its rows open. @Before calls standIn.session() and
 * then builds the activity directly. open taps a row by its text, takes the opened activity and
 * idles the main looper for 100 ms so the page's delayed work has run before its views are read.
 * Each test first sets up state (notification setting, AppMenuManager rows, log files, cache files
 * or a database row) and then checks what the page shows or what reached the server. The gesture
 * test reuses GesturePasswordActivityTest.draw.
 */
package com.dalteto.mobile.activity.center;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.widget.TextView;

import com.andrognito.patternlockview.PatternLockView;
import com.dalteto.mobile.StandIn;
import com.dalteto.mobile.base.BaseApplication;
import com.dalteto.mobile.base.UserBaseInfo;
import com.dalteto.mobile.dao.AppMenuManager;
import com.dalteto.mobile.dao.DBCipherManager;
import com.dalteto.mobile.entity.AppMenuInfo;
import com.dalteto.mobile.util.FileUtils;
import com.dalteto.mobile.ydzj.shop.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import static android.os.Looper.getMainLooper;
import static com.dalteto.mobile.activity.center.GesturePasswordActivityTest.draw;
import static com.dalteto.mobile.activity.center.Views.texts;
import static com.dalteto.mobile.activity.center.Views.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** System settings (opened from the Me tab, see CenterFragmentTest) and the pages of its rows. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Rule
    public StandIn standIn = new StandIn();

    private SystemSettingActivity settings;

    @Before
    public void openSettings() {
        standIn.session();
        settings = Robolectric.buildActivity(SystemSettingActivity.class).setup().get();
    }

    /** Taps the settings row with this text and shows the screen it opens. */
    private <T extends Activity> T open(int row, Class<T> type) {
        withText(settings, settings.getString(row)).performClick();
        T page = Views.opened(type);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        return page;
    }

    @Test
    public void rowsOpenThePushStatusThePackageVersionsAndTheLog() throws Exception {
        // The version row reads the label, then ": v", then the versionName from the package
        // manager.
        assertTrue(texts(settings).contains(settings.getString(R.string.setting_system_version) + ": v"
                + settings.getPackageManager().getPackageInfo(settings.getPackageName(), 0).versionName));
        assertTrue(texts(open(R.string.setting_message_push, SettingActivity.class)).contains("已开启"));
        // Turning notifications off through the shadow NotificationManager changes the status the
        // push page shows when it is opened again.
        shadowOf(settings.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        assertTrue(texts(open(R.string.setting_message_push, SettingActivity.class)).contains("已关闭"));

        AppMenuInfo menu = new AppMenuInfo();
        menu.appName = "Inspection";
        menu.offlineUrl = "20001/index.html";
        menu.PackageOldVersion = "20240102";
        AppMenuManager.getInstance().saveAppMenuList(Collections.singletonList(menu));
        // The package page lists each saved menu by app name along with its PackageOldVersion.
        assertTrue(texts(open(R.string.setting_package_info, SettingActivity.class)).containsAll(Arrays.asList("Inspection", "20240102")));

        FileUtils.appendToFile(FileUtils.getRootPath() + "app_log.txt", "opened the home page", false);
        // The log page shows the contents of app_log.txt under the root path.
        assertEquals("opened the home page", ((TextView) open(R.string.setting_check_log, LogActivity.class).findViewById(R.id.tv_log)).getText().toString());
    }

    @Test
    public void submitErrorLogSendsTheUploadLogToTheServer() {
        // The error-log row sends log/upload_log_text.txt. The toast confirms it, and the server
        // receives the same text.
        FileUtils.appendToFile(FileUtils.getRootPath() + "log/upload_log_text.txt", "block 3 failed", false);
        withText(settings, settings.getString(R.string.setting_upload_log)).performClick();
        assertEquals("错误日志已成功提交！", ShadowToast.getTextOfLatestToast());
        assertEquals("block 3 failed", Views.uploadedLog(standIn));
    }

    @Test
    public void aGestureIsSetByDrawingTheSamePatternTwice() {
        SettingActivity page = open(R.string.gesture_password, SettingActivity.class);
        // The row shows not_set while no gesture is stored, and tapping it opens the drawing view.
        withText(page, page.getString(R.string.not_set)).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        PatternLockView pattern = page.findViewById(R.id.pattern_lock_view);
        TextView tip = page.findViewById(R.id.tv_gesture_tip);

        draw(pattern, 0, 1, 2);
        assertEquals(page.getString(R.string.gesture_draw_again), tip.getText().toString());
        // A second drawing that differs gives gesture_not_match and stores nothing, and the next
        // drawing starts over as a first entry.
        draw(pattern, 3, 4, 5);
        assertEquals(page.getString(R.string.gesture_not_match), tip.getText().toString());
        assertEquals("", UserBaseInfo.getInstance().getGesturePassword());

        // Two equal drawings of 0, 4, 8, 5 store "0485", leave one back-stack entry, and make the
        // row show set when the page is opened again.
        draw(pattern, 0, 4, 8, 5);
        draw(pattern, 0, 4, 8, 5);
        shadowOf(getMainLooper()).idle();
        assertEquals("0485", UserBaseInfo.getInstance().getGesturePassword());
        assertEquals(1, page.getSupportFragmentManager().getBackStackEntryCount());
        assertTrue(texts(open(R.string.gesture_password, SettingActivity.class)).contains(page.getString(R.string.set)));
    }

    @Test
    public void clearCacheShowsTheCacheSizeAndDeletesThePhotos() throws Exception {
        File photo = new File(FileUtils.getCacheDir(), "photo.jpg");
        File audio = new File(FileUtils.getCacheDir(), "note.mp3");
        try (RandomAccessFile f = new RandomAccessFile(photo, "rw")) {
            // 3 * 1024 * 1024 = 3145728 bytes, shown as 3.00 with the unit MB. The one-byte mp3
            // would only make it 3145729 / 1048576 = 3.000001, so the text reads 3.00 in either
            // case.
            f.setLength(3 * 1024 * 1024);
        }
        FileUtils.appendToFile(audio.getPath(), "a", false);

        SettingActivity page = open(R.string.setting_message_cache, SettingActivity.class);
        TextView size = page.findViewById(R.id.tv_cache_file_size);
        StandIn.waitUntil(() -> "3.00".equals(size.getText().toString()));
        assertEquals("MB", ((TextView) page.findViewById(R.id.tv_cache_file_byte)).getText().toString());

        page.findViewById(R.id.btn_clear_data).performClick();
        StandIn.waitUntil(() -> !photo.exists());
        // After three seconds of idling, the size reads 0, the photo is gone and the mp3 is still
        // there.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("0", size.getText().toString());
        assertTrue(audio.exists());
    }

    @Test
    public void clearCacheDetailListsTheOfflinePackages() {
        ContentValues row = new ContentValues();
        row.put("APP_NAME", "Meter reading");
        row.put("PACKAGE_SIZE", "1.2M");
        // The row is put straight into tab_offline_package_info, and the detail page must list
        // both its name and its size.
        DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).insertData("tab_offline_package_info", row);
        assertTrue(texts(Robolectric.buildActivity(ClearCacheDetailActivity.class).setup().get()).containsAll(Arrays.asList("Meter reading", "1.2M")));
    }
}
