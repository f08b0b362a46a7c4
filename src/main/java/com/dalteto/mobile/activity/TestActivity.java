/*
 * Records a video into a new, uniquely named file. When the recorder returns, it shows a JSON
 * description of the recorded video in a toast. jumpWeb creates the file and launches
 * RecordVideoActivity with request code 281, and onActivityResult reads the path that the recorder
 * returns.
 */
package com.dalteto.mobile.activity;

import android.content.Intent;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.dalteto.mobile.base.BaseActivity;
import com.dalteto.mobile.util.FileUtils;
import com.dalteto.mobile.ydzj.shop.R;
import com.obbelix.record_video.RecordVideoActivity;

import java.io.File;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TestActivity extends BaseActivity {
    private EditText editText;

    @Override
    protected int setLayout() {
        return R.layout.activity_test1;
    }

    @Override
    protected void init() {
        editText = (EditText) findViewById(R.id.edt_url);

    }

    public void jumpWeb(View view) {

        // The file name is a random UUID plus .mp4. The empty file is created in the video
        // directory before the recorder is told to write there, with a maxTime of 15.
        String videoId = UUID.randomUUID().toString() + ".mp4";
        Intent intent = new Intent(TestActivity.this, RecordVideoActivity.class);
        FileUtils.createFile(FileUtils.getVideoDir() + videoId);
        intent.putExtra("outFilePath", FileUtils.getVideoDir() + videoId);
        intent.putExtra("maxTime", 15);
        startActivityForResult(intent, 281);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 281 && resultCode == RecordVideoActivity.RESULT_RECORD_VIDEO) {
            String videoPath = data.getStringExtra("videoPath");
            if (FileUtils.isFileExists(videoPath)) {
                File file = new File(videoPath);
                String fileName = file.getName();
                int index = fileName.indexOf(".mp4");
                String substring = fileName.substring(0, index);
                // 设置返回 URL
                JSONArray arr = null;
                try {
                    arr = new JSONArray();
                    JSONObject object = new JSONObject();
                    object.put("videoUrl", "ifcavideo://" + file.getName());
                    object.put("videoId", substring);
                    arr.put(object);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The toast shows a one-element array whose single object holds videoUrl and
                // videoId.
                Toast.makeText(mContext,arr.toString(),Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(this, "视频录制错误！", Toast.LENGTH_LONG).show();
            }
        }
    }
}
