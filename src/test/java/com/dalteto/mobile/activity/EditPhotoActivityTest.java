/*
 * Writes a JPEG to disk and opens EditPhotoActivity as the camera flow does: a host activity calls
 * launch(), and the editor is built from the intent that was started for result. Drawing is
 * checked by rendering EditPhotoView into a canvas whose shadow records line paints and text
 * events, not pixels. open() also sets the watermark text and time flag; screen() renders afresh
 * on each call, so later edits such as undo show up. touch() feeds raw motion events, and click()
 * presses a control found by its label.
 */
package com.dalteto.mobile.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dalteto.mobile.activity.center.Views;
import com.dalteto.mobile.util.FileUtils;
import com.dalteto.mobile.widget.EditPhotoView;
import com.dalteto.mobile.ydzj.shop.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The photo editor as the camera job opens it: pen strokes in a chosen colour, typed text, watermarks, saving. */
@RunWith(RobolectricTestRunner.class)
public class EditPhotoActivityTest {

    /**
     * Shared by open() and the save check: the editor writes the edited picture back to the same
     * path it was given.
     */
    private final String photo = FileUtils.getMediaRootPath() + "shot.jpg";
    private EditPhotoActivity editor;

    private EditPhotoView open(String waterText, boolean time) throws Exception {
        Bitmap shot = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        try (OutputStream out = new FileOutputStream(photo)) {
            shot.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Bundle bundle = new Bundle();
        bundle.putString(EditPhotoActivity.FILE_URL, photo);
        bundle.putBoolean(EditPhotoActivity.IS_TIME_WATER_MARK, time);
        bundle.putString(EditPhotoActivity.WATER_TEXT, waterText);
        // A plain host activity is needed because launch() starts the editor for result from an
        // activity; building from that intent hands the editor the bundle.
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        EditPhotoActivity.launch(page, bundle);
        editor = Robolectric.buildActivity(EditPhotoActivity.class, shadowOf(page).getNextStartedActivityForResult().intent).setup().get();
        // Idling runs the tasks the editor posted during setup before its view is read.
        shadowOf(getMainLooper()).idle();
        return (EditPhotoView) ((ViewGroup) editor.findViewById(R.id.linearlayout_edit_photo)).getChildAt(0);
    }

    private void click(int text) {
        Views.withText(editor, editor.getString(text)).performClick();
    }

    private static ShadowCanvas screen(EditPhotoView view) {
        // The bitmap matches the view's laid-out size; only the shadow's recorded history is
        // inspected.
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        return shadowOf(canvas);
    }

    private static List<String> texts(ShadowCanvas canvas) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < canvas.getTextHistoryCount(); i++) texts.add(canvas.getDrawnTextEvent(i).text);
        return texts;
    }

    private static void touch(View view, int action, float x, float y) {
        // downTime and metaState are 0; one helper serves down, move and up alike.
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    @Test
    public void strokeInTheChosenColourAndTypedTextAreDrawnAndThePhotoIsSaved() throws Exception {
        EditPhotoView view = open(null, false);
        click(R.string.edit_photo_pen);
        editor.findViewById(R.id.color_view_blue).performClick();
        // Down, two moves and up make one stroke; pen and blue were chosen first, so the stroke's
        // paint must carry the blue resource colour.
        touch(view, MotionEvent.ACTION_DOWN, 60, 60);
        touch(view, MotionEvent.ACTION_MOVE, 80, 70);
        touch(view, MotionEvent.ACTION_MOVE, 120, 90);
        touch(view, MotionEvent.ACTION_UP, 120, 90);
        click(R.string.edit_photo_text);
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((EditText) popup.findViewById(R.id.edt_edit_text)).setText("Crack here");
        popup.findViewById(R.id.tv_edit_text_complete).performClick();

        ShadowCanvas drawn = screen(view);
        assertTrue(drawn.getLinePaintHistoryCount() > 0);
        assertEquals(editor.getResources().getColor(R.color.edit_photo_blue), drawn.getDrawnLine(0).paint.getColor());
        assertTrue(texts(drawn).contains("Crack here"));
        // After undo a fresh render has no line paints; screen() is called again because the
        // earlier canvas keeps its old history.
        click(R.string.edit_photo_undo);
        assertEquals(0, screen(view).getLinePaintHistoryCount());

        editor.findViewById(R.id.btn_edit_photo_complete).performClick();
        // Complete sets this result code, returns the path in FILE_URL and overwrites the file, so
        // its decoded width equals the view's.
        assertEquals(289, shadowOf(editor).getResultCode());
        assertEquals(photo, shadowOf(editor).getResultIntent().getStringExtra(EditPhotoActivity.FILE_URL));
        assertEquals(view.getWidth(), BitmapFactory.decodeFile(photo).getWidth());  // the edited, fitted picture
        assertTrue(editor.isFinishing());
    }

    @Test
    public void watermarkPutsTheTimeAfterTheTextAndTheAddressOnItsOwnLine() throws Exception {
        // With the time flag, the text's first line gets two spaces and a yyyy-MM-dd HH:mm:ss time
        // appended, and the line after \n is drawn on its own; without it the text is drawn as
        // given.
        List<String> marked = texts(screen(open("Site A\nNo. 1 Test Road", true)));
        assertTrue(marked.contains("No. 1 Test Road"));
        assertTrue(marked.stream().anyMatch(t -> t.matches("Site A  \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d")));
        List<String> plain = texts(screen(open("Site A", false)));
        assertTrue(plain.contains("Site A"));
    }
}
