/*
 * Taps the test screen's record-video button, checks that the recording request asks for a 15
 * second limit, and gets a result from the recorder activity returned by
 * IfcaPluginsMediaTest.record. That result is passed back to the screen, whose toast must then
 * describe the video with a matching URL and a file on disk.
 */
package com.dalteto.mobile.activity;

import com.dalteto.mobile.activity.center.Views;
import com.dalteto.mobile.util.FileUtils;
import com.dalteto.mobile.ydzj.shop.R;
import com.obbelix.record_video.RecordVideoActivity;

import org.apache.cordova.ifcaplugins.IfcaPluginsMediaTest;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {

    @Test
    public void buttonRecordsAFifteenSecondVideoAndShowsItsJson() throws Exception {
        TestActivity screen = Robolectric.buildActivity(TestActivity.class).setup().get();
        // withText climbs from the matching text view to the nearest clickable ancestor, so the
        // click reaches the button.
        Views.withText(screen, screen.getString(R.string.test_record_video)).performClick();

        IntentForResult start = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(15, start.intent.getIntExtra("maxTime", 0));
        RecordVideoActivity recorder = IfcaPluginsMediaTest.record(start.intent);
        // Robolectric does not deliver results by itself, so the recorder's result code and intent
        // are handed back as onActivityResult would receive them.
        shadowOf(screen).receiveResult(start.intent, shadowOf(recorder).getResultCode(), shadowOf(recorder).getResultIntent());

        // The toast text is a JSON array; its first element describes the recorded video.
        JSONObject video = new JSONArray(ShadowToast.getTextOfLatestToast()).getJSONObject(0);
        assertEquals("ifcavideo://" + video.getString("videoId") + ".mp4", video.getString("videoUrl"));
        assertTrue(new File(FileUtils.getVideoDir() + video.getString("videoId") + ".mp4").exists());
    }
}
