/*
 * Callbacks for one upload task, delivered on the main thread by UploadTaskHandler: progress after
 * each saved chunk, an error when the upload stops short, and the finish of the whole file. The
 * tag identifies the owner (the list adapter stores the row position there).
 */
package com.dalteto.mobile.upload;

import com.dalteto.mobile.entity.UploadTaskInfo;

public abstract class UploadTaskListener {

    protected Object tag;

    public UploadTaskListener(Object tag) {
        this.tag = tag;
    }

    public abstract void onProgress(UploadTaskInfo taskInfo);

    public abstract void onError(UploadTaskInfo taskInfo);

    public abstract void onFinish(UploadTaskInfo taskInfo);
}
