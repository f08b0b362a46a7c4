/*
 * Fetches and caches home screen resources: icon and offline app package zip archives for menu
 * apps, and per-item data zips for pending to-do entries, each downloaded with the user's bearer
 * token and unzipped beside the archive. Database rows report what is outstanding, and after a
 * successful unzip the matching rows are updated. Every download task is registered under a tag,
 * and both its error and finish callbacks remove the task and its stored record by that tag. It
 * also resolves an SSO link to a local offline file or to an online URL through a listener, and
 * loads bottom bar menus on a background thread into LiveData.
 */
package com.dalteto.zhdc_mobile.activity.main;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.dalteto.zhdc_mobile.base.BaseApplication;
import com.dalteto.zhdc_mobile.base.UserBaseInfo;
import com.dalteto.zhdc_mobile.database.AppMenuInfoTableOperation;
import com.dalteto.zhdc_mobile.database.TodoInfoTable;
import com.dalteto.zhdc_mobile.entity.AppMenuInfo;
import com.dalteto.zhdc_mobile.entity.DownLoadFileModel;
import com.dalteto.zhdc_mobile.entity.TodoInfo;
import com.dalteto.zhdc_mobile.service.BaseRequestDataThreadPool;
import com.dalteto.zhdc_mobile.util.DateFormatUtils2;
import com.dalteto.zhdc_mobile.util.FileUtils;
import com.dalteto.zhdc_mobile.util.LogUtils;
import com.dalteto.zhdc_mobile.util.ZipUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.db.DownloadManager;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadListener;
import com.lzy.okserver.download.DownloadTask;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 作用：主页数据的Model层
 */

public class HomeModel extends ViewModel {

    /**
     * 底部栏应用菜单列表
     */
    public MutableLiveData<List<AppMenuInfo>> bottomInfoListData = new MutableLiveData<>();

    /**
     * 下载底部应用菜单图标压缩包并解压
     *
     * @param myHandler 下载完成后接收通知
     */
    public void downloadMenuIcon(Handler myHandler) {
        // Nothing is requested when the query returns null or an empty list; the flags passed here
        // are (true, false), while downloadOfflinePackage passes (false, false).
        AppMenuInfoTableOperation appMenuInfoTableOperation = AppMenuInfoTableOperation.getInstance();
        List<AppMenuInfo> list = appMenuInfoTableOperation.getNeedDownloadIconOrPackage(true, false);
        if (list != null && list.size() > 0) {
            // Joins every app id into one comma-separated list with no trailing comma, e.g. ids 3,
            // 7, 9 give "3,7,9", so a single archive covers all pending icons.
            StringBuilder appids = new StringBuilder();
            int temp = list.size();
            for (int i = 0; i < temp; i++) {
                appids.append(list.get(i).appId);
                if (i != temp - 1) {
                    appids.append(",");
                }
            }

            StringBuilder requestURL = new StringBuilder();
            requestURL.append(BaseApplication.getInstance().getAddress()).append("downloadImage").append("?AppId=").append(appids);

            // Fixed archive path shared by every icon download, so the zip is unpacked into the
            // MenuIcon folder next to it.
            File fileDir = new File(FileUtils.getDataDir() + "/MenuIcon/icon.zip");

            String authorization = "Bearer " + UserBaseInfo.getInstance().getToken();
            GetRequest<File> request = OkGo.<File>get(requestURL.toString()).headers("Authorization", authorization);
            // The task tag is the full request URL, and both callbacks reuse that same string to
            // remove the task and its DownloadManager record, so a later call with the same id
            // list starts a fresh task.
            DownloadTask task = OkDownload.request(requestURL.toString(), request);
            // save() stores the task before the listener is attached and start() begins the
            // transfer.
            task.fileName(fileDir.getName()).folder(fileDir.getParent()).save()
                    .register(new DownloadListener(requestURL.toString()) {
                        @Override
                        public void onStart(Progress progress) {
                        }

                        @Override
                        public void onProgress(Progress progress) {
                        }

                        @Override
                        public void onError(Progress progress) {
                            BaseRequestDataThreadPool.getInstance().reportLog("A_Android_002", "Trace", "图标下载失败：" + progress.fileName, "");
                            LogUtils.logError("file Faile", progress.fileName);
                            Throwable throwable = progress.exception;
                            if (throwable != null) {
                                com.tencent.bugly.crashreport.a.a(throwable);
                                BaseRequestDataThreadPool.getInstance().writeLog("DownloadFiles file 失败: " + progress.fileName + "文件大小：" + progress.totalSize + ",throwable:" + throwable.getMessage());
                            }
                            // Removes any partial archive so a retry does not start from a broken
                            // file.
                            fileDir.delete();
                            OkDownload.getInstance().removeTask(requestURL.toString());
                            DownloadManager.getInstance().delete(requestURL.toString());
                        }

                        @Override
                        public void onRemove(Progress progress) {

                        }

                        @Override
                        public void onFinish(File file, Progress progress) {
                            if (file.getName().contains(".zip")) {
                                boolean haveUnZipSuccess = false;
                                try {
                                    haveUnZipSuccess = ZipUtils.unzip(file.getPath(), file.getParent());
                                } catch (IOException e) {
                                    LogUtils.logInfo(e.toString());
                                    e.printStackTrace();
                                }
                                // The database status is updated and the archive deleted only when
                                // unzipping succeeds; otherwise the zip stays on disk and the rows
                                // keep their current status.
                                if (haveUnZipSuccess) {
                                    AppMenuInfoTableOperation.getInstance().updateAllIconDownloadStatus();
                                    fileDir.delete();
                                }
                            }
                            OkDownload.getInstance().removeTask(requestURL.toString());
                            DownloadManager.getInstance().delete(requestURL.toString());

                            // The handler gets message 1 after every finished download, even when
                            // unzipping failed, but not from onError.
                            if (myHandler != null) {
                                myHandler.sendEmptyMessage(1);
                            }
                        }
                    }).start();
        }
    }

