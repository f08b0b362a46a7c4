/*
 * Runs the app's background file and network work on one shared executor: copying bundled assets
 * to storage, unzipping downloaded offline packages, downloading documents, appending local log
 * files, updating offline packages through OkDownload, and uploading a zipped upload log. Every
 * public method first makes sure the static executor exists, then queues a task on it, so all
 * callers share the same five core worker threads. Results go back through ResultCallback or the
 * two listener interfaces, and those callbacks run on worker or download threads rather than on
 * the caller's thread. The upload log written by writeUploadLog is the file that uploadLogZip
 * later zips and posts.
 */
package com.dalteto.mobile.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.dalteto.mobile.callback.ResultCallback;
import com.dalteto.mobile.dao.AppMenuManager;
import com.dalteto.mobile.dao.DownloadedAppManager;
import com.dalteto.mobile.dao.OfflinePackageDao;
import com.dalteto.mobile.base.BaseApplication;
import com.dalteto.mobile.base.UserBaseInfo;
import com.dalteto.mobile.util.ZipUtils;
import com.dalteto.mobile.util.DateUtils;
import com.dalteto.mobile.util.AppUtils;
import com.dalteto.mobile.util.FileUtils;
import com.dalteto.mobile.util.LogUtils;
import com.dalteto.mobile.util.NetworkUtils;
import com.dalteto.mobile.util.TimeUtils;
import com.dalteto.mobile.entity.AppMenuInfo;
import com.dalteto.mobile.entity.DownloadPackageInfo;
import com.dalteto.mobile.entity.DownloadedAppInfo;
import com.dalteto.mobile.entity.ResultResponse;
import com.dalteto.mobile.http.API;
import com.dalteto.mobile.http.ApiServiceFactory;
import com.dalteto.mobile.widget.xrecyclerview.BaseRecyclerViewHolder;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.db.DownloadManager;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadListener;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.apache.cordova.uploadpicture.Base64;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;

/**
 * 文件操作线程池管理
 */

public class FileOperationThreadPool{
    public static final String RESULT = "Result";
    //核心线程数量
    private static final int THREAD_SIZE = 5;
    //超过核心线程时存货时间
    private static final int KEEP_ALIVE_TIME = 30;

    /**
     * Lazily created by getInstance, but the constructor is public, so other instances can exist
     * and all of them share the static executor below.
     */
    private static FileOperationThreadPool instance;

    /**
     * Unit for KEEP_ALIVE_TIME, so idle non-core threads are kept for thirty minutes before they
     * are reclaimed.
     */
    private TimeUnit KEEP_ALIVE_TIME_UNIT = TimeUnit.MINUTES;

    /**
     * Static, so the first construction creates it and every later instance and call reuses the
     * same pool rather than starting another one.
     */
    private static ExecutorService executorService;

    // 缓存队列
    private BlockingQueue<Runnable> linkBlockQueue;

    // 单例方法
    public static FileOperationThreadPool getInstance() {
        // The first check skips the lock once the instance exists, and the second check inside the
        // lock stops two threads that both saw null from each building an instance.
        if (instance == null) {
            synchronized (FileOperationThreadPool.class) {
                if (instance == null) {
                    instance = new FileOperationThreadPool();
                }
            }
        }
        return instance;
    }

    /**
     * Only the first construction builds the pool, because later constructions see the static
     * executor already set and leave it unchanged.
     */
    public FileOperationThreadPool() {
        if (executorService == null) {
            linkBlockQueue = new LinkedBlockingQueue<Runnable>();
            // The queue is an unbounded LinkedBlockingQueue, and ThreadPoolExecutor only starts
            // threads beyond the core size when the queue is full, so in practice five threads run
            // and further tasks wait in the queue instead of growing the pool toward ten.
            executorService = new ThreadPoolExecutor(THREAD_SIZE,
                    THREAD_SIZE * 2,
                    KEEP_ALIVE_TIME,
                    KEEP_ALIVE_TIME_UNIT,
                    linkBlockQueue);
        }
    }

    /**
     * description 将Assets文件复制到内存卡
     */

