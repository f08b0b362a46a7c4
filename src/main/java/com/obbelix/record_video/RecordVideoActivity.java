/*
 * Video recorder started for result with the extras outFilePath (file to write) and maxTime
 * (seconds). It previews the back camera; the button starts recording with MediaRecorder and a
 * second tap, or reaching maxTime, stops it. The screen then returns RESULT_RECORD_VIDEO with the
 * file in the extra videoPath. Without the camera and microphone permissions, or when recording
 * fails, it closes with RESULT_CANCELED.
 */
package com.obbelix.record_video;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.dalteto.mobile.ydzj.shop.R;

import java.io.IOException;

/**
 * Permissions are checked in onCreate, and initView runs only once all are granted, either there
 * or in onRequestPermissionsResult. initView hooks the surface, surfaceCreated opens the camera
 * and starts the preview, and each tap of the button alternates between startRecord and
 * stopRecord. The camera is shared: it is unlocked for the recorder while recording and locked
 * again in releaseRecorder. surfaceDestroyed releases both.
 */
public class RecordVideoActivity extends Activity implements SurfaceHolder.Callback, View.OnClickListener {

    /**
     * A custom result code for callers to test for. Every other exit calls finish without
     * setResult, which yields RESULT_CANCELED.
     */
    public static final int RESULT_RECORD_VIDEO = 0x120;

    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};

    private String outFilePath;
    private int maxTime;
    private SurfaceHolder holder;
    private TextView recordButton;
    private Camera camera;
    private int cameraOrientation;
    private MediaRecorder recorder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        outFilePath = getIntent().getStringExtra("outFilePath");
        // Seconds, defaulting to 60 when the extra is absent.
        maxTime = getIntent().getIntExtra("maxTime", 60);
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                // Asks for both permissions again even if only one is missing; the screen stays
                // empty until the answer arrives.
                ActivityCompat.requestPermissions(this, PERMISSIONS, 1);
                return;
            }
        }
        initView();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                finish();
                return;
            }
        }
        initView();
    }

    private void initView() {
        setContentView(R.layout.activity_record_video);
        recordButton = (TextView) findViewById(R.id.tv_record_video);
        recordButton.setOnClickListener(this);
        holder = ((SurfaceView) findViewById(R.id.sv_record_video)).getHolder();
        holder.addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // Camera.open() opens the first back-facing camera, which matches the orientation read
            // from the back camera's info below.
            camera = Camera.open();
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(Camera.CameraInfo.CAMERA_FACING_BACK, info);
            cameraOrientation = info.orientation;
            // Rotating the preview and, later, the recording by the sensor orientation makes both
            // appear upright in the activity's orientation.
            camera.setDisplayOrientation(cameraOrientation);
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            finish();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseRecorder();
        if (camera != null) {
            camera.release();
            camera = null;
        }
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
        recorder = new MediaRecorder();
        try {
            // The camera has to be unlocked before MediaRecorder can take it over.
            camera.unlock();
            recorder.setCamera(camera);
            // Sources must be set before setProfile, and the output file and limits after it,
            // before prepare and start.
            recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            // Falls back to the lowest profile on devices without 480p.
            recorder.setProfile(CamcorderProfile.get(CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_480P)
                    ? CamcorderProfile.QUALITY_480P : CamcorderProfile.QUALITY_LOW));
            recorder.setOutputFile(outFilePath);
            // Converts to milliseconds: the default 60 s becomes 60000 ms.
            recorder.setMaxDuration(maxTime * 1000);
            recorder.setOrientationHint(cameraOrientation);
            recorder.setPreviewDisplay(holder.getSurface());
            recorder.setOnInfoListener((mr, what, extra) -> {
                // Reaching the limit ends the recording the same way a second tap does, returning
                // the file.
                if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                    stopRecord();
                }
            });
            recorder.prepare();
            recorder.start();
            recordButton.setText(R.string.record_video_stop);
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            releaseRecorder();
            finish();
        }
    }

    private void stopRecord() {
        try {
            // stop throws if no valid data was recorded, for example when the button is tapped
            // again at once; that case closes without a result.
            recorder.stop();
        } catch (RuntimeException e) {
            // stop right after start: nothing was recorded
            e.printStackTrace();
            releaseRecorder();
            finish();
            return;
        }
        releaseRecorder();
        Intent data = new Intent();
        data.putExtra("videoPath", outFilePath);
        setResult(RESULT_RECORD_VIDEO, data);
        finish();
    }

    private void releaseRecorder() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
            // Locking returns the camera from the recorder to this activity, for the preview or
            // for release in surfaceDestroyed.
            camera.lock();
        }
    }
}
