/*
 * Drives the media actions of IfcaPlugins inside a CordovaWebActivity: taking a photo, picking
 * album photos, recording video and audio, and deleting the results. call runs an action directly
 * on the plugin and collects every PluginResult in results, in order. The test then plays each
 * device or screen the action starts: it writes the camera's picture, feeds the MediaStore list
 * through PhotoList, and clicks through the editor, album, gallery and recorder. Results are
 * delivered back with receiveResult in the order the app expects. Sizes are read back from the
 * cached files through size.
 */
package org.apache.cordova.ifcaplugins;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalteto.mobile.StandIn;
import com.dalteto.mobile.activity.CordovaWebActivity;
import com.dalteto.mobile.activity.EditPhotoActivity;
import com.dalteto.mobile.base.UserBaseInfo;
import com.dalteto.mobile.util.FileUtils;
import com.dalteto.mobile.widget.photoAlbum.ui.activity.GalleryActivity;
import com.dalteto.mobile.widget.photoAlbum.ui.activity.PhotosSelectActivity;
import com.dalteto.mobile.ydzj.shop.R;
import com.obbelix.record_video.RecordVideoActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.apache.cordova.engine.SystemWebView;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Photos, video and audio as a page asks for them through IfcaPlugins in CordovaWebActivity, and deleting what they
 * made. The test plays the user and the devices: the camera app, the device's photo list, Robolectric's camera and
 * microphone.
 */
