/*
 * One queued upload: the task row (UploadTaskInfo) whose progress the loader's thread updates in
 * place, and the listener that UploadTaskHandler notifies on the main thread. A loader holds the
 * same object as the list row, so progress written by the thread shows on the next bind.
 */
package com.dalteto.mobile.upload;

import com.dalteto.mobile.entity.UploadTaskInfo;

public class UploadTask {

    public UploadTaskInfo taskInfo;

    public UploadTaskListener listener;

    /**
     * Caller data carried over when a task is rebuilt for a restart.
     */
    public Object extra;
}
