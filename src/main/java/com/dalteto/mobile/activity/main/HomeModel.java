/*
 * Home-screen view model that publishes the bottom menu as LiveData, resolves SSO links and starts
 * background downloads of menu icons, offline app packages and to-do data through OkDownload, each
 * with a bearer token from UserBaseInfo. Every download writes a zip under FileUtils.getRootPath()
 * and unpacks it beside itself when it finishes. Each finish or error handler removes both the
 * OkDownload task and its DownloadManager record by tag, so a later request with the same tag
 * builds a fresh task instead of reusing the old one. Results come back asynchronously: the menu
 * through postValue from a pool thread, the SSO link through OnHomeModelListener.
 */
package com.dalteto.mobile.activity.main;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.dalteto.mobile.dao.AppMenuManager;
import com.dalteto.mobile.dao.TodoDao;
import com.dalteto.mobile.base.BaseApplication;
import com.dalteto.mobile.base.UserBaseInfo;
import com.dalteto.mobile.util.ZipUtils;
import com.dalteto.mobile.util.FileUtils;
import com.dalteto.mobile.util.LogUtils;
import com.dalteto.mobile.util.TimeUtils;
import com.dalteto.mobile.entity.AppMenuInfo;
import com.dalteto.mobile.entity.DownLoadFileModel;
import com.dalteto.mobile.entity.TodoInfo;
import com.dalteto.mobile.service.BaseRequestDataThreadPool;
import com.dalteto.mobile.service.FileOperationThreadPool;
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

public class HomeModel extends ViewModel{

    /**
     * Filled here by getBottomBarMenuInfo from a worker thread, which is why it is updated with
     * postValue; the posted list is whatever getBottomMenuList(0) returned.
     */
    public MutableLiveData<List<AppMenuInfo>> bottomInfoListData = new MutableLiveData<>();

    public MutableLiveData<List<AppMenuInfo>> getBottomMenuInfo() {
        return bottomInfoListData;
    }


    /**
     * url is the online address with isLocal false, or a local file path carrying the token with
     * isLocal true; an empty url with isLocal false means the link could not be produced.
     */
    public interface OnHomeModelListener{
        void onCreateSSOLinkSuccess(String url ,boolean isLocal);
    }

    /**
     * Fetches one zip holding the icons of every app in getAppMenuList(true,false) and does
     * nothing when that list is null or empty. After a successful unzip the menu cache is
     * refreshed and the zip deleted. myHandler, when not null, gets message 1 after every finish,
     * even when unzipping failed; it gets nothing on error.
     */
    public void downloadMenuIcon(Handler myHandler){
        List<AppMenuInfo> appMenuInfo = AppMenuManager.getInstance().getAppMenuList(true,false);
        if (appMenuInfo!=null) {
            if (appMenuInfo.size() > 0) {
                final StringBuilder appIDstr = new StringBuilder();
                // Joins the app ids with commas between them only, e.g. ids 3 and 7 give "3,7" and
                // the query ?AppId=3,7.
                for(int i = 0 ,appInfoSize = appMenuInfo.size(); i < appInfoSize; i++){
                    appIDstr.append(appMenuInfo.get(i).appId);
                    if(i != appInfoSize - 1){
                        appIDstr.append(",");
                    }
                }
                final String finalUrl = BaseApplication.getInstance().getAddress() + "downloadImage" + "?AppId=" + appIDstr;
                // The zip and its unpacked contents share this MenuIcon folder, because unzip
                // below targets the zip's own parent.
                final File file = new File(FileUtils.getRootPath() +"/MenuIcon/"  + "icon.zip");
                String authHeader = "Bearer " + UserBaseInfo.getInstance().getToken();
                GetRequest request = OkGo.get(finalUrl).headers("Authorization", authHeader);
                // finalUrl is also the task tag, so the removeTask and delete calls in the
                // listener find this task by the same string.
                OkDownload.request(finalUrl, request)
                        .fileName(file.getName())
                        .folder(file.getParent())
                        .save()
                        .register(new DownloadListener(finalUrl) {
                            @Override
                            public void onStart(Progress progress) {
                            }

                            @Override
                            public void onProgress(Progress progress) {

                            }

                            @Override
                            public void onError(Progress progress) {
                                BaseRequestDataThreadPool.getInstance().reportLog("A_Android_002","Trace","图标下载失败：" + progress.fileName,"");
                                LogUtils.log("file Faile", progress.fileName);
                                Throwable throwable = progress.exception;
                                if (throwable != null) {
                                    FileOperationThreadPool.getInstance().writeLog("DownloadFiles file 失败: " + progress.fileName + "文件大小：" + progress.totalSize + ",throwable:" + throwable.getMessage());
                                }
                                // Dropping the partial file and the task record lets the next call
                                // start from an empty state.
                                file.delete();
                                OkDownload.getInstance().removeTask(finalUrl);
                                DownloadManager.getInstance().delete(finalUrl);
                            }

                            @Override
                            public void onFinish(File downloadedFile, Progress progress) {
                                if (downloadedFile.getName().contains(".zip")) {
                                    boolean unzipFlag = false;
                                    try {
                                        // unzipFlag stays false when unzip throws, so the zip is
                                        // kept and the cache is not refreshed.
                                        unzipFlag = ZipUtils.unzip(downloadedFile.getPath(), downloadedFile.getParent());
                                    } catch (IOException e1) {
                                        LogUtils.log(e1.toString());
                                        e1.printStackTrace();
                                    }
                                    if (unzipFlag) {
                                        AppMenuManager.getInstance().refreshMenuCache();
                                        file.delete();
                                    }
                                }

                                OkDownload.getInstance().removeTask(finalUrl); // 下载任务完成，清除缓存信息
                                DownloadManager.getInstance().delete(finalUrl);
                                // Sent whether or not the icons were unpacked, so the receiver
                                // learns only that the download ended.
                                if (myHandler!=null){
                                    myHandler.sendEmptyMessage(1);
                                }
                            }

                            @Override
                            public void onRemove(Progress progress) {

                            }

                        })
                        .start();
            }
        }
    }

