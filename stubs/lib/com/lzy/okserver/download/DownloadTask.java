/*
 * Stand-in for OkServer's DownloadTask (com.lzy.okserver.download), which no registry serves: one
 * download over OkHttp into folder/fileName, resumed from the bytes already on disk (Range), with
 * its record (Progress) kept in DownloadManager. Listeners are kept by tag and called on the main
 * thread: start gives onStart then onProgress (WAITING); loading gives onProgress at most every
 * 300 ms; the end gives onProgress then onFinish or onError; remove gives onRemove.
 */
package com.lzy.okserver.download;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.db.DownloadManager;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okserver.OkDownload;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class DownloadTask implements Runnable {

    private static final long REFRESH_TIME = 300;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public Progress progress;

    private final Map<Object, DownloadListener> listeners = new LinkedHashMap<>();
    /** One run at a time writes the file. */
    private final Object runLock = new Object();
    /** Raised by pause(), so a run that started before stops. */
    private volatile int runId;
    private volatile Call call;

    public DownloadTask(String tag, GetRequest<?> request) {
        progress = new Progress();
        progress.tag = tag;
        progress.url = request.getUrl();
        progress.folder = OkDownload.getInstance().getFolder();
        progress.request = request;
    }

    public DownloadTask(Progress progress) {
        this.progress = progress;
    }

    public DownloadTask extra1(Serializable extra1) {
        progress.extra1 = extra1;
        return this;
    }

    public DownloadTask fileName(String fileName) {
        progress.fileName = fileName;
        return this;
    }

    public DownloadTask folder(String folder) {
        progress.folder = folder;
        return this;
    }

    public DownloadTask priority(int priority) {
        progress.priority = priority;
        return this;
    }

    /**
     * Stores the record (replacing the one with the same tag).
     */
    public DownloadTask save() {
        if (progress.fileName != null) {
            progress.filePath = new File(progress.folder, progress.fileName).getAbsolutePath();
        }
        DownloadManager.getInstance().replace(progress);
        return this;
    }

    public DownloadTask register(DownloadListener listener) {
        synchronized (listeners) {
            listeners.put(listener.tag, listener);
        }
        return this;
    }

    /**
     * Queues a new, paused or failed task; a finished task reports its file again (or an error when
     * the file is gone); a waiting or loading task is left as it is.
     */
    public void start() {
        // Unlike OkServer, whose start() throws IllegalStateException when the task was never
        // stored with save(), this stub starts the task with or without a stored record.
        synchronized (this) {
            switch (progress.status) {
                case Progress.NONE:
                case Progress.PAUSE:
                case Progress.ERROR:
                    post(listener -> listener.onStart(progress));
                    progress.status = Progress.WAITING;
                    DownloadManager.getInstance().update(progress);
                    post(listener -> listener.onProgress(progress));
                    OkDownload.getInstance().getThreadPool().execute(this);
                    break;
                case Progress.FINISH:
                    File file = progress.filePath == null ? null : new File(progress.filePath);
                    if (file != null && file.exists() && file.length() == progress.totalSize) {
                        post(listener -> listener.onProgress(progress));
                        post(listener -> listener.onFinish(file, progress));
                    } else {
                        progress.status = Progress.ERROR;
                        progress.exception = new IOException("downloaded file missing: " + progress.filePath);
                        DownloadManager.getInstance().update(progress);
                        post(listener -> listener.onProgress(progress));
                        post(listener -> listener.onError(progress));
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * A waiting task leaves the queue, a loading one stops; both become PAUSE.
     */
    public void pause() {
        synchronized (this) {
            runId++;
            Call running = call;
            if (running != null) {
                running.cancel();
            }
            if (progress.status == Progress.WAITING || progress.status == Progress.LOADING) {
                OkDownload.getInstance().getThreadPool().remove(this);
                progress.status = Progress.PAUSE;
                progress.speed = 0;
                DownloadManager.getInstance().update(progress);
                post(listener -> listener.onProgress(progress));
            }
        }
    }

    public void remove() {
        remove(false);
    }

    /**
     * Stops the task, deletes its record (and its file when deleteFile is true) and forgets it.
     */
    public DownloadTask remove(boolean deleteFile) {
        pause();
        if (deleteFile && progress.filePath != null) {
            new File(progress.filePath).delete();
        }
        DownloadManager.getInstance().delete(progress.tag);
        OkDownload.getInstance().removeTask(progress.tag);
        post(listener -> listener.onRemove(progress));
        return this;
    }

    /**
     * Stops the task, deletes what was downloaded and starts again from the first byte.
     */
    public void restart() {
        pause();
        synchronized (this) {
            if (progress.filePath != null) {
                new File(progress.filePath).delete();
            }
            progress.status = Progress.NONE;
            progress.currentSize = 0;
            progress.fraction = 0;
            progress.speed = 0;
            DownloadManager.getInstance().replace(progress);
        }
        start();
    }

    @Override
    public void run() {
        synchronized (runLock) {
            int id;
            synchronized (this) {
                if (progress.status == Progress.PAUSE) {
                    return;
                }
                id = runId;
                progress.status = Progress.LOADING;
            }
            download(id);
        }
    }

    private void download(int id) {
        try {
            // This stub takes the name from the URL's last path segment, or from its host when
            // that segment is empty, before any request is made; OkServer reads the name from the
            // response and prefers the filename in a Content-Disposition header.
            if (progress.fileName == null) {
                HttpUrl url = HttpUrl.get(progress.url);
                List<String> segments = url.pathSegments();
                progress.fileName = segments.get(segments.size() - 1).isEmpty() ? url.host() : segments.get(segments.size() - 1);
            }
            File file = new File(progress.folder, progress.fileName);
            progress.filePath = file.getAbsolutePath();
            File folder = file.getParentFile();
            if (folder != null) {
                folder.mkdirs();
            }
            if (!file.exists() || file.length() != progress.currentSize) {
                progress.currentSize = 0;
            }
            DownloadManager.getInstance().update(progress);
            call = progress.request.newCall(progress.currentSize);
            try (Response response = call.execute()) {
                if (!response.isSuccessful()) {
                    throw new IOException("HTTP " + response.code() + " for " + progress.url);
                }
                ResponseBody body = response.body();
                // 206 continues the file; any other success sends the whole file again.
                boolean append = response.code() == 206 && progress.currentSize > 0;
                if (!append) {
                    progress.currentSize = 0;
                }
                long length = body.contentLength();
                progress.totalSize = length == -1 ? -1 : progress.currentSize + length;
                try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file, append)) {
                    byte[] buffer = new byte[8192];
                    long lastTime = System.currentTimeMillis();
                    long lastSize = progress.currentSize;
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        if (id != runId) {
                            return;
                        }
                        out.write(buffer, 0, read);
                        progress.currentSize += read;
                        long now = System.currentTimeMillis();
                        if (now - lastTime >= REFRESH_TIME) {
                            progress.speed = (progress.currentSize - lastSize) * 1000 / (now - lastTime);
                            if (progress.totalSize > 0) {
                                progress.fraction = (float) progress.currentSize / progress.totalSize;
                            }
                            lastTime = now;
                            lastSize = progress.currentSize;
                            DownloadManager.getInstance().update(progress);
                            post(listener -> listener.onProgress(progress));
                        }
                    }
                }
            }
            synchronized (this) {
                if (id != runId) {
                    return;
                }
                progress.totalSize = progress.currentSize;
                progress.fraction = 1;
                progress.speed = 0;
                progress.status = Progress.FINISH;
                DownloadManager.getInstance().update(progress);
            }
            post(listener -> listener.onProgress(progress));
            post(listener -> listener.onFinish(file, progress));
        } catch (Exception e) {
            synchronized (this) {
                if (id != runId) {
                    return;
                }
                progress.status = Progress.ERROR;
                progress.speed = 0;
                progress.exception = e;
                DownloadManager.getInstance().update(progress);
            }
            post(listener -> listener.onProgress(progress));
            post(listener -> listener.onError(progress));
        } finally {
            call = null;
        }
    }

    /**
     * Calls every registered listener on the main thread.
     */
    private void post(final ListenerCall listenerCall) {
        MAIN.post(() -> {
            List<DownloadListener> copy;
            synchronized (listeners) {
                copy = new ArrayList<>(listeners.values());
            }
            for (DownloadListener listener : copy) {
                listenerCall.call(listener);
            }
        });
    }

    private interface ListenerCall {
        void call(DownloadListener listener);
    }
}
