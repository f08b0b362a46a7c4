/*
 * Stand-in for OkGo's Progress (com.lzy.okgo.model), which no registry serves: the record of one
 * download (tag, url, target file, sizes, speed, status, the request and the caller's extra1).
 * DownloadManager stores it serialized, so everything but the exception is kept.
 */
package com.lzy.okgo.model;

import com.lzy.okgo.request.GetRequest;

import java.io.Serializable;

public class Progress implements Serializable {

    public static final int NONE = 0;
    public static final int WAITING = 1;
    public static final int LOADING = 2;
    public static final int PAUSE = 3;
    public static final int ERROR = 4;
    public static final int FINISH = 5;

    public String tag;
    public String url;
    public String folder;
    public String filePath;
    public String fileName;
    /** Downloaded part, 0..1. */
    public float fraction;
    /** -1 while the length is unknown. */
    public long totalSize = -1;
    public long currentSize;
    /** Bytes per second. */
    public long speed;
    public int status = NONE;
    /** Higher runs first among queued tasks. */
    public int priority;
    /** Creation time; the records are listed in this order. */
    public long date = System.currentTimeMillis();
    public GetRequest<?> request;
    public Serializable extra1;
    public transient Throwable exception;
}
