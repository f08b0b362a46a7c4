/*
 * Voice recording dialog around a RecordAudioView: the first tap starts recording into a new file in
 * the output folder and turns the button into its "done" text, the second tap stops and hands the
 * file to RecordCallback.onSuccess. A recorder failure goes to onError; closing the dialog while
 * recording drops the recording and its file.
 */
package com.obbelix.mobile.recordacc;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.media.MediaRecorder;
import android.view.View;
import android.view.Window;

import com.dalteto.mobile.ydzj.shop.R;

import java.io.File;
import java.io.IOException;

public class RecordAudioDialog extends Dialog implements View.OnClickListener {

    private RecordAudioView recordView;
    private MediaRecorder recorder;
    private File audioFile;
    private String outputDir;
    private RecordCallback callback;

    public RecordAudioDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_record_audio);
        recordView = (RecordAudioView) findViewById(R.id.rav_record_audio);
        recordView.setOnClickListener(this);
    }

    /**
     * @param activity  the screen that shows the dialog
     * @param outputDir folder the recording is written to
     * @param callback  receives the finished file or the error
     */
    public void setUp(Activity activity, String outputDir, RecordCallback callback) {
        this.outputDir = outputDir;
        this.callback = callback;
    }

    @Override
    public void onClick(View view) {
        if (recorder == null) {
            startRecord();
        } else {
            stopRecord();
        }
    }

    private void startRecord() {
        new File(outputDir).mkdirs();
        audioFile = new File(outputDir, System.currentTimeMillis() + ".mp3");
        recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(audioFile.getPath());
            recorder.prepare();
            recorder.start();
            recordView.toggleTextMode();
        } catch (IOException | RuntimeException e) {
            fail(e);
        }
    }

    private void stopRecord() {
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // stop right after start: nothing was recorded
            fail(e);
            return;
        }
        recorder.release();
        recorder = null;
        dismiss();
        callback.onSuccess(audioFile);
    }

    private void fail(Exception e) {
        recorder.release();
        recorder = null;
        audioFile.delete();
        dismiss();
        callback.onError(e.toString());
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (recorder != null) {
            recorder.release();
            recorder = null;
            audioFile.delete();
        }
    }

    public interface RecordCallback {
        void onSuccess(File file);

        void onError(String errorMsg);
    }
}