    public void setPushTag(String tag){

    }

    /**
     * Starts one download per app in getAppMenuList(false,false), asking for the package by appId
     * and PackageOldVersion. Each zip is saved as <root><appId>.zip and unpacked into the root
     * folder. After a successful unzip the app's package state is updated with PackageVersion and
     * the zip deleted; after a failed one only a log line is written and the zip stays.
     */
    public void downloadOfflinePackage(){
        List<AppMenuInfo> appMenuInfo = AppMenuManager.getInstance().getAppMenuList(false,false);
        if(appMenuInfo!=null){
            if(appMenuInfo.size()>0 ){
                for(final AppMenuInfo info : appMenuInfo){
                    // The tag is the URL, so each app gets its own task, while two calls for the
                    // same app and version share one tag.
                    final String finalUrl = BaseApplication.getInstance().getAddress() + "downloadPackage" + "?AppId=" + info.appId + "&PackageVersion=" + info.PackageOldVersion;
                    final File file = new File(FileUtils.getRootPath() + info.appId + ".zip");

                    String authHeader = "Bearer " + UserBaseInfo.getInstance().getToken();
                    GetRequest request =  OkGo.get(finalUrl).headers("Authorization", authHeader);
                    OkDownload.request(finalUrl,request)
                            .fileName(file.getName())
                            .folder(file.getParent())
                            .save()
                            .register(new DownloadListener(finalUrl) {
                                @Override
                                public void onStart(Progress progress) {

                                }

                                @Override
                                public void onProgress(Progress progress) {

                                }

                                @Override
                                public void onError(Progress progress) {
                                    // The failure is both reported through reportLog and written
                                    // to the local log file below.
                                    BaseRequestDataThreadPool.getInstance().reportLog("A_Android_003","Error","","下载离线应用包失败:" + progress.fileName);
                                    LogUtils.log("file Faile", progress.fileName);
                                    Throwable throwable = progress.exception;
                                    if (throwable != null) {
                                        FileOperationThreadPool.getInstance().writeLog("下载离线应用包失败: " + progress.fileName + "文件大小：" + progress.totalSize + ",throwable:" + throwable.getMessage());
                                    }
                                    // Deleting the partial zip means the next call starts this
                                    // package from zero.
                                    file.delete();
                                    OkDownload.getInstance().removeTask(finalUrl);
                                    DownloadManager.getInstance().delete(finalUrl);
                                }

                                @Override
                                public void onFinish(File downloadedFile, Progress progress) {
                                    if (downloadedFile.getName().contains(".zip")) {
                                        boolean unzipFlag = false;
                                        try {
                                            unzipFlag = ZipUtils.unzip(downloadedFile.getPath(), downloadedFile.getParent());
                                        } catch (IOException e1) {
                                            e1.printStackTrace();
                                        }
                                        if(unzipFlag){
                                            // info is captured per loop pass, so each listener
                                            // updates the state of its own app only.
                                            AppMenuManager.getInstance().updatePackageState(info.appId,false,1,info.PackageVersion);
                                            file.delete();
                                        }else{
                                            FileOperationThreadPool.getInstance().writeLog("离线应用包解压失败: " + progress.fileName);

                                        }
                                    }
                                    OkDownload.getInstance().removeTask(finalUrl); // 下载任务完成，清除缓存信息
                                    DownloadManager.getInstance().delete(finalUrl);
                                }

                                @Override
                                public void onRemove(Progress progress) {

                                }
                            })
                            .start();
                }

            }
        }
    }






