/*
 * Starts one download per model through FileOperationThreadPool.downloadDocumentFunc and reports
 * each file separately to a Handler. A success posts what=2 with the file path. A failed download,
 * or a destination file that cannot be created, posts what=-2 with the path. No aggregate message
 * is sent for the batch. After each message, worker is interrupted and cleared if it is set.
 */
package com.dalteto.mobile.download;

import android.os.Handler;
import android.os.Message;

import com.dalteto.mobile.callback.ResultCallback;
import com.dalteto.mobile.entity.DownLoadFileModel;
import com.dalteto.mobile.service.FileOperationThreadPool;
import com.dalteto.mobile.util.FileUtils;
import com.dalteto.mobile.util.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DownloadTask2 {


    private Handler handler;  //画面控制Thread
    /**
     * If this is non-null, it is interrupted and set to null after every success or failure
     * message.
     */
    private Thread worker;
    private List<DownLoadFileModel> models;
    private List<String> completedFiles;
    private List<String> pendingUrls = new ArrayList<>();

    public DownloadTask2(Handler handler, List<DownLoadFileModel> models) {
        this.handler = handler;
        this.models = models;
        this.completedFiles = new ArrayList<>();
    }

    public void start() {
        completedFiles = new ArrayList<String>();

        for (int i = 0; i < models.size(); i++) {
            DownLoadFileModel models_item = models.get(i);
            String Url = models_item.fileUrl;
            pendingUrls.add(Url);
            String fileUrl = models_item.fileUrl;
            String fileName = models_item.fileName;
            // Here writeToPath is used as the full file path and is not joined with fileName.
            File file = new File(models_item.writeToPath);

            if ((FileUtils.createFile(file))) {
                downloadFile(fileUrl, file);
            } else
                notifyFailure(models_item.writeToPath);
        }

    }

    private void downloadFile(String fileUrl, final File file) {

        LogUtils.log(fileUrl);

        // Only the callback's boolean decides which message is sent; the JSONObject is ignored.
        FileOperationThreadPool.getInstance().downloadDocumentFunc(fileUrl, file, new ResultCallback() {
            @Override
            public void onResult(boolean isSuccess, final JSONObject obj) {
                if (isSuccess) {
                    notifySuccess(file.getPath());

                } else {
                    notifyFailure(file.getPath());

                }
            }
        });

    }


    private void notifySuccess(String pathname) {
        Message msg = Message.obtain();
        // obj carries the path, so the Handler can tell which file finished.
        msg.what = 2;   //成功
        msg.obj = pathname;
        handler.sendMessage(msg);
        if (worker != null) {
            worker.interrupt();
            worker = null;
        }
    }

    private void notifyFailure(String pathname) {
        Message msg = Message.obtain();
        msg.what = -2;   //失败
        msg.obj = pathname;
        handler.sendMessage(msg);
        if (worker != null) {
            worker.interrupt();
            worker = null;
        }
        return;
    }
}