    /**
     * 下载离线应用包并解压
     */
    public void downloadOfflinePackage() {
        AppMenuInfoTableOperation appMenuInfoTableOperation = AppMenuInfoTableOperation.getInstance();
        List<AppMenuInfo> list = appMenuInfoTableOperation.getNeedDownloadIconOrPackage(false, false);
        if (list != null && list.size() > 0) {
            // Starts one task per app; the request carries PackageOldVersion, while a successful
            // unzip records PackageVersion.
            for (AppMenuInfo appMenuInfo : list) {
                StringBuilder requestURL = new StringBuilder();
                requestURL.append(BaseApplication.getInstance().getAddress()).append("downloadPackage?AppId=")
                        .append(appMenuInfo.appId).append("&PackageVersion=").append(appMenuInfo.PackageOldVersion);

                // The archive is named after the app id inside the offline directory and is
                // unpacked into that same directory.
                File fileDir = new File(FileUtils.getOfflineDir() + appMenuInfo.appId + ".zip");

                String authorization = "Bearer " + UserBaseInfo.getInstance().getToken();
                GetRequest<File> request = OkGo.<File>get(requestURL.toString()).headers("Authorization", authorization);
                DownloadTask task = OkDownload.request(requestURL.toString(), request);
                task.fileName(fileDir.getName()).folder(fileDir.getParent()).save()
                        .register(new DownloadListener(requestURL.toString()) {
                            @Override
                            public void onStart(Progress progress) {
                            }

                            @Override
                            public void onProgress(Progress progress) {
                            }

                            @Override
                            public void onError(Progress progress) {
                                BaseRequestDataThreadPool.getInstance().reportLog("A_Android_003", "Error", "", "下载离线应用包失败:" + progress.fileName);
                                LogUtils.logError("file Faile", progress.fileName);
                                Throwable throwable = progress.exception;
                                if (throwable != null) {
                                    com.tencent.bugly.crashreport.a.a(throwable);
                                    BaseRequestDataThreadPool.getInstance().writeLog("下载离线应用包失败: " + progress.fileName + "文件大小：" + progress.totalSize + ",throwable:" + throwable.getMessage());
                                }
                                // Deletes the partial archive and drops the task so that a later
                                // call can request this package again.
                                fileDir.delete();
                                OkDownload.getInstance().removeTask(requestURL.toString());
                                DownloadManager.getInstance().delete(requestURL.toString());
                            }

                            @Override
                            public void onRemove(Progress progress) {

                            }

                            @Override
                            public void onFinish(File file, Progress progress) {
                                if (file.getName().contains(".zip")) {
                                    boolean haveUnZipSuccess = false;
                                    try {
                                        haveUnZipSuccess = ZipUtils.unzip(file.getPath(), file.getParent());
                                    } catch (IOException e) {
                                        com.tencent.bugly.crashreport.a.a(e);
                                        e.printStackTrace();
                                    }
                                    if (haveUnZipSuccess) {
                                        // Marks this app's package as downloaded at
                                        // PackageVersion; on failure the row is left untouched and
                                        // only a log line is written.
                                        AppMenuInfoTableOperation.getInstance().updateDownloadStatus(appMenuInfo.appId, false, 1, appMenuInfo.PackageVersion);
                                        fileDir.delete();
                                    } else {
                                        BaseRequestDataThreadPool.getInstance().writeLog("离线应用包解压失败: " + progress.fileName);
                                    }
                                }
                                OkDownload.getInstance().removeTask(requestURL.toString());
                                DownloadManager.getInstance().delete(requestURL.toString());
                            }
                        }).start();
            }
        }
    }

