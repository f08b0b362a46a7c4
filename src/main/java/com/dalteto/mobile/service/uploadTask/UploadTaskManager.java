/*
 * The upload queue: one UploadTaskLoader per task id in insertion order, of which one runs at a
 * time. Starting a task adds its loader (and starts it when the queue was empty); UploadTaskHandler
 * removes a loader when its task ends and starts the next one.
 */
package com.dalteto.mobile.service.uploadTask;

import android.content.Context;
import android.support.annotation.NonNull;

import com.dalteto.mobile.util.LogUtils;
import com.dalteto.mobile.upload.UploadTask;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class UploadTaskManager {

    private Context context;
    /**
     * Created on the first getInstance call; later calls return it and ignore their context, so
     * every loader gets the context passed first.
     */
    private static UploadTaskManager instance;

    // 存储线程的容器
    private LinkedHashMap<String, UploadTaskLoader> uploadTaskLoaderMap = new LinkedHashMap<>();

    public UploadTaskManager(Context context) {
        this.context = context;
    }

    public static UploadTaskManager getInstance(Context context) {
        if (instance == null) {
            instance = new UploadTaskManager(context);
        }
        return instance;
    }

    /**
     * 开始线程
     */
    public void startUploadLoader(@NonNull UploadTask uploader) {
        // 如果容器中已经含有该线程，且排在队首，则启动；排在后面的由 startNextLoader 启动
        UploadTaskLoader loader = uploadTaskLoaderMap.get(uploader.taskInfo.taskId);
        if (loader != null) {
            // Compares by identity with the head's loader: with queue A, B, calling this for B
            // only logs, since B waits until A is removed.
            if (loader == uploadTaskLoaderMap.values().iterator().next()) {
                loader.start();
            }
            LogUtils.log("线程已经存在");
        } else {// 如果容器中不含有该线程，则创建后加入，容器为空时启动
            loader = new UploadTaskLoader(context, uploader);
            if (uploadTaskLoaderMap.size() == 0) {
                uploadTaskLoaderMap.put(uploader.taskInfo.taskId, loader);
                loader.start();
            } else {
                uploadTaskLoaderMap.put(uploader.taskInfo.taskId, loader);
            }
        }
    }

    /**
     * 开始线程
     */
    public void startUploadLoader(@NonNull List<UploadTask> uploaders) {
        for (UploadTask uploader : uploaders) {
            // 如果线程不在容器中，则创建后加入
            UploadTaskLoader loader = uploadTaskLoaderMap.get(uploader.taskInfo.taskId);
            if (loader == null) {
                loader = new UploadTaskLoader(context, uploader);
                uploadTaskLoaderMap.put(uploader.taskInfo.taskId, loader);
            }
        }
        // Returns after the first iteration, so only the head is started, whether it was already
        // queued or just added; an empty list on an empty map starts nothing.
        for (String taskId : uploadTaskLoaderMap.keySet()) {
            uploadTaskLoaderMap.get(taskId).start();
            return;
        }
    }

    /**
     * 停止线程
     */
    public void stopUploadLoader(@NonNull UploadTask uploader) {
        UploadTaskLoader loader = uploadTaskLoaderMap.get(uploader.taskInfo.taskId);
        if (loader != null) {
            // Stops and removes the loader without starting the next one; a caller stopping the
            // head must call startNextLoader itself.
            loader.stop();
            uploadTaskLoaderMap.remove(uploader.taskInfo.taskId);
        }
    }

    /**
     * 移除线程
     */
    public void removeUploader(@NonNull UploadTask uploader, boolean deleteByEnterId) {
        if (uploadTaskLoaderMap != null) {
            if (deleteByEnterId) {
                String taskEnterId = uploader.taskInfo.taskEnterID;
                uploadTaskLoaderMap.remove(uploader.taskInfo.taskId);

                LogUtils.log("taskEnterId:"+taskEnterId);
                // Removes through the iterator because calling uploadTaskLoaderMap.remove inside
                // this loop would throw ConcurrentModificationException. Example: with queue
                // A(e1), B(e2), C(e1), removing A with true leaves only B.
                Iterator<Map.Entry<String, UploadTaskLoader>> iterator = uploadTaskLoaderMap.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, UploadTaskLoader> entry = iterator.next();
                    LogUtils.log("uploadTaskInfo.taskEnterId:"+entry.getValue().getThreadUploadInfo().taskInfo.taskEnterID);
                    // Calls equals on each queued task's taskEnterID, so every queued task must
                    // have a non-null one.
                    if (entry.getValue().getThreadUploadInfo().taskInfo.taskEnterID.equals(taskEnterId)) {
                        LogUtils.log("移除");
                        iterator.remove();
                        LogUtils.log("移除后线程数："+uploadTaskLoaderMap.size());
                    }
                }
            } else {
                uploadTaskLoaderMap.remove(uploader.taskInfo.taskId);
            }
        }
    }

    /**
     * 获取所有线程
     */
    public LinkedHashMap<String, UploadTaskLoader> getUploadLoaderMap() {
        // Returns the live map, so callers that modify it change the queue itself.
        return uploadTaskLoaderMap;
    }

    /**
     * 获取线程
     */
    public UploadTaskLoader getUploadLoader(String taskId) {
        return uploadTaskLoaderMap.get(taskId);
    }

    public void startNextLoader() {

        LogUtils.log("开始线程数："+uploadTaskLoaderMap.size());
        if (uploadTaskLoaderMap.size() > 0)
        {
            // The loop only reads the first key: it starts the head and returns, leaving later
            // loaders waiting.
            for (String taskId : uploadTaskLoaderMap.keySet()) {
                uploadTaskLoaderMap.get(taskId).start();
                LogUtils.log("还有线程");
                return;
            }
        }
    }
}
