/*
 * Delivers an upload thread's outcome on the main thread: progress and finish/error reach the
 * task's listener, an error saves the task's status, and a finished or failed task leaves
 * UploadTaskManager's queue so the next one starts. A task started from the web page
 * (is_Online_upload) also reports its end through the local broadcast uploading_complete.
 */
package com.dalteto.mobile.service.uploadTask;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;

import com.dalteto.mobile.dao.UploadTaskDao;
import com.dalteto.mobile.base.UserBaseInfo;
import com.dalteto.mobile.util.LogUtils;
import com.dalteto.mobile.service.BaseRequestDataThreadPool;
import com.dalteto.mobile.service.FileOperationThreadPool;
import com.dalteto.mobile.upload.UploadTask;

import java.lang.ref.WeakReference;

/**
 * Created with no Looper argument, so handleMessage and every Runnable it posts run on the looper
 * of the thread that constructs it; upload threads send it messages whose what is one of the codes
 * below.
 */
public class UploadTaskHandler extends Handler {

    private WeakReference<Context> weakReference;
    /**
     * Passed to UploadTaskManager.getInstance, which uses a context only when it creates the
     * singleton, and to LocalBroadcastManager for the completion broadcasts.
     */
    private Context context;

    /**
     * Message codes read from msg.what; a message with any other code does nothing beyond the cast
     * below.
     */
    public static final int START = 1;
    public static final int STOP = 2;
    public static final int FINISHED = 3;
    public static final int IO_ERROR = 4;
    public static final int BLOCK_SUCCESS = 5;

    public UploadTaskHandler(Context context) {
        weakReference = new WeakReference<Context>(context);
        this.context = weakReference.get();
    }

    @Override
    public void handleMessage(Message msg) {
        // Every message must carry its UploadTask in obj: the cast throws for any other type, and
        // a null obj fails as soon as a case reads task.taskInfo or task.listener.
        final UploadTask task = (UploadTask) msg.obj;
        switch (msg.what) {
            case START:
                if (task.listener != null) {
                    // The listener call is posted back to this handler rather than made inline, so
                    // it runs in a later turn of the loop, after the rest of the case (queue
                    // removal, next start, broadcast) has finished.
                    post(new Runnable() {

                        @Override
                        public void run() {
                            task.listener.onProgress(task.taskInfo);
                        }
                    });
                }
                break;
            case STOP:
                // Passing true drops this task and every other queued loader with the same
                // taskEnterID, so a stop ends the whole group before the next remaining loader
                // starts.
                UploadTaskManager.getInstance(context).removeUploader(task, true);
                startNextLoader();
                if (task.listener != null) {
                    post(new Runnable() {

                        @Override
                        public void run() {
                            task.listener.onProgress(task.taskInfo);
                        }
                    });
                }
                LogUtils.log("暂停线程");
                break;
            case FINISHED:
                FileOperationThreadPool.getInstance().writeLog("上传任务完成: " + task.taskInfo.taskId);
                LogUtils.log("FINISHED:创建时间："+task.taskInfo.createDate);
                if (task.listener != null) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            LogUtils.log("通知完成"+task.taskInfo.title);
                            task.listener.onFinish(task.taskInfo);
                        }
                    });
                }


                // The flag is cleared before broadcasting, so only the first task to end after the
                // web page set it sends uploading_complete; a task id of abc yields fileName
                // abc.zip.
                if(UserBaseInfo.getInstance().getIsOnlineUpload()){
                    UserBaseInfo.getInstance().setIsOnlineUpload(false);
                    Intent intent_uploading = new Intent("uploading_complete");
                    intent_uploading.putExtra("isSuccess",true);
                    intent_uploading.putExtra("fileName",task.taskInfo.taskId+".zip");
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent_uploading);
                }
                // Passing false removes only this task id, so other tasks sharing its taskEnterID
                // stay queued and startNextLoader starts the head of what is left.
                UploadTaskManager.getInstance(context).removeUploader(task, false);
                startNextLoader();
                break;
            case IO_ERROR:
                FileOperationThreadPool.getInstance().writeLog("上传任务 IO_ERROR: " + task.taskInfo.taskId);
                LogUtils.log("ERROR");
                // The status is set in memory first and written to the database on a pool thread,
                // so the posted onError may run before or after that write.
                task.taskInfo.status = "Error";

                BaseRequestDataThreadPool.getInstance().setRunnable(() -> {
                    UploadTaskDao.getInstance().updateTaskInfo(task.taskInfo);
                });

                if (task.listener != null) {
                    post(new Runnable() {

                        @Override
                        public void run() {
                            task.listener.onError(task.taskInfo);
                        }
                    });
                }

                if(UserBaseInfo.getInstance().getIsOnlineUpload()){
                    UserBaseInfo.getInstance().setIsOnlineUpload(false);
                    Intent intent_uploading = new Intent("uploading_complete");
                    // The failure broadcast carries no fileName extra.
                    intent_uploading.putExtra("isSuccess",false);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent_uploading);
                }
                // As with STOP, an error removes every queued loader sharing this task's
                // taskEnterID.
                UploadTaskManager.getInstance(context).removeUploader(task, true);
                startNextLoader();
                break;
            // Reports a finished block the same way START reports progress, without touching the
            // queue.
            case BLOCK_SUCCESS:
                LogUtils.log("Block_success");
                if (task.listener != null) {
                    post(new Runnable() {

                        @Override
                        public void run() {
                            task.listener.onProgress(task.taskInfo);
                        }
                    });
                }
                break;
        }
        super.handleMessage(msg);
    }

    /**
     * Called after removeUploader in each ending case, since the manager starts whichever loader
     * is first in its map.
     */
    public void startNextLoader() {
        UploadTaskManager.getInstance(context).startNextLoader();
    }

}