    public void writeAssetFileToStorage(Context context) {
        // Same lazy guard as the constructor, repeated in each entry point so a call still has an
        // executor whenever the static field is null.
        if (executorService == null) {
            linkBlockQueue = new LinkedBlockingQueue<Runnable>();
            executorService = new ThreadPoolExecutor(THREAD_SIZE,
                    THREAD_SIZE * 2,
                    KEEP_ALIVE_TIME,
                    KEEP_ALIVE_TIME_UNIT,
                    linkBlockQueue);
        }
        // Tasks passed to submit that throw an unchecked exception have it stored in the returned
        // Future, which is not kept here, so only IOException from the copy gets printed.
        executorService.submit(() -> {
            try {
                // The root directory is created first so that the asset copy has a destination
                // folder to write into.
                if (!FileUtils.isFileExists(FileUtils.getRootPath())) {
                    FileUtils.createDirectory(FileUtils.getRootPath());
                }
                // Copies the bundled "packages" asset folder into the storage root, where the
                // unzip methods also extract packages.
                FileUtils.copyAssetDir(context, "packages", FileUtils.getRootPath());
            } catch (IOException e) {
                e.printStackTrace();
            }
        });
    }


    /**
     * Removes cached ".jpg" files from the cache directory in the background and reports nothing
     * back to the caller.
     */
    public void deleteOfflineCacheFunc() {
        if (executorService == null) {
            // This fallback builds a plain fixed pool of five threads instead of the
            // ThreadPoolExecutor that the other methods build.
            executorService = Executors.newFixedThreadPool(THREAD_SIZE);
        }
        executorService.submit(() ->
                FileUtils.deleteFilesBySuffix(FileUtils.getCacheDir(), ".jpg"));
    }