@RunWith(RobolectricTestRunner.class)
public class IfcaPluginsMediaTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every PluginResult the plugin sends, in arrival order; answer(0) is the first.
     */
    private final List<PluginResult> results = new ArrayList<>();
    private CordovaWebActivity page;
    private SystemWebView web;
    private IfcaPlugins plugin;

    /** FileProvider and the database keep statics: no test may see another test's storage folder. */
    @After
    public void dropFileProviderRoots() {
        // forgetStatics runs before each test too, so the first test also starts without roots
        // left over from earlier test classes.
        StandIn.forgetStatics();
    }

    @Before
    public void openPage() {
        dropFileProviderRoots();
        // A local URL lets the screen open without the StandIn server.
        Intent intent = new Intent(app, CordovaWebActivity.class).putExtra(CordovaWebActivity.TAG_URL, "http://localhost/a.html");
        page = Robolectric.buildActivity(CordovaWebActivity.class, intent).setup().get();
        web = page.findViewById(R.id.system_webview);
        // The plugin comes from the page's own PluginManager, so calls reach the instance bound to
        // this activity.
        plugin = (IfcaPlugins) web.getCordovaWebView().getPluginManager().getPlugin("IfcaPlugins");
    }

    private void call(String action, Object arg) throws Exception {
        JSONArray args = arg == null ? new JSONArray() : new JSONArray().put(arg);
        // Results bypass the web view: sendPluginResult is overridden to record them. A null
        // argument becomes an empty argument array.
        plugin.execute(action, args, new CallbackContext(action, web.getCordovaWebView()) {
            @Override
            public void sendPluginResult(PluginResult result) {
                results.add(result);
            }
        });
    }

    private String answer(int i) {
        // getStatus returns an int, so it is compared with the ordinal of OK.
        assertEquals(PluginResult.Status.OK.ordinal(), results.get(i).getStatus());
        return results.get(i).getMessage();
    }

    private void delete(String id, String type, String path) throws Exception {
        call("deleteMediaFunc", new JSONObject().put("id", id).put("type", type));
        // Checks that the newest answer, the one to this delete, is a success.
        answer(results.size() - 1);
        assertFalse(new File(path).exists());
    }

    private IntentForResult pickFromMenu(String options, int item) throws Exception {
        call("callCameraFunc", options);
        // callCameraFunc shows a popup menu; clicking an item starts the next screen for a result,
        // which the caller then plays.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(item).performClick();
        return shadowOf(page).getNextStartedActivityForResult();
    }

    private File picture(File file, int width, int height) throws IOException {
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // The picture is a blank ARGB bitmap saved as JPEG at quality 90, so only its width
            // and height matter.
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** Width and height of the picture behind an ifcaimg:// address. */
    private static String size(String url) {
        Bitmap bitmap = BitmapFactory.decodeFile(FileUtils.getCachePath() + url.substring("ifcaimg://".length()));
        return bitmap.getWidth() + "x" + bitmap.getHeight();
    }

    @Test
    public void cameraPhotoGoesThroughTheEditorToThePageWithItsThumbnail() throws Exception {
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Capture";
        // Registers an app for ACTION_IMAGE_CAPTURE so the capture intent resolves to an activity.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        // The address property is set only until the location info has been stored, then it is
        // cleared.
        System.setProperty("baidu.location.address", "No. 1 Test Road");
        call("callCameraFunc", "{\"isLocation\":true,\"waterMarkText\":\"Site A\"}");
        StandIn.waitUntil(() -> !UserBaseInfo.getInstance().getIsLocationInfo().isEmpty());
        System.clearProperty("baidu.location.address");
        View menu = shadowOf(app).getLatestPopupWindow().getContentView();
        // The options do not enable video, so the menu hides the video item.
        assertEquals(View.GONE, menu.findViewById(R.id.tv_picture_take_video).getVisibility());
        menu.findViewById(R.id.tv_picture_take_photo).performClick();

        IntentForResult shot = shadowOf(page).getNextStartedActivityForResult();
        Uri out = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Plays the camera app: an 800x600 picture is written under the media root with the name
        // of the output Uri.
        picture(new File(FileUtils.getMediaRootPath(), out.getLastPathSegment()), 800, 600);
        shadowOf(page).receiveResult(shot.intent, Activity.RESULT_OK, null);
        IntentForResult edit = shadowOf(page).getNextStartedActivityForResult();
        // The watermark is waterMarkText, a newline, then the stored address.
        assertEquals("Site A\nNo. 1 Test Road", edit.intent.getBundleExtra("Bundle").getString(EditPhotoActivity.WATER_TEXT));
        EditPhotoActivity editor = Robolectric.buildActivity(EditPhotoActivity.class, edit.intent).setup().get();
        // The editor finishes loading on the main looper; idling it first means the complete
        // button acts on a loaded picture.
        shadowOf(getMainLooper()).idle();
        editor.findViewById(R.id.btn_edit_photo_complete).performClick();
        // The editor's own result code and intent are handed back as the page's activity result.
        shadowOf(page).receiveResult(edit.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());

        JSONObject image = new JSONArray(answer(0)).getJSONObject(0);
        String id = image.getString("imageId").replace(".jpg", "");
        assertEquals("ifcaimg://upload/" + id + ".jpg", image.getString("bigimageUrl"));
        assertEquals("ifcaimg://upload/" + id + "_min.jpg", image.getString("imageUrl"));
        // the editor's picture fitted to the 320 px wide screen, and its thumbnail halved while both sides stay >= 100
        assertEquals("320x240", size(image.getString("bigimageUrl")));
        // 160x120 is 320x240 halved once; a second halving would give 80x60, below 100.
        assertEquals("160x120", size(image.getString("imageUrl")));
        byte[] thumbnail = Base64.decode(image.getString("thumbnailbase64Url"), Base64.DEFAULT);
        assertEquals(160, BitmapFactory.decodeByteArray(thumbnail, 0, thumbnail.length).getWidth());
        // The photo file itself lives under the media root as <id>.jpg.
        delete(id, "image", FileUtils.getMediaRootPath() + id + ".jpg");
    }

    /** The device's photo list (MediaStore) with the pictures the test puts in it. */
    public static class PhotoList extends ContentProvider {
        /**
         * Shared by every instance the provider creates; pickAll clears and refills it.
         */
        static final List<String> paths = new ArrayList<>();

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Each query returns all listed paths in the DATA column, whatever the uri, selection
            // or sort order.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            for (String path : paths) cursor.addRow(new Object[]{path});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /**
     * The album's start request, kept so its result can later be delivered to the page.
     */
    private IntentForResult pick;

    /** Opens the album the way the menu does and ticks every picture in the grid. */
    private PhotosSelectActivity pickAll(String options, int photos, boolean inFolder) throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registering PhotoList under the MediaStore authority routes the album's image queries to
        // it.
        Robolectric.setupContentProvider(PhotoList.class, MediaStore.AUTHORITY);
        PhotoList.paths.clear();
        for (int i = 0; i < photos; i++) {
            // Photo i is 400(i+1) x 300(i+1): p0 is 400x300 and p1 is 800x600, both in the cache's
            // DCIM folder.
            File photo = picture(new File(app.getCacheDir(), "DCIM/p" + i + ".jpg"), 400 * (i + 1), 300 * (i + 1));
            // p1 gets 2000000 ms against p0's 1000000 ms, so the folder lists p1 first.
            photo.setLastModified(1000000L * (i + 1));   // a folder lists its newest photo first
            PhotoList.paths.add(photo.getPath());
        }
        pick = pickFromMenu(options, R.id.tv_picture_select_photo);
        PhotosSelectActivity album = Robolectric.buildActivity(PhotosSelectActivity.class, pick.intent).setup().get();
        GridView grid = album.findViewById(R.id.gv_photos);
        // The grid fills asynchronously, so the wait is for one child per photo.
        StandIn.waitUntil(() -> grid.getChildCount() == photos);
        if (inFolder) {
            album.findViewById(R.id.tv_folder_name).performClick();
            ListView folders = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.lv_album);
            // Picks the second entry of the folder list, which must be DCIM.
            folders.performItemClick(null, 1, 1);
            assertEquals("DCIM", ((TextView) album.findViewById(R.id.tv_folder_name)).getText().toString());
            StandIn.waitUntil(() -> grid.getChildCount() == photos);
        }
        // Ticks each grid item's button in grid order, so the album's pick order follows the grid.
        for (int i = 0; i < photos; i++) grid.getChildAt(i).findViewById(R.id.album_item_ib).performClick();
        return album;
    }

    @Test
    public void albumPhotosFromAFolderAreCopiedMarkedAndReturnedWithThumbnails() throws Exception {
        PhotosSelectActivity album = pickAll("{\"enabledphotoMarkText\":true,\"waterMarkText\":\"Site A\"}", 2, true);
        album.findViewById(R.id.tv_folder_look).performClick();
        IntentForResult preview = shadowOf(album).getNextStartedActivityForResult();
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, preview.intent).setup().get();
        gallery.findViewById(R.id.tv_finish_size).performClick();
        // The gallery's result goes back to the album, and the album's result then goes to the
        // page.
        shadowOf(album).receiveResult(preview.intent, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
        shadowOf(page).receiveResult(pick.intent, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());
        // The copies and marks are made after the result arrives, so the answer is polled.
        StandIn.waitUntil(() -> !results.isEmpty());

        JSONArray images = new JSONArray(answer(0));
        assertEquals(2, images.length());
        for (int i = 0; i < 2; i++) {
            JSONObject image = images.getJSONObject(i);
            assertEquals("ifcaimg://upload/" + image.getString("imageId"), image.getString("bigimageUrl"));
            // With DCIM listing p1 first, image 0 is 800x600 and image 1 is 400x300.
            assertEquals(400 * (2 - i) + "x" + 300 * (2 - i), size(image.getString("bigimageUrl")));  // picked in DCIM's order
            // 800x600 halves to 400x300 and then 200x150, stopping before 100x75. 400x300 halves
            // once to 200x150, so both thumbnails match.
            assertEquals("200x150", size(image.getString("imageUrl")));  // halved while both sides stay at least 100
        }
        // The album picture is copied, not moved: the original is still there.
        assertTrue(new File(PhotoList.paths.get(0)).exists());
    }

    @Test
    public void albumPicksNoMoreThanCount() throws Exception {
        PhotosSelectActivity album = pickAll("{\"count\":2}", 3, false);
        // With count 2 and three photos, the third tick is refused with the out_of_select toast.
        assertEquals(app.getString(R.string.out_of_select), ShadowToast.getTextOfLatestToast());
        album.findViewById(R.id.tv_finish_size).performClick();
        assertEquals(2, ((List<?>) shadowOf(album).getResultIntent().getSerializableExtra("IMAGES")).size());
    }

    @Test
    public void albumWithoutStorageFinishesWithNoPhotos() throws Exception {
        // With storage unmounted the album lists nothing, so finishing returns an empty IMAGES
        // list.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        pick = pickFromMenu("{}", R.id.tv_picture_select_photo);
        PhotosSelectActivity album = Robolectric.buildActivity(PhotosSelectActivity.class, pick.intent).setup().get();
        album.findViewById(R.id.tv_finish_size).performClick();
        assertEquals(0, ((List<?>) shadowOf(album).getResultIntent().getSerializableExtra("IMAGES")).size());
    }

    /** Runs the recorder a screen started (camera and microphone granted), starting and stopping with its button. */
    public static RecordVideoActivity record(Intent intent) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        // Camera 0 gets a 480P camcorder profile so the recorder finds one to use.
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_480P, ShadowCamcorderProfile.createProfile(
                0, CamcorderProfile.QUALITY_480P, 0, 2, 30, 1000000, 640, 480, 3, 64000, 44100, 1));
        RecordVideoActivity recorder = Robolectric.buildActivity(RecordVideoActivity.class, intent).setup().get();
        SurfaceView surface = recorder.findViewById(R.id.sv_record_video);
        // Robolectric's fake holder does not create a surface by itself, so each registered
        // callback is told the surface exists.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        recorder.findViewById(R.id.tv_record_video).performClick();
        // The first click starts recording and the second stops it.
        recorder.findViewById(R.id.tv_record_video).performClick();
        return recorder;
    }

    @Test
    public void videoIsRecordedIntoTheFileThePageGets() throws Exception {
        IntentForResult start = pickFromMenu("{\"enabledvideo\":true,\"videoTime\":10}", R.id.tv_picture_take_video);
        // videoTime from the options reaches the recorder as maxTime.
        assertEquals(10, start.intent.getIntExtra("maxTime", 0));
        RecordVideoActivity recorder = record(start.intent);
        shadowOf(page).receiveResult(start.intent, shadowOf(recorder).getResultCode(), shadowOf(recorder).getResultIntent());

        JSONObject video = new JSONArray(answer(0)).getJSONObject(0);
        String id = video.getString("videoId");
        assertEquals("ifcavideo://" + id + ".mp4", video.getString("videoUrl"));
        assertEquals(FileUtils.getVideoDir() + id + ".mp4", start.intent.getStringExtra("outFilePath"));
        delete(id, "video", FileUtils.getVideoDir() + id + ".mp4");
    }

    @Test
    public void audioWithoutThePermissionIsRefusedAndTheSystemAsked() throws Exception {
        call("callAudioFunc", null);
        // Without RECORD_AUDIO the call answers with an error at once and asks the system for that
        // permission.
        assertEquals(PluginResult.Status.ERROR.ordinal(), results.get(0).getStatus());
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO},
                shadowOf(page).getLastRequestedPermission().requestedPermissions);
    }

    /** The microphone: a device's recorder creates its output file when it is prepared. */
    @Implements(MediaRecorder.class)
    public static class Microphone extends ShadowMediaRecorder {
        @Implementation
        protected void prepare() {
            super.prepare();
            try {
                // Creates the empty output file at prepare, as a device recorder does; the plugin
                // later renames that file.
                new FileOutputStream(getOutputPath()).close();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    @Test
    @Config(shadows = Microphone.class)
    public void audioIsRecordedAndRenamedForThePage() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        call("callAudioFunc", null);
        View button = ShadowDialog.getLatestDialog().findViewById(R.id.rav_record_audio);
        button.performClick();
        // The dialog's button starts and then stops the recording.
        button.performClick();

        JSONObject audio = new JSONObject(answer(0));
        String id = audio.getString("audioId");
        assertEquals("ifcaaudio://" + id + ".mp3", audio.getString("audioUrl"));
        // Once the recording stops, the dialog closes and the answer names the renamed <id>.mp3 in
        // the audio folder.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        delete(id, "audio", FileUtils.getAudioDir() + id + ".mp3");
    }
}