    /**
     * Requests an SSO link for the given menu param and answers the listener with one of three
     * outcomes. When onofflineUrl is empty or the text "null", onlineUrl is passed with isLocal
     * false. Otherwise the offline path under the root folder, with &jwtToken=<token> appended, is
     * passed with isLocal true. A failed request, a missing Result or a JSON parse error gives an
     * empty url with isLocal false. With a null listener nothing is reported.
     */
    public void createSSOLinkFunc(String param, final OnHomeModelListener onHomeModelListener) {
        BaseRequestDataThreadPool.getInstance().createSSOLinkFunc("AppMenu", param, (result, d) -> {
            String data = null;
            try {
                // If Result is missing, the exception is swallowed and data stays null, which
                // sends control to the failure branch below.
                data = d.getString("Result");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (result && data != null) {
                try {
                    JSONObject jsonO = new JSONObject(data);
                    // The literal "null" is tested because Android's getString turns a JSON null
                    // into that text.
                    if(TextUtils.isEmpty(jsonO.getString("onofflineUrl"))||jsonO.getString("onofflineUrl").equals("null")){
                        //登录在线地址
                        if(onHomeModelListener!=null){
                            onHomeModelListener.onCreateSSOLinkSuccess(jsonO.getString("onlineUrl"),false);
                        }
                    }else{
                        //调用本地地址
                        File f = new File(FileUtils.getRootPath()  + jsonO.getString("onofflineUrl"));
                        if (onHomeModelListener != null) {
                            String token = UserBaseInfo.getInstance().getToken();
                            // The token is appended to the local path, e.g. token abc gives
                            // <root><onofflineUrl>&jwtToken=abc.
                            onHomeModelListener.onCreateSSOLinkSuccess(f.getPath()+"&jwtToken" + "=" + token,true);
                        }
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                    // A missing onlineUrl or onofflineUrl also lands here and is reported as an
                    // empty url.
                    FileOperationThreadPool.getInstance().writeLog("createSSOLinkFunc :" +e.getMessage());
                    if (onHomeModelListener != null) {
                        onHomeModelListener.onCreateSSOLinkSuccess("",false);
                    }
                }
            } else {
                if (onHomeModelListener != null) {
                    onHomeModelListener.onCreateSSOLinkSuccess("",false);
                }
            }
        });
    }

    private void downloadTodoData(){
        List<DownLoadFileModel<TodoInfo>> downLoadFileModels = new ArrayList<>();
        List<TodoInfo> todoInfoList = TodoDao.getInstance().getPendingDownload();
        // getPendingDownload must return a list; an empty one leaves downLoadFileModels empty and
        // nothing starts.
        for(int i = 0 ; i  < todoInfoList.size() ;i ++){
            TodoInfo todoInfo = todoInfoList.get(i);
            DownLoadFileModel downLoadFileModel = new DownLoadFileModel();
            downLoadFileModel.fileName = todoInfo.id + ".zip";
            downLoadFileModel.fileUrl = todoInfo.offlineDataUrl;
            String appId = Uri.parse(todoInfo.offlineDataUrl).getQueryParameter("appid");
            if(appId==null){appId = todoInfo.appID;}
            downLoadFileModel.writeToPath = FileUtils.getRootPath() + appId + "/TodoData/";
            downLoadFileModel.data = todoInfo;
            downLoadFileModels.add(downLoadFileModel);
        }
        if(downLoadFileModels.size()>0){

            // Folders are created in a pass of their own before any file is created in them.
            for(int i = 0 ; i  < downLoadFileModels.size() ;i ++)
            {
                FileUtils.createDirectory(downLoadFileModels.get(i).writeToPath);
            }

            for(int i = 0 ; i  < downLoadFileModels.size() ;i ++){
                final DownLoadFileModel downLoadFileModel = downLoadFileModels.get(i);
                final String fileName =downLoadFileModel.fileName;

                final File file = new File(downLoadFileModel.writeToPath + fileName);
                // A to-do whose target file cannot be created is skipped without a download.
                if(!FileUtils.createFile(file)){
                    continue;
                }
                String authHeader = "Bearer " + UserBaseInfo.getInstance().getToken();
                final String finalUrl = downLoadFileModel.fileUrl;
                GetRequest request =  OkGo.get(finalUrl).headers("Authorization", authHeader);
                // The tag is the URL plus the current time down to milliseconds, so two to-dos
                // with the same URL, or a repeat run, get separate tasks. For this reason the
                // cleanup below uses progress.tag and not finalUrl.
                DownloadTask task = OkDownload.request(finalUrl + TimeUtils.formatDate(new Date(), new SimpleDateFormat("yyyy:MM:ddHH:mm:ssSSS")),request);
                // The to-do rides on the task as extra1, so onFinish can read its id and
                // ModifyDatetime back from progress.
                task.extra1((TodoInfo)downLoadFileModel.data);

                task.fileName(fileName)
                        .folder(file.getParent())
                        .save()
                        .register(new DownloadListener(finalUrl.toString()){

                            @Override
                            public void onStart(Progress progress) {
                                LogUtils.log("启动下载");
                            }

                            @Override
                            public void onProgress(Progress progress) {

                            }

                            @Override
                            public void onError(Progress progress) {
                                Throwable throwable = progress.exception;
                                if (throwable != null) {
                                    LogUtils.log("下载待办数据 失败: " + progress.fileName+ "文件大小：" + progress.totalSize + ",throwable:" + throwable.getMessage());
                                }
                                FileOperationThreadPool.getInstance().writeLog("下载待办数据 失败: " + progress.fileName + "文件大小：" + progress.totalSize + ",throwable:" + (throwable != null ? throwable.getMessage() : null));
                                file.delete();
                                OkDownload.getInstance().removeTask(progress.tag);
                                DownloadManager.getInstance().delete(progress.tag);
                            }

                            @Override
                            public synchronized void onFinish(File file, Progress progress) {
                                LogUtils.log("SuccessFile", fileName);
                                if (file.getName().contains(".zip")) {

                                    boolean unzipFlag = false;
                                    try {
                                        unzipFlag = ZipUtils.unzip(file.getPath(),file.getParent());
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }

                                    if (unzipFlag) {
                                        LogUtils.log("file 解压成功 "+fileName);
                                        FileOperationThreadPool.getInstance().writeLog("下载待办数据成功: " + progress.fileName);
                                        FileUtils.deleteFile(file);
                                        TodoInfo todoInfo = (TodoInfo)progress.extra1;
                                        // The stored modify time is the one the to-do had when the
                                        // download was queued.
                                        TodoDao.getInstance().updateModifyDatetime(todoInfo.id,todoInfo.ModifyDatetime);
                                    }else{
                                        LogUtils.log("file 解压失败 "+fileName);
                                        FileOperationThreadPool.getInstance().writeLog("待办数据解压失败: " + progress.fileName);
                                        // After a failed unzip the zip is removed and the to-do's
                                        // modify time stays as it was.
                                        file.delete();
                                    }
                                }

                                OkDownload.getInstance().removeTask(progress.tag); // 下载任务完成，清除缓存信息
                                DownloadManager.getInstance().delete(progress.tag);
                            }

                            @Override
                            public void onRemove(Progress progress) {

                            }
                        });
                // start() is never called here; the task runs by being submitted straight to
                // OkDownload's thread pool.
                OkDownload.getInstance().getThreadPool().execute(task);
            }
        }
    }

    /**
     * Reads the bottom menu off the main thread on the request pool and posts the result, so
     * observers of getBottomMenuInfo receive it on the main thread.
     */
    public void getBottomBarMenuInfo() {
        BaseRequestDataThreadPool.getInstance().setRunnable(new Runnable() {
            @Override
            public void run() {
                List<AppMenuInfo> bottomMenuInfos = AppMenuManager.getInstance().getBottomMenuList(0);
                bottomInfoListData.postValue(bottomMenuInfos);
            }
        });
    }

}