    /**
     * description  解压缩离线包
     */
    public void unZipPackage(File file, Progress progress, ResultCallback listener) {
        if (executorService == null) {
            executorService = Executors.newFixedThreadPool(THREAD_SIZE);
        }
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    // Extracts into the storage root; the zip is deleted and the app recorded only
                    // when unzip reports true, and any other outcome reports false.
                    if (ZipUtils.unzip(file.getPath(), FileUtils.getRootPath())) {
                        FileUtils.deleteFile(file);
                        // progress.extra1 must hold a DownloadPackageInfo; any other type throws
                        // ClassCastException, which the catch below turns into onResult(false,
                        // null).
                        DownloadPackageInfo extra1 = (DownloadPackageInfo) progress.extra1;
                        DownloadedAppInfo downloadedAppInfo = new DownloadedAppInfo();
                        downloadedAppInfo.urlPath = progress.url;
                        downloadedAppInfo.fileName = extra1.appName;
                        // totalLenght is copied from the downloader's total byte count, while
                        // strFileSize takes the package size text from extra1.
                        downloadedAppInfo.totalLenght = progress.totalSize;
                        downloadedAppInfo.filePath = extra1.filepath;
                        downloadedAppInfo.packageETag = extra1.packageETag;
                        downloadedAppInfo.strFileSize = extra1.packageSize;
                        // The record is saved only when the stored list has no entry that
                        // DownloadedAppInfo's equals treats as the same, so repeated unzips of the
                        // same package add nothing.
                        if (!DownloadedAppManager.getDownloadedApps().contains(downloadedAppInfo)) {
                            DownloadedAppManager.saveDownloadedApp(downloadedAppInfo);
                        }
                        // The callback runs on the pool thread, so a listener that touches views
                        // must post back to the main thread itself.
                        listener.onResult(true, null);
                    } else {
                        listener.onResult(false, null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onResult(false, null);
                }
            }
        });
    }

    /**
     * description 解压新离线包
     */
    public void unZipNewPackage(File file, Progress progress, ResultCallback listener) {
        if (executorService == null) {
            linkBlockQueue = new LinkedBlockingQueue<Runnable>();
            executorService = new ThreadPoolExecutor(THREAD_SIZE,
                    THREAD_SIZE * 2,
                    KEEP_ALIVE_TIME,
                    KEEP_ALIVE_TIME_UNIT,
                    linkBlockQueue);
        }
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    // Same extraction as unZipPackage, but success only writes status 1 for the
                    // package's appID in OfflinePackageDao instead of adding a downloaded-app
                    // record.
                    if (ZipUtils.unzip(file.getPath(), FileUtils.getRootPath())) {
                        FileUtils.deleteFile(file);
                        DownloadPackageInfo extra1 = (DownloadPackageInfo) progress.extra1;
                        OfflinePackageDao.updateStatus(extra1.appID, 1);
                        listener.onResult(true, null);
                    } else {
                        listener.onResult(false, null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onResult(false, null);
                }
            }
        });
    }

    /**
     * description 下载文档
     */
    public void downloadDocumentFunc(String url, File file, ResultCallback listener) {
        if (executorService == null) {
            linkBlockQueue = new LinkedBlockingQueue<Runnable>();
            executorService = new ThreadPoolExecutor(THREAD_SIZE,
                    THREAD_SIZE * 2,
                    KEEP_ALIVE_TIME,
                    KEEP_ALIVE_TIME_UNIT,
                    linkBlockQueue);
        }
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                // A new client is built for every document download, with sixty-second connect and
                // read timeouts.
                OkHttpClient client = new OkHttpClient.Builder()
                        .connectTimeout(60, TimeUnit.SECONDS)
                        .readTimeout(60, TimeUnit.SECONDS)
                        .build();
                Request request = new Request.Builder()
                        .url(url)
                        .build();
                try {
                    // execute() blocks this worker thread until the response headers arrive or the
                    // timeout fires, and a timeout surfaces as an IOException that reports false.
                    Response response = client.newCall(request).execute();
                    if (response.isSuccessful()) {
                        File stream = null;
                        // The body stream is written to the given file; a null return from
                        // saveStream counts as failure and reports false.
                        if (null != (stream = FileUtils.saveStream(file, response.body().byteStream(), file.getName(), true))) {
                            listener.onResult(true, null);
                        } else {
                            listener.onResult(false, null);
                        }
                    } else {
                        // Closing a non-2xx response frees its connection, since its body is never
                        // read.
                        response.close();
                        listener.onResult(false, null);
                        LogUtils.log("下载失败：" + url);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    listener.onResult(false, null);
                }
            }
        });
    }


    /**
     * Runs a caller-built task, such as a zip job, on the shared pool without any callback or
     * wrapping.
     */
    public void zipTaskPackage(Runnable task) {
        if (executorService == null) {
            linkBlockQueue = new LinkedBlockingQueue<Runnable>();
            executorService = new ThreadPoolExecutor(THREAD_SIZE,
                    THREAD_SIZE * 2,
                    KEEP_ALIVE_TIME,
                    KEEP_ALIVE_TIME_UNIT,
                    linkBlockQueue);
        }
        executorService.submit(task);
    }


    public void writeLog(String strLog) {
        if (executorService == null) {
            linkBlockQueue = new LinkedBlockingQueue<Runnable>();
            executorService = new ThreadPoolExecutor(THREAD_SIZE,
                    THREAD_SIZE * 2,
                    KEEP_ALIVE_TIME,
                    KEEP_ALIVE_TIME_UNIT,
                    linkBlockQueue);
        }
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    // A null message returns at once and an empty one writes nothing, so only
                    // non-empty text is appended.
                    if (strLog == null) return;
                    StringBuffer sb = new StringBuffer();
                    if (!TextUtils.isEmpty(strLog)){
                        // Each entry is one line shaped as a "yyyyMMdd HH:mm:ss" timestamp, six
                        // dashes and the message, appended to app_log.txt under the storage root.
                        sb.append(DateUtils.formatDate(new Date(), "yyyyMMdd HH:mm:ss")).append("------").append(strLog).append('\n');
                        FileUtils.appendToFile(FileUtils.getRootPath() + "app_log.txt", sb.toString(), true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    public void writeUploadLog(String strLog) {
        if (executorService == null) {
            linkBlockQueue = new LinkedBlockingQueue<Runnable>();
            executorService = new ThreadPoolExecutor(THREAD_SIZE,
                    THREAD_SIZE * 2,
                    KEEP_ALIVE_TIME,
                    KEEP_ALIVE_TIME_UNIT,
                    linkBlockQueue);
        }
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    if (strLog == null) return;
                    StringBuffer sb = new StringBuffer();
                    if (!TextUtils.isEmpty(strLog)){
                        // Each entry is a block that starts with a dash line and has the time,
                        // user name, device model, network type and the error text, each on its
                        // own line.
                        sb.append("------\n")
                                .append(DateUtils.formatDate(new Date(), "yyyyMMdd HH:mm:ss")).append("\n")
                                .append("用户名：").append(UserBaseInfo.getInstance().getUserName()).append("\n")
                                .append("机型：").append(AppUtils.getDeviceModel()).append("\n")
                                .append("网络状态：").append(NetworkUtils.getNetworkType(BaseApplication.getInstance().getContext())).append("\n")
                                .append(" 错误日志：").append(strLog).append('\n');
                        // Appended to log/upload_log_text.txt, which is the file that uploadLogZip
                        // zips and posts.
                        FileUtils.appendToFile(FileUtils.getRootPath() + "log/upload_log_text.txt", sb.toString(), true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * description 更新离线包
     */
    public void updatePackage(final String appId, BaseRecyclerViewHolder holder, UpdatePackageListener listener) {
        if (executorService == null) {
            linkBlockQueue = new LinkedBlockingQueue<Runnable>();
            executorService = new ThreadPoolExecutor(THREAD_SIZE,
                    THREAD_SIZE * 2,
                    KEEP_ALIVE_TIME,
                    KEEP_ALIVE_TIME_UNIT,
                    linkBlockQueue);
        }
        executorService.execute(() -> {
            // If no menu entry exists for appId, nothing is downloaded and the listener gets no
            // callback at all.
            AppMenuInfo menuByAppIdForUpdate = AppMenuManager.getInstance().getMenuByAppId(appId);
            if (menuByAppIdForUpdate != null) {
                // Asks the server for the package with the version stored in PackageOldVersion,
                // and the download is saved as "<appId>.zip" in the storage root.
                String url = BaseApplication.getInstance().getAddress() + "downloadPackage?AppId=" + menuByAppIdForUpdate.appId + "&PackageVersion=" + menuByAppIdForUpdate.PackageOldVersion;
                File downloadFile = new File(FileUtils.getRootPath() + menuByAppIdForUpdate.appId + ".zip");
                String token = UserBaseInfo.getInstance().getToken();
                String key = "Bearer " + token;
                // Every request carries the user's token as a Bearer Authorization header.
                GetRequest headers = OkGo.<File>get(url).headers("Authorization", key);
                // save() stores the task in OkDownload's database before the listener is
                // registered under the holder tag and the download starts.
                OkDownload.request(url, headers)
                        .fileName(downloadFile.getName())
                        .folder(downloadFile.getParent())
                        .save()
                        .register(new DownloadListener(holder) {
                            @Override
                            public void onStart(Progress progress) {
                                if (listener != null) listener.onStart(progress, holder);
                            }

                            @Override
                            public void onProgress(Progress progress) {
                                if (listener != null) listener.onProgress(progress, holder);
                            }

                            @Override
                            public void onError(Progress progress) {
                                // The listener is told first, then the cause is logged through
                                // writeLog only when the download carries an exception.
                                if (listener != null) listener.onError(holder);

                                Throwable throwable = progress.exception;
                                if (throwable != null) {
                                    FileOperationThreadPool.getInstance().writeLog("DownloadFiles file 失败: " + progress.fileName + "文件大小：" + progress.totalSize + ",throwable:" + throwable.getMessage());
                                }

                                // Deleting the partial file and removing both the task and its
                                // database record lets a later call for the same URL start a new
                                // download from scratch.
                                downloadFile.delete();
                                OkDownload.getInstance().removeTask(url);
                                DownloadManager.getInstance().delete(url);
                            }

                            @Override
                            public void onFinish(File file, Progress progress) {
                                // Only files whose names contain ".zip" are extracted, and the
                                // extraction goes into the folder that holds the zip, which is the
                                // storage root.
                                if (file.getName().contains(".zip")) {
                                    boolean isSuccess = false;
                                    try {
                                        // An IOException from unzip is logged and leaves isSuccess
                                        // false, so the package state is not updated and the zip
                                        // is kept on disk.
                                        isSuccess = ZipUtils.unzip(file.getPath(), file.getParent());
                                    } catch (IOException e) {
                                        LogUtils.log(e.toString());
                                        e.printStackTrace();
                                    }
                                    if (isSuccess) {
                                        // On success the menu entry is marked with the version in
                                        // PackageVersion, which is the one from the menu entry
                                        // read before the download started.
                                        AppMenuManager.getInstance().updatePackageState(menuByAppIdForUpdate.appId, false, 1, menuByAppIdForUpdate.PackageVersion);
                                        downloadFile.delete();
                                    }
                                }

                                // The task and its record are removed whether or not extraction
                                // worked, so the finished download is not resumed or reported
                                // again later.
                                OkDownload.getInstance().removeTask(url);
                                DownloadManager.getInstance().delete(url);
                            }

                            @Override
                            public void onRemove(Progress progress) {

                            }

                        })
                        .start();
            }
        });
    }

    public void updatePackage(final String appId, UpdatePackageListener2 listener) {
        if (executorService == null) {
            linkBlockQueue = new LinkedBlockingQueue<Runnable>();
            executorService = new ThreadPoolExecutor(THREAD_SIZE,
                    THREAD_SIZE * 2,
                    KEEP_ALIVE_TIME,
                    KEEP_ALIVE_TIME_UNIT,
                    linkBlockQueue);
        }
        executorService.execute(() -> {
           // Refreshes the stored package version before the menu entry is read, so that a newer
           // PackageVersion fetched here can be what the later success step writes.
           getOfflinePackageVersion(appId);
            AppMenuInfo menuByAppIdForUpdate = AppMenuManager.getInstance().getMenuByAppId(appId);
            if (menuByAppIdForUpdate != null) {
                String url = BaseApplication.getInstance().getAddress() + "downloadPackage?AppId=" + menuByAppIdForUpdate.appId + "&PackageVersion=" + menuByAppIdForUpdate.PackageOldVersion;
                File downloadFile = new File(FileUtils.getRootPath() + menuByAppIdForUpdate.appId + ".zip");
                String token = UserBaseInfo.getInstance().getToken();
                String key = "Bearer " + token;
                GetRequest headers = OkGo.<File>get(url).headers("Authorization", key);
                
                // Same download flow as the holder-based overload, except the listener is
                // registered under the URL as its tag.
                OkDownload.request(url, headers)
                        .fileName(downloadFile.getName())
                        .folder(downloadFile.getParent())
                        .save()
                        .register(new DownloadListener(url) {
                            @Override
                            public void onStart(Progress progress) {
                                if (listener != null) listener.onStart(progress);
                            }

                            @Override
                            public void onProgress(Progress progress) {
                                if (listener != null) listener.onProgress(progress);
                            }

                            @Override
                            public void onError(Progress progress) {
                                // On error onFinish is not called, so a caller waiting for
                                // completion must also handle onError.
                                if (listener != null) listener.onError();

                                Throwable throwable = progress.exception;
                                if (throwable != null) {
                                    FileOperationThreadPool.getInstance().writeLog("DownloadFiles file 失败: " + progress.fileName + "文件大小：" + progress.totalSize + ",throwable:" + throwable.getMessage());
                                }

                                downloadFile.delete();
                                OkDownload.getInstance().removeTask(url);
                                DownloadManager.getInstance().delete(url);
                            }

                            @Override
                            public void onFinish(File file, Progress progress) {
                                if (file.getName().contains(".zip")) {
                                    boolean isSuccess = false;
                                    try {
                                        isSuccess = ZipUtils.unzip(file.getPath(), file.getParent());
                                    } catch (IOException e) {
                                        LogUtils.log(e.toString());
                                        e.printStackTrace();
                                    }
                                    if (isSuccess) {
                                        AppMenuManager.getInstance().updatePackageState(menuByAppIdForUpdate.appId, false, 1, menuByAppIdForUpdate.PackageVersion);
                                        downloadFile.delete();
                                    }
                                    // Called whether or not unzip succeeded, so onFinish only
                                    // means the download and extraction attempt is over, not that
                                    // the update worked.
                                    if (listener != null) listener.onFinish();
                                }
                                OkDownload.getInstance().removeTask(url);
                                DownloadManager.getInstance().delete(url);
                            }

                            @Override
                            public void onRemove(Progress progress) {

                            }

                        })
                        .start();
            }else {
                // With no menu entry the caller still gets onFinish, so a caller waiting for
                // completion is not left waiting.
                if (listener!=null) listener.onFinish();
            }
        });
    }


    // 离线包 获取最新离线包版本号
    public void getOfflinePackageVersion(final String appId) {
        // Runs on the calling thread, so the stored version is up to date when this returns.
        ApiServiceFactory.create(API.class)
                .getPackageVersion(appId)
                .subscribe(new Subscriber<ResponseBody>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtils.log(e.getMessage());
                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        try {
                            // The body is parsed into ResultResponse, and only statusCode 200
                            // leads to a version comparison.
                            ResultResponse baseResponse = new Gson()
                                    .fromJson(responseBody.string().toString(),
                                            ResultResponse.class);
                            if (baseResponse.getStatusCode() == 200) {
                                String result = baseResponse.getData();
                                // A null menu or a null PackageVersion throws inside this try, and
                                // the catch below prints it, so the stored version stays
                                // unchanged.
                                AppMenuInfo menu = AppMenuManager.getInstance().getMenuByAppIdForUpdate(appId);
                                // When the server's version differs, it is stored with
                                // isPackageUpdate reset to 0 so the entry shows a pending update;
                                // an equal version writes nothing.
                                if (!menu.PackageVersion.equals(result)) {
                                    menu.PackageVersion = result;
                                    menu.isPackageUpdate = 0;
                                    AppMenuManager.getInstance().updateMenu(menu);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }


    //上传日志压缩包
    public void uploadLogZip() {
        if (executorService == null) {
            linkBlockQueue = new LinkedBlockingQueue<Runnable>();
            executorService = new ThreadPoolExecutor(THREAD_SIZE,
                    THREAD_SIZE * 2,
                    KEEP_ALIVE_TIME,
                    KEEP_ALIVE_TIME_UNIT,
                    linkBlockQueue);
        }
        executorService.execute(() -> {
            int blockSize = 0; //zip文件块数
            int blockNo = 0;   //文件块序号
            // A fresh random Datakey goes with each upload call.
            String datakey = UUID.randomUUID().toString();
            @SuppressLint("SimpleDateFormat") SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
            String time = TimeUtils.format(dateFormat);
            // The zip name joins "android_", a yyyyMMddHHmmss timestamp and the user name, and it
            // is created under log/ beside the text log.
            String zipName = "android_" + time + "_" + UserBaseInfo.getInstance().getUserName() + ".zip";
            File logTxt = new File(FileUtils.getRootPath() + "log/upload_log_text.txt");
            File zipFile = new File(FileUtils.getRootPath() + "log/" + zipName);
            // If the empty zip file cannot be created the upload is abandoned without any log
            // entry.
            if (!FileUtils.createFile(FileUtils.getRootPath() + "log/" + zipName)) {
                return;
            }
            try {
                //转zip 失败退出
                if (!ZipUtils.zipFile(logTxt, zipFile)) {
                    return;
                }

                // block length is the whole zip file, so the upload is a single block
                long blockLength = zipFile.length();
                long txtFileSize = zipFile.length();
                // With the block length equal to the file length, the remainder is 0 and span is
                // 0, so blockSize is 1; for example a 4096-byte zip gives 4096 / 4096 + 0 = 1
                // block at position 0. A zero-length zip would divide by zero, and the outer catch
                // would print that exception.
                long mod = txtFileSize % blockLength;
                int span = (mod > 0) ? 1 : ((mod < 0) ? -1 : 0);
                blockSize = (int) (txtFileSize / blockLength + span);
                long position = blockNo * blockLength;
                RandomAccessFile oRandomFile;
                try {
                    // Mode "rwd" writes content changes to storage synchronously, and setLength
                    // with the current length leaves the file's size as it is.
                    oRandomFile = new RandomAccessFile(zipFile, "rwd");
                    oRandomFile.setLength(txtFileSize);
                } catch (Exception e) {
                    return;
                }
                long start = System.currentTimeMillis();
                try {
                    oRandomFile.seek(position);
                    // The whole zip is read into one array sized by its length, so memory use
                    // grows with the size of the zip.
                    byte[] bt = new byte[(int) txtFileSize];
                    int length = oRandomFile.read(bt);
                    if (length > 0) {
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject();
                            jsonObject.put("Name", zipFile.getName());
                            jsonObject.put("BlockIndex", blockNo);
                            // The file goes in the JSON body as Base64 text, together with its
                            // MD5, the home ID as APPID and the shared Datakey.
                            jsonObject.put("ContentOfBase64", Base64.encode(bt));
                            jsonObject.put("APPID", UserBaseInfo.getInstance().getHomeId());
                            jsonObject.put("MD5", FileUtils.getFileMd5(zipFile.getPath()));
                            jsonObject.put("Title", "上传日志包");
                            jsonObject.put("Datakey", datakey);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            LogUtils.log("上传接口参数错误：" + e.toString());
                            FileOperationThreadPool.getInstance().writeLog("上传接口参数错误：" + e.toString());
                            return;
                        }
                        Log.e("Entity:", jsonObject.toString());
                        RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), jsonObject.toString());
                        String token = UserBaseInfo.getInstance().getToken();
                        String key = "Bearer " + token;
                        Request request = new Request.Builder()
                                .url(BaseApplication.getAddress() + "UploadFileTask")
                                .addHeader("Content-Type", "application/json;charset=UTF-8")
                                .addHeader("Authorization", key)
                                .post(body)
                                .build();
                        // A new client with ninety-second timeouts is built for each upload.
                        OkHttpClient client = new OkHttpClient.Builder()
                                .readTimeout(90, TimeUnit.SECONDS)
                                .connectTimeout(90, TimeUnit.SECONDS)
                                .writeTimeout(90, TimeUnit.SECONDS)
                                .build();
                        Call call = client.newCall(request);
                        Response response = call.execute();
                        // A non-2xx status is only logged; the code still reads the body and goes
                        // on to parse it.
                        if (!response.isSuccessful()) {
                            LogUtils.log("上传任务接口失败" + response.message().toString());
                            FileOperationThreadPool.getInstance().writeLog("上传任务接口失败：" + response.code() + "message:" + response.message().toString());
                        }
                        String responseStr = response.body().string().toString();
                        ResultResponse resultResponse = new Gson().fromJson(responseStr, ResultResponse.class);
                        JSONObject json = null;
                        String message = null;
                        try {
                            // The data field must itself be JSON with a "message" key; if that
                            // parsing fails, message stays null, the equals call in case 200
                            // throws, and the catch below logs it as a block read error.
                            json = new JSONObject(resultResponse.getData());
                            LogUtils.log(json.toString());
                            // The message is uppercased, so a reply such as "succeed" matches
                            // "SUCCEED" in the switch.
                            message = json.getString("message").toUpperCase();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            LogUtils.log("上传接口返回信息错误");
                            FileOperationThreadPool.getInstance().writeLog("上传接口返回信息错误：" + e.toString());
                        }
                        switch (resultResponse.getStatusCode()) {
                            case 200:
                                if (message.equals("OK")) {
                                    FileOperationThreadPool.getInstance().writeLog("线程上传成功");
                                    LogUtils.log("线程上传成功");
                                    LogUtils.log("上传完成");
                                } else if (message.equals("BLOCKERROR")) {
                                    LogUtils.log("上传上传块错误");
                                } else if (message.equals("SUCCEED")) {
                                    LogUtils.log("上传最后块成功");
                                    FileUtils.deleteFile(zipFile);
                                }
                                break;
                            case 400:
                                LogUtils.log("线程400");
                                break;
                            case 500:
                                LogUtils.log("线程500");
                                break;
                            default:
                                LogUtils.log("线程default");
                                break;
                        }
                    }
                } catch (Exception e) {
                    LogUtils.log("读取上传文件块出错" + e.toString());
                } finally {
                    // The random-access file is closed on every path after it was opened, and a
                    // close failure is written to the upload log rather than thrown.
                    if (oRandomFile != null) {
                        try {
                            oRandomFile.close();
                        } catch (IOException e) {
                            FileOperationThreadPool.getInstance().writeUploadLog("IOException:" + e.toString());
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Progress callbacks for the holder-based updatePackage, each passed back the holder so the
     * caller can update that row; there is no finish callback.
     */
    public interface UpdatePackageListener {
        void onStart(Progress progress, BaseRecyclerViewHolder baseRecyclerViewHolder);

        void onProgress(Progress progress, BaseRecyclerViewHolder baseRecyclerViewHolder);

        void onError(BaseRecyclerViewHolder baseRecyclerViewHolder);
    }

    /**
     * Callbacks for the appId-only updatePackage; onFinish marks the end of the attempt, including
     * the case where the app has no menu entry.
     */
    public interface UpdatePackageListener2 {
        void onStart(Progress progress);

        void onProgress(Progress progress);

        void onError();

        void onFinish();
    }
}