    //创建SSO，根据是否下载完离线包，返回相应链接
    public void createSSOLinkFunc(String url, OnHomeModelListener listener) {

        // The callback receives a success flag and a JSON object whose "Result" string is itself
        // JSON carrying "onofflineUrl" and "onlineUrl".
        BaseRequestDataThreadPool.getInstance().createSSOLinkFunc("AppMenu", url, (isSuccess, data) -> {
            String resultData = null;

            try {
                // If "Result" is missing, resultData stays null and the listener gets an empty URL
                // through the else branch.
                resultData = data.getString("Result");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (isSuccess && resultData != null) {
                try {
                    JSONObject resultObject = new JSONObject(resultData);
                    String offlineUrl = resultObject.getString("onofflineUrl");
                    // offlineUrl is appended directly to the offline directory string, so it is a
                    // path relative to that directory.
                    File mFile = new File(FileUtils.getOfflineDir() + offlineUrl);
                    // The local file is used only when offlineUrl is non-empty, is not the literal
                    // text "null", and resolves inside the offline directory; in every other case
                    // the online URL is returned with false.
                    if (!TextUtils.isEmpty(offlineUrl) && !offlineUrl.equals("null") && isInsideOfflineDir(mFile)) {
                        if (listener != null) {
                            listener.onCreateSSOLinkSuccess(mFile.getPath() + "&jwtToken=" + UserBaseInfo.getInstance().getToken(), true);
                        }

                    } else {
                        if (listener != null) {
                            listener.onCreateSSOLinkSuccess(resultObject.getString("onlineUrl"), false);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    BaseRequestDataThreadPool.getInstance().writeLog("createSSOLinkFunc :" + e.getMessage());

                    if (listener != null) {
                        // A malformed Result, or a missing key, still reaches the listener with an
                        // empty URL, so callers always get a reply when parsing fails.
                        listener.onCreateSSOLinkSuccess("", false);
                    }
                }
            } else {
                if (listener != null) {
                    listener.onCreateSSOLinkSuccess("", false);
                }
            }

        });
    }

    /**
     * Canonical paths resolve ".." and symbolic links, so an offlineUrl such as "../x" resolves
     * outside the base and is rejected.
     */
    private static boolean isInsideOfflineDir(File file) {
        try {
            // The trailing separator stops a sibling folder whose name merely begins with the
            // offline folder's name from passing the prefix check.
            String base = new File(FileUtils.getOfflineDir()).getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            // When a path cannot be resolved, the check reports false, so the caller falls back to
            // the online URL.
            return false;
        }
    }

    /**
     * 下载待办数据，并解压缓存
     */
    private void downloadTodoData() {
        // Works in three passes: build a model for each pending to-do, create every target
        // directory, then queue one download per model.
        List<DownLoadFileModel> fileModels = new ArrayList<>();

        List<TodoInfo> infoList = TodoInfoTable.getInstance().queryPendingDownload();

        for (int i = 0; i < infoList.size(); i++) {
            TodoInfo todoInfo = infoList.get(i);

            DownLoadFileModel fileModel = new DownLoadFileModel<>();
            fileModel.fileName = todoInfo.id + ".zip";
            fileModel.fileUrl = todoInfo.offlineDataUrl;
            Uri uri = Uri.parse(todoInfo.offlineDataUrl);
            String appID = uri.getQueryParameter("appid");
            if (appID == null) {
                appID = todoInfo.appID;
            }
            fileModel.writeToPath = FileUtils.getOfflineDir() + appID + "/TodoData/";
            fileModel.data = todoInfo;
            fileModels.add(fileModel);
        }

        if (fileModels.size() > 0) {
            //创建文件目录，确保存在
            for (int i = 0; i < fileModels.size(); i++) {
                FileUtils.createDir(fileModels.get(i).writeToPath);
            }

            for (int i = 0; i < fileModels.size(); i++) {

                DownLoadFileModel downLoadFileModel = fileModels.get(i);
                String fileName = downLoadFileModel.fileName;
                File fileDir = new File(downLoadFileModel.writeToPath + fileName);
                // Skips any item whose target file cannot be prepared, without stopping the
                // remaining downloads.
                if (!FileUtils.ensureFile(fileDir)) {
                    continue;
                }
                String authorization = "Bearer " + UserBaseInfo.getInstance().getToken();
                String url = downLoadFileModel.fileUrl;

                GetRequest<File> request = OkGo.<File>get(url).headers("Authorization", authorization);
                // The tag is the URL plus a millisecond timestamp, so two downloads of the same
                // URL get distinct tags; the callbacks therefore remove the task through
                // progress.tag instead of the plain URL.
                DownloadTask task = OkDownload.request(url + DateFormatUtils2.format(new Date(), new SimpleDateFormat("yyyy:MM:dd" + "HH:mm:ssSSS")), request);
                task.extra1((TodoInfo) downLoadFileModel.data);
                task.fileName(fileName).folder(fileDir.getParent()).save()
                        .register(new DownloadListener(url.toString()) {

                            @Override
                            public void onStart(Progress progress) {
                                LogUtils.logInfo("启动下载");
                            }

                            @Override
                            public void onProgress(Progress progress) {

                            }

                            @Override
                            public void onError(Progress progress) {
                                Throwable throwable = progress.exception;
                                if (throwable != null) {
                                    com.tencent.bugly.crashreport.a.a(throwable);
                                    LogUtils.logInfo("下载待办数据 失败: " + progress.fileName + "文件大小：" + progress.totalSize + ",throwable:" + throwable.getMessage());
                                }
                                // Logged whether or not an exception is attached; the message then
                                // shows null for the throwable.
                                BaseRequestDataThreadPool.getInstance().writeLog("下载待办数据 失败: " + progress.fileName + "文件大小：" + progress.totalSize + ",throwable:" + (throwable != null ? throwable.getMessage() : null));
                                fileDir.delete();
                                OkDownload.getInstance().removeTask((String) progress.tag);
                                DownloadManager.getInstance().delete((String) progress.tag);
                            }

                            @Override
                            public void onRemove(Progress progress) {

                            }

                            @Override
                            synchronized public void onFinish(final File file, Progress progress) {
                                LogUtils.logError("SuccessFile", fileName);
                                if (file.getName().contains(".zip")) {
                                    boolean haveUnZipSuccess = false;
                                    try {
                                        haveUnZipSuccess = ZipUtils.unzip(file.getPath(), file.getParent());
                                    } catch (IOException e) {
                                        com.tencent.bugly.crashreport.a.a(e);
                                        e.printStackTrace();
                                    }
                                    if (haveUnZipSuccess) {
                                        LogUtils.logInfo("file 解压成功 " + fileName);
                                        BaseRequestDataThreadPool.getInstance().writeLog("下载待办数据成功: " + progress.fileName);
                                        // Unlike the icon and package downloads, the archive is
                                        // deleted on both success and failure, so a failed unzip
                                        // leaves no zip behind.
                                        FileUtils.deleteFile(file);
                                        //解压成功后更新数据库中对应待办的修改时间
                                        TodoInfo todoInfo = (TodoInfo) progress.extra1;
                                        // Stores the row's ModifyDatetime as the downloaded
                                        // version, so this to-do should no longer be reported as
                                        // pending.
                                        TodoInfoTable.getInstance().updateDownloadVersion(todoInfo.id, todoInfo.ModifyDatetime);
                                    } else {
                                        LogUtils.logInfo("file 解压失败 " + fileName);
                                        BaseRequestDataThreadPool.getInstance().writeLog("待办数据解压失败: " + progress.fileName);
                                        file.delete();
                                    }

                                }
                                OkDownload.getInstance().removeTask((String) progress.tag);
                                DownloadManager.getInstance().delete((String) progress.tag);

                            }
                        });

                // The task is run directly on OkDownload's thread pool instead of through start().
                OkDownload.getInstance().getThreadPool().execute(task);
            }
        }

    }

    //获取底部栏应用菜单列表
    public void getBottomBarMenuInfo() {
        // The database read runs on a pool thread, so postValue is used; setValue may only be
        // called on the main thread.
        BaseRequestDataThreadPool.getInstance().setRunnable(new Runnable() {
            @Override
            public void run() {
                // Only menus whose app type is 0 are loaded into the bottom bar list.
                List<AppMenuInfo> appMenuInfoList = AppMenuInfoTableOperation.getInstance().getMenusForAppType(0);
                bottomInfoListData.postValue(appMenuInfoList);
            }
        });

    }

    //观察是否有数据返回
    public MutableLiveData<List<AppMenuInfo>> getBottomMenuInfo() {
        // Returns the same LiveData that getBottomBarMenuInfo posts into, so observers should
        // subscribe before or after triggering that load.
        return bottomInfoListData;
    }

    /**
     * The boolean is true only when the URL points to the local offline file, and false for the
     * online URL or for the empty URL sent when the request fails.
     */
    public interface OnHomeModelListener {
        void onCreateSSOLinkSuccess(String url, boolean isOnline);
    }
}
