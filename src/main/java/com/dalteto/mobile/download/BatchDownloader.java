/*
 * Downloads a list of file models through OkDownload, each request carrying a bearer-token
 * Authorization header, and reports the outcome of the whole batch to a Handler. startDownloads
 * records each URL in pendingUrls, creates the destination file, and registers one listener per
 * file. Each listener's finish or error path removes its URL, and once the list is empty
 * notifyAllDone posts what=1 if every model reached completedFiles, or -1 otherwise. Zip downloads
 * are extracted into their own folder and count as complete only if extraction succeeds. An
 * optional ProgressCallback gets speed updates and an end signal for each file.
 */
package com.dalteto.mobile.download;

import android.os.Handler;
import android.os.Message;

import com.dalteto.mobile.base.UserBaseInfo;
import com.dalteto.mobile.entity.DownLoadFileModel;
import com.dalteto.mobile.service.FileOperationThreadPool;
import com.dalteto.mobile.util.FileUtils;
import com.dalteto.mobile.util.LogUtils;
import com.dalteto.mobile.util.ZipUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.db.DownloadManager;
import com.lzy.okgo.model.Progress;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class BatchDownloader {


    /**
     * URLs still outstanding; the listeners shrink this list, and its becoming empty is what
     * triggers the final message.
     */
    private List<String> pendingUrls = new ArrayList<>();
    private Handler handler;
    private List<DownLoadFileModel> models;
    private List<String> completedFiles;
    private ProgressCallback progressListener;

    public BatchDownloader(Handler handler, List<DownLoadFileModel> models) {
        this.handler = handler;
        this.models = models;
        this.completedFiles = new ArrayList<>();
    }

    public void setDownloadProgressListener(ProgressCallback listener) {
        this.progressListener = listener;
    }

    public void startDownloads() {

        // Changes the core size of OkDownload's singleton thread pool, so this setting affects
        // every download the library runs, not only this batch.
        OkDownload.getInstance().getThreadPool().setCorePoolSize(0);
        // Resets the results so a repeated call counts from zero, since notifyAllDone compares
        // completedFiles against models.size().
        completedFiles = new ArrayList<>();
        pendingUrls.clear();


        // With an empty list, notifyAllDone reports what=1, because 0 completed equals 0 models.
        if (models == null || models.size() == 0) {
            notifyAllDone();
            return;
        }
        for (int i = 0; i < models.size(); i++) {
            DownLoadFileModel models_item = models.get(i);
            String Url = models_item.fileUrl;
            // The URL is queued before its file is created, so pendingUrls holds one entry per
            // model.
            pendingUrls.add(Url);
            String fileUrl = models_item.fileUrl;
            String fileName = models_item.fileName;
            // writeToPath is joined directly to fileName, so it must end with a separator, e.g.
            // "/data/docs/" + "a.zip".
            File file = new File(models_item.writeToPath + fileName);

            if ((FileUtils.createFile(file))) {
                downloadFile(fileUrl, file, fileName);
            } else
                notifyFailure();
        }

    }


    private void downloadFile(String url, File destinationFile, String fileName) {
        // The token is read when each request is built, so every file uses the token current at
        // start time.
        String key = "Bearer " + UserBaseInfo.getInstance().getToken();
        // The task is keyed by the URL. It saves into the destination file's folder under
        // fileName, and save() stores the task before start() runs it.
        OkDownload
                .request(url, OkGo.<File>get(url).headers("Authorization", key))
                .fileName(fileName)
                .folder(destinationFile.getParent())
                .save()
                .register(new DownloadListener(url) {
                    @Override
                    public void onStart(Progress progress) {

                    }

                    @Override
                    public void onFinish(File o, Progress progress) {
                        onFinished(o, progress);
                    }

                    @Override
                    public void onProgress(Progress progress) {
                        if (progressListener != null) {
                            // One callback is shared by all files, so speeds from concurrent
                            // downloads arrive interleaved.
                            progressListener.onSpeedChanged(progress.speed);
                        }
                    }

                    @Override
                    public void onError(Progress progress) {
                        LogUtils.log("file Faile", progress.fileName);
                        Throwable throwable = progress.exception;
                        if (throwable != null) {
                            com.tencent.bugly.crashreport.CrashReport.postCatchedException(throwable);
                            FileOperationThreadPool.getInstance().writeLog("DownloadFiles file 失败: " + progress.fileName + "文件大小：" + progress.totalSize+",throwable:"+throwable.getMessage());
                        }
                        if (progressListener != null) {
                            progressListener.onEnd();
                        }
                        // The partial file is deleted and the URL is dropped. This file then
                        // counts toward finishing but not toward completedFiles, which makes the
                        // final what -1.
                        destinationFile.delete();

                        pendingUrls.remove(url);
                        if (pendingUrls.size() == 0) {
                            notifyAllDone();
                        }
                        // Clears both the OkDownload task and its stored DownloadManager record,
                        // each keyed by the URL.
                        OkDownload.getInstance().removeTask(url);
                        DownloadManager.getInstance().delete(url);
                    }

                    @Override
                    public void onRemove(Progress progress) {

                    }

                    public void onFinished(File destinationFile, Progress progress) {
                        if (progressListener != null) {
                            progressListener.onEnd();
                        }
                        LogUtils.log("SuccessFile", fileName);
                        // Matches ".zip" anywhere in the name, so "a.zip.bak" takes this branch
                        // too.
                        if (destinationFile.getName().contains(".zip")) {
                            boolean isSuccess = false;
                            try {
                                // Extracts beside the archive. An IOException leaves isSuccess
                                // false, so it is handled like a failed unzip.
                                isSuccess = ZipUtils.unzip(destinationFile.getPath(), destinationFile.getParent());
                            } catch (IOException e) {
                                LogUtils.log(e.toString());
                                e.printStackTrace();
                            }


                            if (isSuccess) {
                                LogUtils.log("UnzipSuccess");
                                FileOperationThreadPool.getInstance().writeLog("file 解压成功 " + fileName);
                                pendingUrls.remove(url);
                                completedFiles.add(fileName);
                                // The archive is deleted after extraction, and completedFiles
                                // records the zip's name rather than its extracted contents.
                                FileUtils.deleteFile(destinationFile);
                                if (pendingUrls.size() == 0) {
                                    notifyAllDone();
                                }
                            } else {
                                LogUtils.log("UnzipFaile");
                                FileOperationThreadPool.getInstance().writeLog("file 解压失败 " + fileName);

                                destinationFile.delete();
                                pendingUrls.remove(url);
                                if (pendingUrls.size() == 0) {
                                    notifyAllDone();
                                }

                            }
                        } else {
                            // A non-zip file counts as complete as soon as the download finishes.
                            pendingUrls.remove(url);
                            completedFiles.add(fileName);
                            if (pendingUrls.size() == 0) {
                                notifyAllDone();
                            }
                        }
                        OkDownload.getInstance().removeTask(url);
                        DownloadManager.getInstance().delete(url);
                    }
                })
                .start();

    }


    private void notifyAllDone() {
        Message msg = Message.obtain();
        // For example, with 3 models and one failure, 2 != 3 gives -1. In either case obj carries
        // the names of the files that completed.
        msg.what = completedFiles.size() == models.size() ? 1 : -1;   //全部
        msg.obj = completedFiles;
        handler.sendMessage(msg);
    }

    /**
     * Posted when the destination file cannot be created, and sent without an obj.
     */
    private void notifyFailure() {
        Message msg = Message.obtain();
        msg.what = -1;   //失败
        handler.sendMessage(msg);
    }


    /**
     * Receives per-file speed in onSpeedChanged, and onEnd once each file either finishes or
     * fails.
     */
    public interface ProgressCallback {
        void onSpeedChanged(long speed);

        void onEnd();
    }
}
