/*
 * Runs the app's background work on one shared thread pool. Most public methods create the pool if
 * it is still missing, then queue a task that does one of three things: calls a backend endpoint
 * through RetrofitClient, reads or writes local tables and files, or starts an OkDownload package
 * transfer. Replies are parsed from a ResultResponse envelope in which status 200 means success.
 * Results go back through JsonObjectCallback or the small listener interfaces declared here, with
 * payloads usually placed under the "Result" key. The calls share state through the UserBaseInfo
 * singleton. Login and refresh store the token that later downloads send as a Bearer header, and
 * the notice, project, version and address lookups save values for other screens. A login with a
 * changed account chains into clearCacheDataFunc2, and the listener-only updatePackage calls
 * getOfflinePackageVersion before it reads the menu table.
 */
package com.dalteto.zhdc_mobile.service;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.SparseArray;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.Gson;
import com.dalteto.zhdc_mobile.base.BaseApplication;
import com.dalteto.zhdc_mobile.base.UserBaseInfo;
import com.dalteto.zhdc_mobile.callback.JsonObjectCallback;
import com.dalteto.zhdc_mobile.callback.OfflinePackageCallback;
import com.dalteto.zhdc_mobile.database.AppMenuInfoTableOperation;
import com.dalteto.zhdc_mobile.database.CompanyProjectDao;
import com.dalteto.zhdc_mobile.database.CompanyProjectDao.ProjectItem;
import com.dalteto.zhdc_mobile.database.DownloadAppInfoTableOperation;
import com.dalteto.zhdc_mobile.database.OfflineMessageTableOperation;
import com.dalteto.zhdc_mobile.database.OfflinePackageGroupTableOperation;
import com.dalteto.zhdc_mobile.database.OfflinePackageInfoTableOperation;
import com.dalteto.zhdc_mobile.database.ProjectDataTableOperation;
import com.dalteto.zhdc_mobile.database.TodoInfoTable;
import com.dalteto.zhdc_mobile.database.TodoReceiveTableOperation;
import com.dalteto.zhdc_mobile.database.UploadTaskTableOperation;
import com.dalteto.zhdc_mobile.entity.AppMenuInfo;
import com.dalteto.zhdc_mobile.entity.Company;
import com.dalteto.zhdc_mobile.entity.DownLoadFileModel;
import com.dalteto.zhdc_mobile.entity.DownloadPackageInfo;
import com.dalteto.zhdc_mobile.entity.DownloadedAppInfo;
import com.dalteto.zhdc_mobile.entity.LogRequestParams;
import com.dalteto.zhdc_mobile.entity.NoticeInfoModel;
import com.dalteto.zhdc_mobile.entity.OfflinePackageGroupInfo;
import com.dalteto.zhdc_mobile.entity.OfflinePackageInfo;
import com.dalteto.zhdc_mobile.entity.PopProject;
import com.dalteto.zhdc_mobile.entity.Project;
import com.dalteto.zhdc_mobile.entity.RequestCheckProject;
import com.dalteto.zhdc_mobile.entity.RequestLoginModel;
import com.dalteto.zhdc_mobile.entity.ResultResponse;
import com.dalteto.zhdc_mobile.entity.SSOLinkParam;
import com.dalteto.zhdc_mobile.entity.TodoByReceiveUser;
import com.dalteto.zhdc_mobile.entity.TodoInfo;
import com.dalteto.zhdc_mobile.entity.UploadTaskInfo;
import com.dalteto.zhdc_mobile.http.API;
import com.dalteto.zhdc_mobile.http.RetrofitClient;
import com.dalteto.zhdc_mobile.util.Base64Utils;
import com.dalteto.zhdc_mobile.util.DateFormatUtils;
import com.dalteto.zhdc_mobile.util.DateFormatUtils2;
import com.dalteto.zhdc_mobile.util.FileUtils;
import com.dalteto.zhdc_mobile.util.LogUtils;
import com.dalteto.zhdc_mobile.util.ZipUtils;
import com.dalteto.zhdc_mobile.widget.xrecyclerview.BaseRecyclerViewHolder;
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
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.h;
import rx.schedulers.Schedulers;

/**
 * Keeps no per-request state. Every method builds its work as a task on the static executorService
 * and reports through the callback it was given, so callers must not expect results when the
 * method returns. Callers normally reach it through getInstance(), but the public constructor also
 * works and uses the same pool.
 */
public class BaseRequestDataThreadPool {
    /**
     * Key under which payloads and error texts are placed in the JSONObject given to
     * JsonObjectCallback listeners; callers read their data back with this same key.
     */
    public static final String RESULT = "Result";
    /**
     * Static, so every instance submits to the same pool. It is filled by the constructor or by
     * the null check at the top of each method.
     */
    private static ExecutorService executorService;
    /**
     * Core thread count. The maximum passed to ThreadPoolExecutor is twice this value, ten
     * threads. The methods that fall back to Executors.newFixedThreadPool use this value alone.
     */
    private static final int THREAD_SIZE = 5;
    /**
     * Idle time, counted in KEEP_ALIVE_TIME_UNIT, after which threads above the core count are
     * released.
     */
    private static final int KEEP_ALIVE_TIME = 30;
    /**
     * Unit paired with KEEP_ALIVE_TIME, which gives an idle limit of 30 minutes.
     */
    private TimeUnit KEEP_ALIVE_TIME_UNIT = TimeUnit.MINUTES;
    /**
     * Task queue handed to the pool. A LinkedBlockingQueue made without a capacity is unbounded,
     * so submitted work waits here instead of being rejected when all threads are busy.
     */
    private BlockingQueue<Runnable> linkBlockQueue;
    /**
     * Created on the first getInstance() call and returned by every later one.
     */
    private static BaseRequestDataThreadPool instance = null;
    /**
     * Shared by all pool threads in writeEventTrackingFunc, so only one task at a time reads,
     * extends and rewrites the event log file.
     */
    private static final Object EVENT_LOG_LOCK = new Object();

    /**
     * Builds the pool only while the static field is still null, so a second instance reuses the
     * existing executor and its queue.
     */
    public BaseRequestDataThreadPool() {
        if (executorService == null) {
            linkBlockQueue = new LinkedBlockingQueue<>();
            executorService = new ThreadPoolExecutor(THREAD_SIZE, THREAD_SIZE * 2,
                    KEEP_ALIVE_TIME, KEEP_ALIVE_TIME_UNIT, linkBlockQueue);
        }
    }

    /**
     * Creates the instance on first use; later calls return the same object, so all callers share
     * its pool.
     */
    public static BaseRequestDataThreadPool getInstance(){
        if (null == instance) {
            instance = new BaseRequestDataThreadPool();
        }
        return instance;
    }


    /**
     * @desc 将assets中的packages目录写入存储
     */
    public void writeAssetFileToStorage(Context context) {
        // Same lazy creation as the constructor, repeated at the top of most methods. The submit
        // below needs a non-null executorService.
        if (executorService == null) {
            linkBlockQueue = new LinkedBlockingQueue<>();
            executorService = new ThreadPoolExecutor(THREAD_SIZE, THREAD_SIZE * 2,
                    KEEP_ALIVE_TIME, KEEP_ALIVE_TIME_UNIT, linkBlockQueue);
        }

        // The copy runs on a pool thread so it does not block the caller. No callback reports when
        // it ends.
        executorService.submit(() -> {
            //判断packages目录是否存在，存在表示已经写入
            if (FileUtils.fileExists(FileUtils.getPackageDir())) {
                return;
            }

            //复制asset中的packages目录
            try {
                // The target directory is created before copyAssetFolder fills it from the asset
                // folder named packages, under the storage root path.
                FileUtils.createDirectory(FileUtils.getPackageDir());
                FileUtils.copyAssetFolder(context, "packages", FileUtils.getRootPath() + "packages");
            } catch (IOException e) {
                // A failed copy is only printed; the caller is not told.
                e.printStackTrace();
            }
        });
    }

    /**
     * Asks the backend for a single sign-on link for projectId and target. On status 200 the
     * listener gets true with the envelope's data string under Result. Any other status gives
     * false with the status description, and a failed call gives false with the error message.
     */
    public void createSSOLinkFunc(String projectId, String target,
                                  JsonObjectCallback listener) {
        if (executorService == null) {
            linkBlockQueue = new LinkedBlockingQueue<>();
            executorService = new ThreadPoolExecutor(THREAD_SIZE, THREAD_SIZE * 2,
                    KEEP_ALIVE_TIME, KEEP_ALIVE_TIME_UNIT, linkBlockQueue);
        }

        // The request chain is set up inside a pool task. Its outcome arrives later in the onNext
        // or onError override below, not when this method returns.
        executorService.submit(() -> {
            SSOLinkParam ssoLinkParam = new SSOLinkParam(projectId, target);
            RetrofitClient.getService(API.class).createSSOLink(ssoLinkParam)
                    .b(Schedulers.b())
                    .a(AndroidSchedulers.mainThread())
                    .b(new h<ResponseBody>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            // String.valueOf turns a null message into the text "null", so the
                            // Result key is always present. Putting a raw null into a JSONObject
                            // would remove the key instead.
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put(RESULT, String.valueOf(e.getMessage()));
                            } catch (JSONException jsonException) {
                                jsonException.printStackTrace();
                            }
                            listener.onResult(false, jsonObject);
                        }

                        @Override
                        public void onNext(ResponseBody responseBody) {
                            try {
                                // The body is read into a string once; the toString() call after
                                // it returns that same string.
                                String jsonStr = responseBody.string().toString();
                                Gson gson = new Gson();
                                // Every reply uses the same ResultResponse envelope: the status
                                // code signals success, data carries the payload as a string, and
                                // the status description carries a message.
                                ResultResponse resultResponse = gson.fromJson(jsonStr, ResultResponse.class);
                                JSONObject jsonObject = new JSONObject();
                                // Only 200 counts as success. Any other code, for example 401,
                                // takes the false branch with the status description under Result.
                                if (resultResponse.getStatusCode() == 200) {

                                    jsonObject.put(RESULT, resultResponse.getData());
                                    listener.onResult(true, jsonObject);
                                } else {
                                    jsonObject.put(RESULT, resultResponse.getStatusDesc());
                                    listener.onResult(false, jsonObject);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                // A body that cannot be read or parsed reports false with a null
                                // JSONObject, so listeners must handle null data on failure.
                                listener.onResult(false, null);
                            }
                        }
                    });
        });
    }


    /**
     * @desc 退出登录
     */
    public void logoutFunc(JsonObjectCallback listener) {
        if (executorService == null) {
            linkBlockQueue = new LinkedBlockingQueue<>();
            executorService = new ThreadPoolExecutor(THREAD_SIZE, THREAD_SIZE * 2,
                    KEEP_ALIVE_TIME, KEEP_ALIVE_TIME_UNIT, linkBlockQueue);
        }

        executorService.submit(new Runnable() {
            @Override
            public void run() {
                // Calls the logout endpoint with no arguments. The user data held in UserBaseInfo
                // is not touched here.
                RetrofitClient.getService(API.class).logout()
                        .b(Schedulers.b())
                        .a(AndroidSchedulers.mainThread())
                        .b(new h<ResponseBody>() {
                            @Override
                            public void onCompleted() {
                            }

                            @Override
                            public void onError(Throwable e) {
                                JSONObject jsonObject = new JSONObject();
                                try {
                                    // As in the other methods, the error message is stored under
                                    // Result as text, and becomes "null" when the throwable has no
                                    // message.
                                    jsonObject.put(RESULT, String.valueOf(e.getMessage()));
                                } catch (JSONException jsonException) {
                                    jsonException.printStackTrace();
                                }
                                listener.onResult(false, jsonObject);
                            }

                            @Override
                            public void onNext(ResponseBody responseBody) {
                                // The body is not read, so success here only means that a response
                                // arrived. The listener gets null data.
                                listener.onResult(true, null);
                            }
                        });
            }
        });
    }


    /**
     * @desc 登录
     */
    public void loginFunc(RequestLoginModel loginInfo,
                          JsonObjectCallback listener) {
        if (executorService == null) {
            linkBlockQueue = new LinkedBlockingQueue<>();
            executorService = new ThreadPoolExecutor(THREAD_SIZE, THREAD_SIZE * 2,
                    KEEP_ALIVE_TIME, KEEP_ALIVE_TIME_UNIT, linkBlockQueue);
        }

        executorService.submit(new Runnable() {
            @Override
            public void run() {
                // Sends the login request built by the caller; everything after this happens in
                // the overrides below.
                RetrofitClient.getService(API.class).login(loginInfo)
                        .b(Schedulers.b())
                        .a(AndroidSchedulers.mainThread())
                        .b(new h<ResponseBody>() {
                            @Override
                            public void onCompleted() {
                            }

                            @Override
                            public void onError(Throwable e) {
                                // A failed login is printed locally and also sent to the log
                                // service through reportLog before the listener is told.
                                LogUtils.printLog(e.toString());
                                JSONObject jsonObject = new JSONObject();
                                try {
                                    jsonObject.put(RESULT, String.valueOf(e.getMessage()));
                                } catch (JSONException jsonException) {
                                    jsonException.printStackTrace();
                                }
                                // reportLog queues its own pool task, so the listener call below
                                // does not wait for the report to be sent.
                                reportLog("A_Android_001", "Error", "", e.getMessage());
                                listener.onResult(false, jsonObject);
                            }

                            @Override
                            public void onNext(ResponseBody responseBody) {

                                try {
                                    String jsonStr = responseBody.string().toString();

                                    Gson gson = new Gson();
                                    ResultResponse resultResponse = gson.fromJson(jsonStr, ResultResponse.class);
                                    // On 200 the data field is itself a JSON object string that
                                    // holds the token fields read below.
                                    if (resultResponse.getStatusCode() == 200) {

                                        // getString throws JSONException when any of the five keys
                                        // is missing. That exception reaches the catch at the end,
                                        // which reports false with null data.
                                        JSONObject jsonObject = new JSONObject(resultResponse.getData());
                                        String Token = jsonObject.getString("Token");
                                        String TokenExpiryDate = jsonObject.getString("TokenExpiryDate");
                                        String UserDisplayName = jsonObject.getString("UserDisplayName");
                                        String Base64Data = jsonObject.getString("Base64Data");
                                        String refreshToken = jsonObject.getString("refreshToken");
                                        // The login name comes from the request, not the response.
                                        // It is the value compared with the stored user name.
                                        String loginName = loginInfo.getLoginName();
                                        //判断用户名或者系统名是否修改
                                        if (!loginName.equals(UserBaseInfo.getInstance().getUserName()) ||
                                                !loginInfo.getSystemCode().equals(UserBaseInfo.getInstance().getSystemCode())) {

                                            // Path of the app's WebView data directory under
                                            // /data/data/<package name>. It is deleted when the
                                            // account or system code differs from the stored one,
                                            // so the new login does not start with the previous
                                            // user's WebView data.
                                            File cookieFilePath = new File("/data/data/" + BaseApplication.getInstance().getContext().getPackageName() + "/app_webview");

                                            if (cookieFilePath.exists()) {
                                                // The path may exist as a directory or as a plain
                                                // file, and each case uses its own FileUtils delete
                                                // call.
                                                if (cookieFilePath.isDirectory()) {
                                                    FileUtils.deleteDirectory(cookieFilePath);
                                                } else {
                                                    FileUtils.deleteFile(cookieFilePath);
                                                }
                                            }

                                            // Stored user data is cleared first, then the cache
                                            // cleanup below runs with isClearSqlite set to true.
                                            UserBaseInfo.getInstance().clearUserData();

                                            // The new session is saved, and the listener told,
                                            // only inside the cleanup callback.
                                            // clearCacheDataFunc2 calls it on a pool thread after
                                            // its table and file deletions, so the caller never
                                            // sees success while the old user's data is still
                                            // being removed.
                                            getInstance().clearCacheDataFunc2(true, new JsonObjectCallback() {
                                                @Override
                                                public void onResult(boolean isSuccess, JSONObject data) {

                                                    // Stores the session. The enterprise and system
                                                    // codes come from the request, so the next login can
                                                    // compare against them.
                                                    UserBaseInfo.getInstance().savaLoginResultInfo(loginName,
                                                            UserDisplayName,
                                                            TokenExpiryDate,
                                                            Token,
                                                            refreshToken,
                                                            Base64Data,
                                                            loginInfo.getEnterpriseCode(),
                                                            loginInfo.getSystemCode());

                                                    try {
                                                        JSONObject jsObject = new JSONObject();
                                                        // Result carries the whole raw reply text, envelope
                                                        // included, not just the data field.
                                                        jsObject.put(RESULT, jsonStr);
                                                        listener.onResult(true, jsObject);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                        listener.onResult(false, null);
                                                    }
                                                }
                                            });
                                        } else {

                                            // Same user name and same system code: nothing is
                                            // cleared, and the session is saved at once in this
                                            // same callback.
                                            UserBaseInfo.getInstance().savaLoginResultInfo(loginName,
                                                    UserDisplayName,
                                                    TokenExpiryDate,
                                                    Token,
                                                    refreshToken,
                                                    Base64Data,
                                                    loginInfo.getEnterpriseCode(),
                                                    loginInfo.getSystemCode());

                                            JSONObject jsObject = new JSONObject();
                                            jsObject.put(RESULT, jsonStr);
                                            listener.onResult(true, jsObject);
                                        }

                                    } else {
                                        // JSONObject.put returns the object itself, so the status
                                        // description is set and passed in one expression. A
                                        // JSONException from put would land in the catch below.
                                        listener.onResult(false, new JSONObject().put(RESULT, resultResponse.getStatusDesc()));
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // Any exception above, including a missing token field or an
                                    // unreadable body, reports false with null data.
                                    listener.onResult(false, null);
                                }
                            }
                        });
            }
        });
    }

    /**
     * 刷新Token
     */
    public void refreshTokenFunc(JsonObjectCallback listener) {
        if (executorService == null) {
            linkBlockQueue = new LinkedBlockingQueue<>();
            executorService = new ThreadPoolExecutor(THREAD_SIZE, THREAD_SIZE * 2,
                    KEEP_ALIVE_TIME, KEEP_ALIVE_TIME_UNIT, linkBlockQueue);
        }

        executorService.submit(() -> {
            // Sends the stored refresh token; the current access token is not part of the call.
            RetrofitClient.getService(API.class).refreshToken(UserBaseInfo.getInstance().getTokenRefresh())
                    .b(Schedulers.b())
                    .a(AndroidSchedulers.mainThread())
                    .b(new h<ResponseBody>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put(RESULT, String.valueOf(e.getMessage()));
                            } catch (JSONException jsonException) {
                                jsonException.printStackTrace();
                            }
                            listener.onResult(false, jsonObject);
                        }

                        @Override
                        public void onNext(ResponseBody responseBody) {
                            try {
                                String jsonStr = responseBody.string().toString();
                                Gson gson = new Gson();
                                ResultResponse resultResponse = gson.fromJson(jsonStr, ResultResponse.class);
                                if (resultResponse.getStatusCode() == 200) {

                                    // On 200, data is a JSON object string, and only Token and
                                    // TokenExpiryDate are read from it.
                                    JSONObject jsonObject = new JSONObject(resultResponse.getData());
                                    String Token = jsonObject.getString("Token");
                                    String TokenExpiryDate = jsonObject.getString("TokenExpiryDate");

                                    // The refresh token is left as it was. Only the access token
                                    // and its expiry are replaced, with the expiry saved first.
                                    UserBaseInfo.getInstance().saveTokenExpiryDate(TokenExpiryDate);
                                    UserBaseInfo.getInstance().saveToken(Token);

                                    // Both outcomes pass null data. Callers learn only success or
                                    // failure and read the new token from UserBaseInfo.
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
        });
    }


    /**
     * @desc 获取app菜单
     */
    public void getApplicationMenu(String enterpriseCode,
                                   String systemCode,
                                   JsonObjectCallback requestResultListener) {
        if (executorService == null) {
            linkBlockQueue = new LinkedBlockingQueue<>();
            executorService = new ThreadPoolExecutor(THREAD_SIZE, THREAD_SIZE * 2,
                    KEEP_ALIVE_TIME, KEEP_ALIVE_TIME_UNIT, linkBlockQueue);
        }

        executorService.submit(() -> {
            // Fetches the menu list for the given enterprise and system codes. The result goes to
            // the listener and is not stored locally.
            RetrofitClient.getService(API.class).getMenuList(enterpriseCode, systemCode)
                    .b(Schedulers.b())
                    .a(Schedulers.a())
                    .b(new h<ResponseBody>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            // A failed call gives false with no data.
                            if (requestResultListener != null) {
                                requestResultListener.onResult(false, null);
                            }
                        }

                        @Override
                        public void onNext(ResponseBody responseBody) {
                            try {
                                String jsonStr = responseBody.string();
                                Gson gson = new Gson();
                                ResultResponse resultResponse = gson.fromJson(jsonStr, ResultResponse.class);
                                if (resultResponse.getStatusCode() == 200) {
                                    JSONObject jsonObject = new JSONObject();
                                    // data must be a JSON array string. Here Result holds a
                                    // JSONArray rather than a string, and a payload that is not an
                                    // array throws into the catch and reports false.
                                    jsonObject.put(RESULT, new JSONArray(resultResponse.getData()));
                                    requestResultListener.onResult(true, jsonObject);
                                } else {
                                    JSONObject jsonObject = new JSONObject();
                                    jsonObject.put(RESULT, resultResponse.getStatusDesc());
                                    requestResultListener.onResult(false, jsonObject);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                requestResultListener.onResult(false, null);
                            }
                        }
                    });
        });
    }


    /**
     * @desc 获取用户信息
     */
    public void getUserInfo(String enterpriseCode, String systemCode, JsonObjectCallback requestResultListener) {
        if (executorService == null) {
            linkBlockQueue = new LinkedBlockingQueue<>();
            executorService = new ThreadPoolExecutor(THREAD_SIZE, THREAD_SIZE * 2,
                    KEEP_ALIVE_TIME, KEEP_ALIVE_TIME_UNIT, linkBlockQueue);
        }
        executorService.submit(() -> {
            // Loads the user's profile for the given codes and stores parts of it in UserBaseInfo.
            RetrofitClient.getService(API.class).getUserInfo(enterpriseCode, systemCode)
                    .b(Schedulers.b())
                    .a(Schedulers.a())
                    .b(new h<ResponseBody>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            if (requestResultListener != null) {
                                requestResultListener.onResult(false, null);
                            }
                        }

                        @Override
                        public void onNext(ResponseBody responseBody) {
                            try {
                                String jsonStr = responseBody.string();
                                Gson gson = new Gson();
                                ResultResponse resultResponse = gson.fromJson(jsonStr, ResultResponse.class);
                                if (resultResponse.getStatusCode() == 200) {
                                    // data is a JSON object string. Its name and id are read, and
                                    // the whole string is also kept in Base64.
                                    String data = resultResponse.getData();
                                    // The three saves run in order, and a missing key throws at
                                    // its own read. If id is missing, the display name and the
                                    // Base64 copy are already saved when the exception reaches the
                                    // catch.
                                    JSONObject jsonObject = new JSONObject(data);
                                    //用户姓名
                                    UserBaseInfo.getInstance().saveDisplayName(jsonObject.getString("name"));
                                    //用户信息
                                    UserBaseInfo.getInstance().save64DataBase(Base64Utils.encodeToBase64(data.getBytes()));
                                    //用户ID
                                    UserBaseInfo.getInstance().saveUserId(jsonObject.getString("id"));
                                    // Success carries no data; callers read the stored values from
                                    // UserBaseInfo.
                                    requestResultListener.onResult(true, null);
                                } else {
                                    JSONObject jsonObject = new JSONObject();
                                    jsonObject.put(RESULT, resultResponse.getStatusDesc());
                                    requestResultListener.onResult(false, jsonObject);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                requestResultListener.onResult(false, null);
                            }
                        }
                    });
        });
    }


    /**
     * 清除跟离线包相关的所有的缓存、数据库操作
     */
    public void clearCacheDataFunc(boolean isClearSqlite, JsonObjectCallback requestResultListener) {
        if (executorService == null) {
            linkBlockQueue = new LinkedBlockingQueue<>();
            executorService = new ThreadPoolExecutor(THREAD_SIZE, THREAD_SIZE * 2,
                    KEEP_ALIVE_TIME, KEEP_ALIVE_TIME_UNIT, linkBlockQueue);
        }
        // The whole cleanup runs on one pool thread, and the listener is called from that thread
        // at the end.
        executorService.submit(() -> {
            // With isClearSqlite set to false nothing is deleted, yet the listener still receives
            // true.
            if (isClearSqlite) {
                //下载任务缓存
                OkDownload.getInstance().removeAll(true);
                // OkDownload's tasks are removed, with their files because of the true flag, and
                // then its stored download records are cleared, so no earlier download entry
                // remains.
                DownloadManager.getInstance().clear();
                //清除数据库缓存
                DownloadAppInfoTableOperation.deleteAllDownloadedApps();
                // The downloaded-app, offline message, package group, package info and upload task
                // tables are all emptied. clearCacheDataFunc2 leaves the two package tables in
                // place.
                OfflineMessageTableOperation.deleteOfflineMessages();
                OfflinePackageGroupTableOperation.deleteAllPackageInfo();
                OfflinePackageInfoTableOperation.deleteAllInfo();
                UploadTaskTableOperation.getInstance().deleteAllTaskInfo();
                //删除新离线包下载数据表存储数据
                ProjectDataTableOperation.getInstance().deleteAll();
                //删除下载公司项目信息
                CompanyProjectDao.deleteAll();
                //删除数据库待办信息
                TodoInfoTable.getInstance().clearAll();
                //删除根据用户分类待办
                TodoReceiveTableOperation.getInstance().deleteAll();

                //删除数据库目录下的其他文件
                File cacheDir = BaseApplication.getInstance().getDatabasePath("pjcd.ydzj_database").getParentFile();
                // The parent of the database path for "pjcd.ydzj_database" is the app's databases
                // directory, and every file in it is checked by name below.
                List<File> fileList = FileUtils.listFiles(cacheDir);
                for (File file : fileList) {
                    String fileName = file.getName();
                    // Names containing okgo, jpush or ZHDCRC_Database are kept, and every other
                    // file is deleted. pjcd.ydzj_database matches none of these, so here it is
                    // removed together with any file whose name starts with it.
                    // clearCacheDataFunc2, by contrast, keeps every name containing pjcd.
                    if (fileName.contains("okgo") || fileName.contains("jpush") || fileName.contains("ZHDCRC_Database") || fileName.contains("ZHDCRC_Database_Live")) {

                    } else {
                        file.delete();
                    }
                }
            }

            // Reached on both branches. The results of the deletes are not checked, so true only
            // means the task ran to this point.
            requestResultListener.onResult(true, null);
        });
    }

    /**
     * 清除跟离线包相关的所有的缓存、数据库操作
     */
    public void clearCacheDataFunc2(boolean isClearSqlite, JsonObjectCallback requestResultListener) {
        if (executorService == null) {
            linkBlockQueue = new LinkedBlockingQueue<>();
            executorService = new ThreadPoolExecutor(THREAD_SIZE, THREAD_SIZE * 2,
                    KEEP_ALIVE_TIME, KEEP_ALIVE_TIME_UNIT, linkBlockQueue);
        }
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                if (isClearSqlite) {
                    //清除数据库缓存
                    DownloadAppInfoTableOperation.deleteAllDownloadedApps();
                    OfflineMessageTableOperation.deleteOfflineMessages();
                    UploadTaskTableOperation.getInstance().deleteAllTaskInfo();
                    //清空应用菜单数据表
                    AppMenuInfoTableOperation.getInstance().deleteTable();

                    //删除数据库目录下的其他文件
                    File cacheDir = BaseApplication.getInstance().getDatabasePath("pjcd.ydzj_database").getParentFile();
                    // Lists the databases directory, the parent of the "pjcd.ydzj_database" path.
                    List<File> fileList = FileUtils.listFiles(cacheDir);
                    for (File file : fileList) {
                        String fileName = file.getName();

                        // Kept names here contain okgo, jpush, pjcd or ZHDCRC_Database_Live. For
                        // example, pjcd.ydzj_database survives, while a file named only
                        // ZHDCRC_Database matches none of the four and is deleted. This is the
                        // reverse of clearCacheDataFunc.
                        if (fileName.contains("okgo") || fileName.contains("jpush") || fileName.contains("pjcd") || fileName.contains("ZHDCRC_Database_Live")) {

                        } else {
                            file.delete();
                        }
                    }
                }

                // If the listener throws, the exception is printed and the listener is called a
                // second time with the same arguments. A throw from that second call ends the
                // task.
                try {
                    requestResultListener.onResult(true, null);
                } catch (Exception e) {
                    e.printStackTrace();
                    requestResultListener.onResult(true, null);
                }
            }
        });
    }

    /**
     * 获取清除缓存文件大小
     */
    public void getCacheFileSizeFunc(JsonObjectCallback requestResultListener) {
        //获取缓存大小
        if (executorService == null) {
            linkBlockQueue = new LinkedBlockingQueue<>();
            executorService = new ThreadPoolExecutor(THREAD_SIZE, THREAD_SIZE * 2,
                    KEEP_ALIVE_TIME, KEEP_ALIVE_TIME_UNIT, linkBlockQueue);
        }
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                // cacheSize stays empty unless the summed size is zero or more.
                String cacheSize = "";
                JSONObject jsonObject = new JSONObject();
                long size = 0;
                // The total is the packages directory plus the cache directory. For example, 3 MB
                // and 1 MB give the formatSize text for 4 MB.
                size = FileUtils.getFolderSize(FileUtils.getPackageDir());
                size += FileUtils.getFolderSize(FileUtils.getCacheDir());

                if (size >= 0) {
                    cacheSize = FileUtils.formatSize(size);
                }

                // A negative total, or an empty string from formatSize, reports false with an
                // empty string under Result, so listeners still get a non-null object on this
                // path.
                if (TextUtils.isEmpty(cacheSize)) {
                    try {
                        jsonObject.put(RESULT, "");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    requestResultListener.onResult(false, jsonObject);
                } else {
                    try {
                        // Success puts the formatted size text under Result.
                        jsonObject.put(RESULT, cacheSize);
                        requestResultListener.onResult(true, jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        requestResultListener.onResult(false, null);
                    }
                }
            }
        });
    }

    /**
     * 清理离线缓存
     */
    public void deleteOfflineCacheFunc() {
        if (executorService == null) {
            // Unlike the other methods, the fallback here is a fixed pool of five threads. Because
            // the field is static, that pool then serves every later call in the class.
            executorService = Executors.newFixedThreadPool(THREAD_SIZE);
        }

        executorService.submit(() -> {
            // Only .jpg files in the cache directory are removed. The packages directory and other
            // file types stay, and no callback reports completion.
            FileUtils.deleteFilesWithSuffix(FileUtils.getCacheDir(), ".jpg");
        });
    }


    /**
     * 刷新是否有未上传的任务
     */
    public void refreshUploadTip(JsonObjectCallback requestResultListener) {
        if (executorService == null) {
            linkBlockQueue = new LinkedBlockingQueue<>();
            executorService = new ThreadPoolExecutor(THREAD_SIZE, THREAD_SIZE * 2,
                    KEEP_ALIVE_TIME, KEEP_ALIVE_TIME_UNIT, linkBlockQueue);
        }
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                // true means at least one upload task row exists; a null or empty list gives
                // false. No data is passed either way.
                List<UploadTaskInfo> taskInfos = UploadTaskTableOperation.getInstance().queryAllTaskInfo();
                if (taskInfos != null && taskInfos.size() > 0) {
                    requestResultListener.onResult(true, null);
                } else {
                    requestResultListener.onResult(false, null);
                }
            }
        });
    }


    /**
     * 下载成功后解压应用到packages/下
     */
    public void unZipPackage(File packageFile, final Progress progress, JsonObjectCallback listener) {
        if (executorService == null) {
            // Falls back to a fixed five-thread pool, as deleteOfflineCacheFunc does.
            executorService = Executors.newFixedThreadPool(THREAD_SIZE);
        }

        executorService.submit(new Runnable() {
            @Override
            public void run() {
                try {

                    String parentPath = packageFile.getPath();
                    // Extracts the archive straight into the packages directory; the boolean
                    // result decides which branch runs.
                    boolean unZipSuccess = ZipUtils.unzip(parentPath, FileUtils.getPackageDir());

                    // The archive is deleted only after a successful extraction; on failure it
                    // stays on disk.
                    if (unZipSuccess) {
                        //解压完成后删除文件压缩包
                        FileUtils.deleteFile(packageFile);


                        // progress.extra1 must hold the DownloadPackageInfo attached when the
                        // download was created. Any other object throws ClassCastException into
                        // the catch and reports false.
                        DownloadPackageInfo packageInfo = (DownloadPackageInfo) progress.extra1;

                        // Builds the downloaded-app row from the download progress (URL and total
                        // size) and from the package info (name, path, ETag and size text).
                        DownloadedAppInfo info = new DownloadedAppInfo();
                        info.urlPath = progress.url;
                        info.fileName = packageInfo.appName;
                        info.totalLenght = progress.totalSize;
                        info.filePath = packageInfo.filepath;
                        info.packageETag = packageInfo.packageETag;
                        info.strFileSize = packageInfo.packageSize;
                        //保存DownloadAppInfo到下载表 如果不存在，则插入
                        List<DownloadedAppInfo> infoList = DownloadAppInfoTableOperation.queryAllDownloadedApps();
                        // The duplicate test relies on DownloadedAppInfo.equals, so that method
                        // decides what counts as already stored. A match skips the insert but
                        // still reports true.
                        if (!infoList.contains(info)) {
                            DownloadAppInfoTableOperation.insertDownloadedApp(info);
                        }

                        listener.onResult(true, null);
                    } else {
                        listener.onResult(false, null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception, including one from the table calls, reports false even when
                    // extraction already succeeded and the archive is gone.
                    listener.onResult(false, null);
                }
            }
        });
    }


    /**
     * 下载成功后解压应用到packages/下
     */
    public void unZipNewPackage(File packageFile, final Progress progress, JsonObjectCallback listener) {
        if (executorService == null) {
            linkBlockQueue = new LinkedBlockingQueue<>();
            executorService = new ThreadPoolExecutor(THREAD_SIZE, THREAD_SIZE * 2,
                    KEEP_ALIVE_TIME, KEEP_ALIVE_TIME_UNIT, linkBlockQueue);
        }
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    String parentPath = packageFile.getPath();
                    // Same extraction into the packages directory as in unZipPackage.
                    boolean unZipSuccess = ZipUtils.unzip(parentPath, FileUtils.getPackageDir());
                    if (unZipSuccess) {
                        //解压完成后删除文件压缩包
                        FileUtils.deleteFile(packageFile);
                        DownloadPackageInfo packageInfo = (DownloadPackageInfo) progress.extra1;
                        // Instead of adding a downloaded-app row, this variant marks the package
                        // row for appID with downloaded type 1.
                        OfflinePackageInfoTableOperation.updateIsDownloadedType(packageInfo.appID, 1);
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
     * 公告
     */
    public void getNoticeBoard() {
        if (executorService == null) {
            linkBlockQueue = new LinkedBlockingQueue<>();
            executorService = new ThreadPoolExecutor(THREAD_SIZE, THREAD_SIZE * 2,
                    KEEP_ALIVE_TIME, KEEP_ALIVE_TIME_UNIT, linkBlockQueue);
        }
        executorService.submit(() -> {
            // Asks for the current notice using the literal "IFCA" and the stored system code.
            // Nothing is returned to the caller; the outcome is kept only in UserBaseInfo.
            RetrofitClient.getService(API.class).getNoticeBoard("IFCA", UserBaseInfo.getInstance().getSystemCode())
                    .b(Schedulers.b())
                    .a(AndroidSchedulers.mainThread())
                    .b(new h<ResponseBody>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            // A failed call is only logged, and the show flag and the stored
                            // notice keep their previous values.
                            LogUtils.printLog(e.toString());
                        }

                        @Override
                        public void onNext(ResponseBody responseBody) {
                            try {
                                String jsonStr = responseBody.string().toString();
                                Gson gson = new Gson();
                                ResultResponse resultResponse = gson.fromJson(jsonStr, ResultResponse.class);
                                // The notice JSON stored last time, compared below with what the
                                // server sends.
                                String lastMsgJsonStr = UserBaseInfo.getInstance().getMsgJsonStr();

                                if (resultResponse.getStatusCode() == 200) {
                                    // No current notice, sent as null or as the text "null". If
                                    // nothing was stored before, the board is hidden; otherwise
                                    // the old string is saved again and the show flag is left
                                    // unchanged.
                                    if (resultResponse.getData() == null || resultResponse.getData().equals("null")) {
                                        if (TextUtils.isEmpty(lastMsgJsonStr)) {
                                            UserBaseInfo.getInstance().saveShowNoticeBoard(false);
                                        } else {
                                            UserBaseInfo.getInstance().saveMsgJsonStr(lastMsgJsonStr);
                                        }
                                    } else {
                                        String currentDate = resultResponse.getData();

                                        // The same notice string as last time changes nothing, so
                                        // the show flag keeps whatever the earlier check decided.
                                        if (!TextUtils.isEmpty(lastMsgJsonStr) && currentDate.equals(lastMsgJsonStr)) {

                                        } else {
                                            // A new notice is stored before it is parsed. If
                                            // parsing or the date conversion then throws, the
                                            // string is saved but the show flag is not updated,
                                            // and the next identical reply skips the check.
                                            UserBaseInfo.getInstance().saveMsgJsonStr(currentDate);
                                            NoticeInfoModel info = gson.fromJson(currentDate, NoticeInfoModel.class);
                                            // Both bounds pass through getNoticeDate and
                                            // Double.valueOf. A bound in the form
                                            // yyyy-MM-ddTHH:mm:ss becomes the 14-digit number
                                            // yyyyMMddHHmmss, the same layout used for now, so
                                            // numeric order matches time order; 14-digit values
                                            // fit exactly in a double.
                                            double effectiveStart = Double.valueOf(getNoticeDate(info.EffectiveStartDate));
                                            double effectiveEnd = Double.valueOf(getNoticeDate(info.EffectiveEndDate));
                                            double now = Double.valueOf(DateFormatUtils.formatDate(new Date(), "yyyyMMddHHmmss"));
                                            // Both ends are inclusive: the board is shown when
                                            // start <= now <= end.
                                            if (effectiveStart <= now && now <= effectiveEnd) {
                                                UserBaseInfo.getInstance().saveShowNoticeBoard(true);
                                            } else {
                                                UserBaseInfo.getInstance().saveShowNoticeBoard(false);
                                            }
                                        }
                                    }
                                } else {
                                    // A reply other than 200 is only logged.
                                    LogUtils.printLog(resultResponse.getStatusDesc());
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
        });
    }

    /**
     * Removes every '-', 'T' and ':' from the timestamp, so yyyy-MM-ddTHH:mm:ss becomes
     * yyyyMMddHHmmss. Other characters stay. A null input throws NullPointerException, which the
     * catch in getNoticeBoard absorbs.
     */
    private String getNoticeDate(String noticeDate) {
        String tempStr = noticeDate.replace("-", "").replace("T", "").replace(":", "");
        return tempStr;
    }


    /**
     * 下载文件
     */
    public void downloadDocumentFunc(String url, File destFile, JsonObjectCallback jsonObjectCallback) {
        if (executorService == null) {
            linkBlockQueue = new LinkedBlockingQueue<>();
            executorService = new ThreadPoolExecutor(THREAD_SIZE, THREAD_SIZE * 2,
                    KEEP_ALIVE_TIME, KEEP_ALIVE_TIME_UNIT, linkBlockQueue);
        }
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                // A new OkHttpClient is built for every download rather than shared between calls.
                OkHttpClient client = new OkHttpClient.Builder()
                        .a(60, TimeUnit.SECONDS)
                        .b(60, TimeUnit.SECONDS)
                        .build();
                final Request request = new Request.Builder()
                        .a(url)
                        .build();
                // execute() blocks this pool thread while the request runs. try-with-resources
                // closes the response, and its body stream with it, once the file is written or
                // the failure is reported.
                try (Response response = client.newCall(request).execute()) {
                    if (response.c()) {
                        String savedFileName = destFile.getName();
                        // Writes the body stream into destFile under that file's own name. A null
                        // return means the save failed and reports false.
                        File file = FileUtils.saveStreamToFile(
                                destFile,
                                response.body().byteStream(), savedFileName, true);
                        if (file != null) {
                            jsonObjectCallback.onResult(true, null);
                        } else {
                            jsonObjectCallback.onResult(false, null);
                        }
                    } else {
                        // The failed URL is logged after the listener has been told.
                        jsonObjectCallback.onResult(false, null);
                        LogUtils.printLog("下载失败：" + url);
                    }
                } catch (IOException e) {
                    // Only IOException is caught here, which covers network failures and streams
                    // that break while being read; each reports false.
                    e.printStackTrace();
                    jsonObjectCallback.onResult(false, null);
                }
            }
        });
    }


    /**
     * Runs the caller's runnable on the shared pool with no callback. Because submit() is used,
     * anything the runnable throws is kept in the returned Future, which is dropped here.
     */
    public void zipTaskPackage(Runnable runnable) {
        if (executorService == null) {
            linkBlockQueue = new LinkedBlockingQueue<>();
            executorService = new ThreadPoolExecutor(THREAD_SIZE, THREAD_SIZE * 2,
                    KEEP_ALIVE_TIME, KEEP_ALIVE_TIME_UNIT, linkBlockQueue);
        }
        executorService.submit(runnable);
    }


    /**
     * Same as zipTaskPackage: queues any runnable on the shared pool.
     */
    public void setRunnable(Runnable runnable) {
        if (executorService == null) {
            linkBlockQueue = new LinkedBlockingQueue<>();
            executorService = new ThreadPoolExecutor(THREAD_SIZE, THREAD_SIZE * 2,
                    KEEP_ALIVE_TIME, KEEP_ALIVE_TIME_UNIT, linkBlockQueue);
        }
        executorService.submit(runnable);
    }


    /**
     * 从数据库读取离线包分组及各组的离线包信息
     */
    public void getOfflinePackageInfoSQLFunc(OfflinePackageCallback infoFormSQL) {

        if (executorService == null) {
            linkBlockQueue = new LinkedBlockingQueue<>();
            executorService = new ThreadPoolExecutor(THREAD_SIZE, THREAD_SIZE * 2,
                    KEEP_ALIVE_TIME, KEEP_ALIVE_TIME_UNIT, linkBlockQueue);
        }
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                // Reads all package groups, then the package list of each group, with one query
                // per group.
                List<OfflinePackageGroupInfo> groupInfos = OfflinePackageGroupTableOperation.queryAllPackageGroupInfo();

                // With no groups the callback is never invoked, so callers must not wait for it.
                if (groupInfos != null && groupInfos.size() > 0) {
                    int size = groupInfos.size();
                    // Lists are keyed by the int GroupId. A repeated GroupId replaces the earlier
                    // list in the array, while the group list still holds both entries.
                    SparseArray<List<OfflinePackageInfo>> packageInfos = new SparseArray<>();
                    for (int i = 0; i < size; i++) {
                        OfflinePackageGroupInfo groupInfo = groupInfos.get(i);
                        List<OfflinePackageInfo> items = OfflinePackageInfoTableOperation.queryPackageInfoListByGroupId(groupInfo.GroupId);
                        packageInfos.put(groupInfo.GroupId, items);
                    }
                    // The callback runs on this pool thread, and success is always true on this
                    // path.
                    infoFormSQL.onResult(true, groupInfos, packageInfos);
                }
            }
        });
    }


    /**
     * @desc 写入日志
     */
    public void writeLog(String content) {
        if (executorService == null) {
            linkBlockQueue = new LinkedBlockingQueue<>();
            executorService = new ThreadPoolExecutor(THREAD_SIZE, THREAD_SIZE * 2,
                    KEEP_ALIVE_TIME, KEEP_ALIVE_TIME_UNIT, linkBlockQueue);
        }

        executorService.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    // A null content returns at once. An empty string is skipped by the isEmpty
                    // test below, so neither case writes a line.
                    if (content == null) {
                        return;
                    }
                    StringBuffer sb = new StringBuffer();
                    if (!TextUtils.isEmpty(content)) {
                        // Each line is the time as yyyyMMdd HH:mm:ss, then six dashes, the content
                        // and a newline.
                        sb.append(DateFormatUtils.formatDate(new Date(), "yyyyMMdd HH:mm:ss"))
                                .append("------").append(content).append('\n');
                        // Appends, because of the true flag, to app_log.txt under the storage
                        // root. Exceptions from formatting or writing are only printed.
                        FileUtils.writeText(FileUtils.getRootPath() + "app_log" + ".txt", sb.toString(), true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * @desc 写入埋点事件日志
     */
    public void writeEventTrackingFunc(String content) {
        if (executorService == null) {
            linkBlockQueue = new LinkedBlockingQueue<>();
            executorService = new ThreadPoolExecutor(THREAD_SIZE, THREAD_SIZE * 2,
                    KEEP_ALIVE_TIME, KEEP_ALIVE_TIME_UNIT, linkBlockQueue);
        }

        executorService.submit(() -> {

            // Empty or null events are dropped before the lock is taken.
            if (TextUtils.isEmpty(content)) {
                return;
            }

            try {

                // Without this lock, two tasks could read the same array, each add its own event
                // and write back, and the second write would drop the first event. Holding the
                // lock across read, append and write makes each event land exactly once.
                synchronized (EVENT_LOG_LOCK) {
                JSONArray jsonArr = new JSONArray();
                String jsonFileName = "event_log.txt";
                String jsonFilePath = FileUtils.getRootPath() + jsonFileName;
                // An existing file is read and parsed as a JSON array, and a null read starts from
                // an empty array. Content that is not a JSON array throws JSONException, and the
                // event is dropped.
                if (FileUtils.fileExists(jsonFilePath)) {
                    String result = FileUtils.readFile(jsonFilePath);
                    if (result != null) {
                        jsonArr = new JSONArray(result);
                    }
                }

                // Each entry records the stored user name, the event name and the time formatted
                // by DateFormatUtils2.
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("LoginName", UserBaseInfo.getInstance().getUserName());
                jsonObject.put("EventName", content);

                jsonObject.put("OperatingTime", DateFormatUtils2.formatDate(new Date()));

                jsonArr.put(jsonObject);
                // The whole array is written back with append off, replacing the file. Nothing
                // here trims it, so the file grows by one entry per event.
                boolean isSuccess = FileUtils.writeText(jsonFilePath, jsonArr.toString(), false);
                // The write result is only logged; a failed write is not retried.
                LogUtils.printLog("日志写入成功：" + isSuccess);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }



        });
    }


    /**
     * 开始下载应用所需资源包的压缩包
     */
    public void updatePackage(String AppId,
                              BaseRecyclerViewHolder holder,
                              UpdatePackageListener updatePackageListener) {
        if (executorService == null) {
            linkBlockQueue = new LinkedBlockingQueue<>();
            executorService = new ThreadPoolExecutor(THREAD_SIZE, THREAD_SIZE * 2,
                    KEEP_ALIVE_TIME, KEEP_ALIVE_TIME_UNIT, linkBlockQueue);
        }
        // Uses execute() rather than submit(), so an exception in this task reaches the pool
        // thread's uncaught handler instead of being kept in a Future.
        executorService.execute(() -> {
            // Returns the menu row for AppId when its package needs downloading. A null result
            // ends the task with no listener call, so the holder's row gets no event.
            AppMenuInfo menuInfo = AppMenuInfoTableOperation.getInstance().getNeedDownloadPackage(AppId);
            if (menuInfo != null) {

                //下载的键
                String appID = menuInfo.appId;
                //版本号
                String packageVersion = menuInfo.PackageOldVersion;
                // The download URL joins the base address and two query values, using
                // PackageOldVersion rather than PackageVersion. For appID A1 and version 3 it ends
                // in downloadPackage?AppId=A1&PackageVersion=3, with the values joined as given
                // and not encoded.
                String url = BaseApplication.getInstance().getAddress() + "downloadPackage?AppId=" + appID + "&PackageVersion=" + packageVersion;
                // The archive path is the packages directory string joined directly with appID and
                // .zip. Its name and parent folder are handed to OkDownload below, and the URL
                // also serves as the download task tag.
                File packageFile = new File(FileUtils.getPackageDir() + appID + ".zip");

                //header 授权
                String authorization = "Bearer " + UserBaseInfo.getInstance().getToken();

                //开始下载
                OkDownload.request(url, (GetRequest) OkGo.get(url)
                        .headers("Authorization", authorization))
                        .fileName(packageFile.getName())
                        .folder(packageFile.getParent())
                        .save()
                        .register(new DownloadListener(holder) {
                            @Override
                            public void onStart(Progress progress) {
                                // Progress events go to the listener together with the holder
                                // passed in, so the caller can update that row.
                                if (updatePackageListener != null) {
                                    updatePackageListener.onStart(progress, holder);
                                }
                            }

                            @Override
                            public void onProgress(Progress progress) {
                                if (updatePackageListener != null) {
                                    updatePackageListener.onProgress(progress, holder);
                                }
                            }

                            @Override
                            public void onError(Progress progress) {
                                // The listener hears about the error first, then the failure is
                                // logged with the file name, size and message.
                                if (updatePackageListener != null) {
                                    updatePackageListener.onError(holder);
                                }
                                Throwable throwable = progress.exception;
                                if (throwable != null) {
                                    com.tencent.bugly.crashreport.a.a(throwable);
                                    // writeLog queues a separate pool task, so the cleanup below
                                    // does not wait for the log line.
                                    BaseRequestDataThreadPool.getInstance()
                                            .writeLog("DownloadFiles file 失败: " + progress.fileName + "文件大小：" + progress.totalSize
                                                    + ",throwable:" + throwable.getMessage());
                                }
                                // The partial archive is deleted, and the task is removed from
                                // OkDownload and its database by the URL tag. A later call for the
                                // same package then starts a new task instead of finding this
                                // failed one.
                                packageFile.delete();
                                OkDownload.getInstance().removeTask(url);
                                DownloadManager.getInstance().delete(url);
                            }

                            @Override
                            public void onFinish(File file, Progress progress) {
                                // Only files whose name contains .zip are extracted, into the
                                // folder that holds the archive, which is the packages directory.
                                if (file.getName().contains(".zip")) {
                                    boolean unZipSuccess = false;
                                    try {
                                        String parentPath = file.getPath();
                                        unZipSuccess = ZipUtils.unzip(parentPath, file.getParent());
                                    } catch (IOException e) {
                                        LogUtils.printLog(e.toString());
                                        e.printStackTrace();
                                    }
                                    if (unZipSuccess) {
                                        // On success the menu row records menuInfo.PackageVersion,
                                        // not the PackageOldVersion used in the URL, and the
                                        // archive is deleted. On failure the row and the archive
                                        // stay as they were.
                                        AppMenuInfoTableOperation.getInstance().updateDownloadStatus(menuInfo.appId, false, 1, menuInfo.PackageVersion);
                                        packageFile.delete();
                                    }
                                }
                                // The task and its record are removed whether or not extraction
                                // worked. This listener interface has no finish callback, so the
                                // caller is not told that the download ended.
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


    /**
     * 如果AppMenuInfo表中包含未下载或有更新的资源包，触发包下载
     */
    public void updatePackage(String AppId,
                              UpdatePackageListener2 updatePackageListener) {
        if (executorService == null) {
            linkBlockQueue = new LinkedBlockingQueue<>();
            executorService = new ThreadPoolExecutor(THREAD_SIZE, THREAD_SIZE * 2,
                    KEEP_ALIVE_TIME, KEEP_ALIVE_TIME_UNIT, linkBlockQueue);
        }

        executorService.execute(() -> {

            //获取最新资源包的版本
            getOfflinePackageVersion(AppId);

            // The row is read after getOfflinePackageVersion(AppId) has run, and that call can
            // change this app's PackageVersion and set isPackageUpdate to 0 in the same table.
            AppMenuInfo menuInfo = AppMenuInfoTableOperation.getInstance().getNeedDownloadPackage(AppId);
            if (menuInfo != null) {
                //下载的键
                String appID = menuInfo.appId;
                //版本号
                String packageVersion = menuInfo.PackageOldVersion;
                // Built the same way as in the other updatePackage: the base address, AppId and
                // PackageOldVersion.
                String url = BaseApplication.getInstance().getAddress() + "downloadPackage?AppId=" + appID + "&PackageVersion=" + packageVersion;
                File packageFile = new File(FileUtils.getPackageDir() + appID + ".zip");

                //header 授权
                String authorization = "Bearer " + UserBaseInfo.getInstance().getToken();

                //开始下载
                OkDownload.request(url, (GetRequest) OkGo.get(url)
                        .headers("Authorization", authorization))
                        .fileName(packageFile.getName())
                        .folder(packageFile.getParent())
                        .save()
                        .register(new DownloadListener(url) {
                            @Override
                            public void onStart(Progress progress) {
                                if (updatePackageListener != null) {
                                    // Progress reaches the listener with no holder in this
                                    // variant.
                                    updatePackageListener.onStart(progress);
                                }
                            }

                            @Override
                            public void onProgress(Progress progress) {
                                if (updatePackageListener != null) {
                                    updatePackageListener.onProgress(progress);
                                }
                            }

                            @Override
                            public void onError(Progress progress) {
                                if (updatePackageListener != null) {
                                    updatePackageListener.onError();
                                }
                                Throwable throwable = progress.exception;
                                if (throwable != null) {
                                    com.tencent.bugly.crashreport.a.a(throwable);
                                    BaseRequestDataThreadPool.getInstance()
                                            .writeLog("DownloadFiles file 失败: " + progress.fileName + "文件大小：" + progress.totalSize
                                                    + ",throwable:" + throwable.getMessage());
                                }
                                // Same cleanup as the other variant: the partial file, the
                                // OkDownload task and the stored record, all keyed by the URL.
                                packageFile.delete();
                                OkDownload.getInstance().removeTask(url);
                                DownloadManager.getInstance().delete(url);
                            }

                            @Override
                            public void onFinish(File file, Progress progress) {
                                // onFinish is called only for a .zip file, whether or not
                                // extraction succeeded. For any other file name the listener hears
                                // nothing.
                                if (file.getName().contains(".zip")) {
                                    boolean unZipSuccess = false;
                                    try {
                                        String parentPath = file.getPath();
                                        unZipSuccess = ZipUtils.unzip(parentPath, file.getParent());
                                    } catch (IOException e) {
                                        LogUtils.printLog(e.toString());
                                        e.printStackTrace();
                                    }
                                    if (unZipSuccess) {
                                        // A successful extraction records the new PackageVersion
                                        // on the menu row and deletes the archive.
                                        AppMenuInfoTableOperation.getInstance().updateDownloadStatus(menuInfo.appId, false, 1, menuInfo.PackageVersion);
                                        packageFile.delete();
                                    }
                                    if (updatePackageListener != null) {
                                        updatePackageListener.onFinish();
                                    }

                                }
                                // Removal of the task and its record runs on every finish, zip or
                                // not.
                                OkDownload.getInstance().removeTask(url);
                                DownloadManager.getInstance().delete(url);
                            }

                            @Override
                            public void onRemove(Progress progress) {

                            }
                        })
                        .start();
            } else {
                // With nothing to download the listener is told at once, so callers waiting on
                // onFinish can go on.
                if (updatePackageListener != null) {
                    updatePackageListener.onFinish();
                }
            }
        });
    }

    /**
     * Callbacks for the updatePackage variant that takes no holder. onFinish fires when no
     * download is needed and after a .zip download ends, whether or not extraction worked.
     */
    public interface UpdatePackageListener2 {
        void onStart(Progress progress);

        void onProgress(Progress progress);

        void onError();

        void onFinish();
    }

    /**
     * Callbacks for the holder-based updatePackage. Each one carries the holder given to that
     * call, and there is no finish event.
     */
    public interface UpdatePackageListener {
        void onStart(Progress progress, BaseRecyclerViewHolder holder);

        void onProgress(Progress progress, BaseRecyclerViewHolder holder);

        void onError(BaseRecyclerViewHolder holder);

    }


    public void getLocationInfo(Context context) {
        if (executorService == null) {
            linkBlockQueue = new LinkedBlockingQueue<>();
            executorService = new ThreadPoolExecutor(THREAD_SIZE, THREAD_SIZE * 2,
                    KEEP_ALIVE_TIME, KEEP_ALIVE_TIME_UNIT, linkBlockQueue);
        }

        executorService.submit(() -> {

            // A new LocationClient is created from the given Context on every call.
            LocationClient mLocationClient = new LocationClient(context);     //声明LocationClient类

            mLocationClient.registerLocationListener(new BDAbstractLocationListener() {
                @Override
                public void onReceiveLocation(BDLocation bdLocation) {
                    String tourName = bdLocation.getStreet();
                    String address = bdLocation.getAddrStr();
                    // Only the address text from the fix is stored in UserBaseInfo.
                    UserBaseInfo.getInstance().saveIsLocationInfo(address);
                    // The listener removes itself and stops the client after the first result, so
                    // one call yields one location.
                    mLocationClient.unRegisterLocationListener(this);
                    mLocationClient.stop();
                }
            });

            LocationClientOption option = new LocationClientOption();

            // Address lookup is switched on so that the result carries an address string for
            // getAddrStr.
            option.setIsNeedAddress(true);

            mLocationClient.setLocOption(option);//设置定位参数

            // Starting the client returns at once; the result arrives later in onReceiveLocation.
            mLocationClient.start();//开始定位
        });
    }

    /**
     * 获取公司项目
     */
    public void getCompanyProjectInfo() {
        if (executorService == null) {
            linkBlockQueue = new LinkedBlockingQueue<>();
            executorService = new ThreadPoolExecutor(THREAD_SIZE, THREAD_SIZE * 2,
                    KEEP_ALIVE_TIME, KEEP_ALIVE_TIME_UNIT, linkBlockQueue);
        }
        // Requests companies and projects with the literal "IFCA", the stored system code and "Y".
        // Results go to the CompanyProjectDao table and to a local broadcast, not to a callback.
        executorService.execute(() -> RetrofitClient.getService(API.class).getCompanyProject("IFCA", UserBaseInfo.getInstance().getSystemCode(), "Y")
                .b(Schedulers.b())
                .a(Schedulers.a())
                .b(new h<ResponseBody>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed call is only logged, and the stored projects stay as they were.
                        LogUtils.printLog("---获取项目信息失败了");
                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        LogUtils.printLog("---已经返回项目信息了");
                        try {
                            String jsonStr = responseBody.string().toString();
                            Gson gson = new Gson();
                            ResultResponse resultResponse = gson.fromJson(jsonStr, ResultResponse.class);
                            // 204 means no projects: the project id is set to "none" and the table
                            // is left untouched. Any other code is parsed as data, so an error
                            // reply fails during parsing and is only printed.
                            if (resultResponse.getStatusCode() == 204) {
                                //没有任何项目
                                UserBaseInfo.getInstance().saveProjectId("none");
                                return;
                            } else {
                                String data = resultResponse.getData();
                                JSONObject jsonObject = new JSONObject(data);
                                // Both arrays must be present. getJSONArray throws when either key
                                // is missing, which ends in the catch with nothing stored.
                                JSONArray companyArr = jsonObject.getJSONArray("Companylist");
                                JSONArray projectArr = jsonObject.getJSONArray("Projectlist");
                                List<ProjectItem> items = new ArrayList<>();
                                //判断是否存在有项目，如果有项目id为空的话赋予默认值
                                String projectId = UserBaseInfo.getInstance().getProjecId();
                                // Companies go into items first, each with an empty companyId.
                                // Projects below carry their CompanyId, and
                                // getCompanyProjectFormSQL later uses these two fields to pair
                                // them.
                                if (companyArr != null) {
                                    for (int i = 0; i < companyArr.length(); i++) {

                                        JSONObject jsonObj = companyArr.getJSONObject(i);
                                        if (jsonObj != null) {
                                            String id = jsonObj.getString("Id");
                                            String name = jsonObj.getString("Name");
                                            String companyId = jsonObj.getString("ParentId");
                                            String code = jsonObj.getString("Code");
                                            ProjectItem companyItem = new ProjectItem();
                                            companyItem.code = code;
                                            companyItem.id = id;
                                            companyItem.companyId = "";
                                            companyItem.name = name;
                                            items.add(companyItem);
                                        }
                                    }
                                }
                                if (projectArr != null) {
                                    for (int i = 0; i < projectArr.length(); i++) {
                                        JSONObject jsonObj = projectArr.getJSONObject(i);
                                        String id = jsonObj.getString("Id");
                                        String name = jsonObj.getString("Name");
                                        String code = jsonObj.getString("Code");
                                        // A project's CompanyId links it to the id of a company
                                        // row.
                                        String parentId = jsonObj.getString("CompanyId");
                                        ProjectItem projectItem = new ProjectItem();
                                        projectItem.name = name;
                                        projectItem.code = code;
                                        projectItem.id = id;
                                        projectItem.companyId = parentId;

                                        items.add(projectItem);

                                        // The first project becomes the default only when no
                                        // project id is stored. With nothing saved and projects P1
                                        // and P2, P1's id and name are saved. A stored "none" from
                                        // an earlier 204 is not empty, so it is kept.
                                        if (TextUtils.isEmpty(projectId) && i == 0) {
                                            UserBaseInfo.getInstance().saveProjectId(id);
                                            UserBaseInfo.getInstance().saveProjectName(name);
                                        }

                                    }
                                }

                                // The table is replaced only when something was parsed; an empty
                                // reply leaves the old rows in place.
                                if (items != null && items.size() > 0) {
                                    CompanyProjectDao.deleteAll();
                                    CompanyProjectDao.insertList(items);
                                }

                                //发送刷新公司项目信息的广播
                                Intent intent = new Intent();
                                // The refresh_company_info broadcast goes out through
                                // LocalBroadcastManager after every parsed reply, even when
                                // nothing was stored.
                                intent.setAction("refresh_company_info");

                                LocalBroadcastManager.getInstance(BaseApplication.getInstance().getContext()).sendBroadcast(intent);

                                LogUtils.printLog("----------已经获取公司项目信息");

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
        );
    }

    /**
     * 获取公司项目信息
     */
    public void getCompanyProjectFormSQL(@NonNull OnCompanyInfoFormSQL listener) {
        if (executorService == null) {
            linkBlockQueue = new LinkedBlockingQueue<>();
            executorService = new ThreadPoolExecutor(THREAD_SIZE, THREAD_SIZE * 2,
                    KEEP_ALIVE_TIME, KEEP_ALIVE_TIME_UNIT, linkBlockQueue);
        }
        executorService.execute(() -> {

            // Both lists are filled in one pass over the companies, so each PopProject is added in
            // the same order as its project.
            List<Company> companyList = new ArrayList<>();
            List<PopProject> popProjectList = new ArrayList<>();


            // Top-level rows are those returned by queryByParentId(""), matching the empty id that
            // getCompanyProjectInfo gives companies.
            List<ProjectItem> itemList = CompanyProjectDao.queryByParentId("");

            for (ProjectItem item : itemList) {

                // The children of each company are found by that company's id, with one query per
                // company.
                List<ProjectItem> items = CompanyProjectDao.queryByParentId(item.id);

                List<Project> projectList = new ArrayList<>();
                if (items != null && items.size() > 0) {
                    for (ProjectItem projectItem : items) {
                        Project project = new Project(projectItem.id, projectItem.name, projectItem.code);
                        // Each project also yields a flat PopProject that pairs the company's id
                        // and name with the project's id and name.
                        PopProject popProject = new PopProject(item.id, item.name, projectItem.id, projectItem.name);
                        projectList.add(project);
                        popProjectList.add(popProject);
                    }
                }

                // A company with no projects is still listed, with an empty project list.
                Company company = new Company(item.id, item.name, item.companyId, item.code, projectList);
                companyList.add(company);

            }

            // The listener runs on this pool thread, and only when at least one company exists; an
            // empty table means no call at all.
            if (companyList != null && companyList.size() > 0) {
                listener.onResult(companyList, popProjectList);
            }

        });
    }

    /**
     * 获取项目信息
     */
    public void getProjectFormSQL(String companyId, @NonNull OnProjectInfoForSQL listener) {
        if (executorService == null) {
            linkBlockQueue = new LinkedBlockingQueue<>();
            executorService = new ThreadPoolExecutor(THREAD_SIZE, THREAD_SIZE * 2,
                    KEEP_ALIVE_TIME, KEEP_ALIVE_TIME_UNIT, linkBlockQueue);
        }
        executorService.execute(() -> {
            List<PopProject> popProjectList = new ArrayList<>();
            List<ProjectItem> projectItemList = new ArrayList<>();

            // Loads the projects of the given company; each PopProject gets empty company fields.
            List<ProjectItem> items = CompanyProjectDao.queryByCompanyId(companyId);
            for (ProjectItem item : items) {
                PopProject popProject = new PopProject("", "", item.id, item.name);
                popProjectList.add(popProject);
            }

            // Called on this pool thread only when the company has projects; otherwise the
            // listener never runs.
            if (popProjectList != null && popProjectList.size() > 0) {
                listener.onResult(popProjectList);
            }
        });
    }


    /**
     * 获取版本
     */
    public void getVersion() {
        if (executorService == null) {
            linkBlockQueue = new LinkedBlockingQueue<>();
            executorService = new ThreadPoolExecutor(THREAD_SIZE, THREAD_SIZE * 2,
                    KEEP_ALIVE_TIME, KEEP_ALIVE_TIME_UNIT, linkBlockQueue);
        }
        // Asks for the version list for the stored system code. Only the stored value changes, and
        // there is no callback.
        executorService.execute(() -> RetrofitClient.getService(API.class).getVersion(UserBaseInfo.getInstance().getSystemCode())
                .a(AndroidSchedulers.mainThread())
                .b(Schedulers.b())
                .b(new h<ResponseBody>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failure is only logged.
                        LogUtils.printLog("请求版本号接口失败！");
                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        try {
                            String jsonStr = responseBody.string().toString();
                            Gson gson = new Gson();
                            ResultResponse resultResponse = gson.fromJson(jsonStr, ResultResponse.class);
                            if (resultResponse.getStatusCode() == 200) {
                                String data = resultResponse.getData();
                                // data must be a JSON array, and the Version of its first element
                                // is stored. An empty array throws into the catch and leaves the
                                // old version.
                                JSONArray jsonArray = new JSONArray(data);
                                JSONObject jsonObject = jsonArray.getJSONObject(0);
                                String versionStr = jsonObject.getString("Version");
                                UserBaseInfo.getInstance().setVersion(versionStr);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }));
    }


    /**
     * 获取注册地址
     */
    public void getRegisterUrl(JsonObjectCallback listener) {
        if (executorService == null) {
            linkBlockQueue = new LinkedBlockingQueue<>();
            executorService = new ThreadPoolExecutor(THREAD_SIZE, THREAD_SIZE * 2,
                    KEEP_ALIVE_TIME, KEEP_ALIVE_TIME_UNIT, linkBlockQueue);
        }

        // Fetches the registration address and stores it in UserBaseInfo; the listener gets only a
        // boolean.
        executorService.execute(() -> RetrofitClient.getService(API.class).getRegister()
                .a(AndroidSchedulers.mainThread())
                .b(Schedulers.b())
                .b(new h<ResponseBody>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtils.printLog("请求注册地址失败！");
                        listener.onResult(false, null);
                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        try {
                            String jsonStr = responseBody.string().toString();
                            Gson gson = new Gson();
                            ResultResponse resultResponse = gson.fromJson(jsonStr, ResultResponse.class);

                            if (resultResponse.getStatusCode() == 200) {
                                String data = resultResponse.getData();
                                // An empty reply or the text "null" stores an empty string, so an
                                // older address is cleared. Either way a 200 reply reports true.
                                if (TextUtils.isEmpty(data) || data.equals("null")) {
                                    UserBaseInfo.getInstance().setRegisterUrl("");
                                } else {
                                    UserBaseInfo.getInstance().setRegisterUrl(data);
                                }
                                listener.onResult(true, null);
                            } else {
                                // A reply other than 200 reports false and leaves the stored
                                // address as it was.
                                listener.onResult(false, null);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            listener.onResult(false, null);
                        }
                    }
                }));
    }


    /**
     * 获取待办信息
     */
    public void getTodoInfo(String userId, @NonNull OnTodoReturnListener listener) {
        if (executorService == null) {
            linkBlockQueue = new LinkedBlockingQueue<>();
            executorService = new ThreadPoolExecutor(THREAD_SIZE, THREAD_SIZE * 2,
                    KEEP_ALIVE_TIME, KEEP_ALIVE_TIME_UNIT, linkBlockQueue);
        }
        executorService.execute(() -> RetrofitClient.getService(API.class).getTodoList(userId, 1, 999, 0, "")
                .a(AndroidSchedulers.mainThread())
                .b(Schedulers.b())
                .b(new h<ResponseBody>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtils.printLog("获取待办信息出错！");
                        // An error reports false, and the table is not touched.
                        listener.onReturn(false);
                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        try {
                            String jsonStr = responseBody.string().toString();
                            Gson gson = new Gson();
                            ResultResponse resultResponse = gson.fromJson(jsonStr, ResultResponse.class);

                            if (resultResponse.getStatusCode() == 200) {
                                String data = resultResponse.getData();
                                JSONObject jsonObject = new JSONObject(data);
                                int size = jsonObject.getInt("Total");
                                // data holds Total and Content, and only the Content array is used
                                // to build rows.
                                JSONArray jsonArray = jsonObject.getJSONArray("Content");

                                List<TodoInfo> todoInfoList = new ArrayList<>();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject obj = jsonArray.getJSONObject(i);
                                    TodoInfo info = new TodoInfo();
                                    // Every field is read with getString or getInt, so one missing
                                    // key in any item throws. The whole refresh then reports false
                                    // before the table is cleared.
                                    info.appID = obj.getString("APPID");
                                    info.title = obj.getString("Title");
                                    info.Thirdpartykey = obj.getString("Thirdpartykey");
                                    info.id = obj.getString("Id");
                                    info.SendDatetime = obj.getString("SendDatetime");
                                    info.description = obj.getString("Description");
                                    // New rows start as unmodified; rows edited locally are
                                    // handled by the merge below.
                                    info.isModify = 0;
                                    int status = obj.getInt("Status");
                                    info.Status = status;
                                    // ModifyDatetime is normalized so that the isSameDateTime
                                    // comparisons with stored values below line up.
                                    info.ModifyDatetime = DateFormatUtils.normalizeDateTime(obj.getString("ModifyDatetime"));

                                    // org.json's getString returns the text "null" for a JSON
                                    // null, which is why that text is checked below as well as
                                    // Java null.
                                    String offlineDataUrl = obj.getString("offlineDataUrl");

                                    if (offlineDataUrl == null || offlineDataUrl.equals("null")) {
                                        info.offlineDataUrl = "";
                                    } else {
                                        info.offlineDataUrl = offlineDataUrl;
                                        //根据ID查到该条待办；
                                        TodoInfo originTodo = TodoInfoTable.getInstance().findById(info.id);
                                        //如果离线包地址不为null，那么需要判断modifydatetime是否和上次下载时的一致；一致情况下保留下载版本；不一致就置为“”
                                        if (originTodo != null) {
                                            // findById runs here, before clearAll below, while the
                                            // old rows still exist. For example, a stored version
                                            // t1 and a reply time t1 keep t1, while a reply time
                                            // t2 resets the version to empty.
                                            boolean isSameVersion = DateFormatUtils.isSameDateTime(originTodo.downloadDataVersion, info.ModifyDatetime);
                                            if (isSameVersion) {
                                                info.downloadDataVersion = info.ModifyDatetime;
                                            } else {
                                                info.downloadDataVersion = "";
                                            }
                                        }else {
                                            info.downloadDataVersion = "";
                                        }


                                    }

                                    // The raw item JSON is kept in the toString field.
                                    info.toString = obj.toString();
                                    todoInfoList.add(info);

                                }

                                //找出修改过的待办，保留修改内容
                                List<TodoInfo> infoList = TodoInfoTable.getInstance().queryModified();
                                // Modified rows are read before clearAll, because clearing first
                                // would lose the local edits that the merge keeps.
                                LogUtils.printLog("修改过的待办：" + infoList.size());
                                List<TodoInfo> newInfoList = new ArrayList<>();
                                //清空数据表，重新写入新的
                                TodoInfoTable.getInstance().clearAll();
                                // Each server item is matched by id against the modified rows.
                                // Same id and same ModifyDatetime keep the local copy; same id
                                // with a different time takes the server copy. With no match, the
                                // server copy is added once j reaches the last index. For example,
                                // modified A at t1 plus a reply of A at t1 and B gives local A and
                                // server B.
                                if (todoInfoList.size() > 0) {
                                    for (TodoInfo newInfo : todoInfoList) {
                                        if (infoList.size() > 0) {
                                            for (int j = 0; j < infoList.size(); j++) {
                                                TodoInfo modifyInfo = infoList.get(j);
                                                LogUtils.printLog("有修改，修改id:" + modifyInfo.id);
                                                LogUtils.printLog("无修改，id" + newInfo.id);
                                                if (modifyInfo.id.equals(newInfo.id)) {
                                                    LogUtils.printLog("服务器时间：" + newInfo.ModifyDatetime);
                                                    LogUtils.printLog("本地时间：" + modifyInfo.ModifyDatetime);
                                                    boolean isSame = DateFormatUtils.isSameDateTime(modifyInfo.ModifyDatetime, newInfo.ModifyDatetime);
                                                    if (isSame) {
                                                        LogUtils.printLog("保留修改的");
                                                        newInfoList.add(modifyInfo);
                                                    } else {
                                                        newInfoList.add(newInfo);
                                                    }
                                                    break;
                                                } else {
                                                    // Reaching the last modified row without a match
                                                    // means this server item has no local edit.
                                                    if (j == infoList.size() - 1) {
                                                        newInfoList.add(newInfo);
                                                    } else {

                                                    }
                                                }
                                            }
                                        } else {
                                            newInfoList.add(newInfo);
                                        }
                                    }
                                } else {

                                }
                                // Modified rows whose id no longer appears in the reply are not
                                // carried over, so the table ends up with exactly one row per
                                // server item.
                                TodoInfoTable.getInstance().insertList(newInfoList);
                                listener.onReturn(true);
                            } else {
                                listener.onReturn(false);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            listener.onReturn(false);
                        }
                    }
                }));
    }


    /**
     * 根据用户分类获取待办事项
     */
    public void getTodoByReceiveUser(String receiveUserId,
                                     @NonNull OnTodoReturnListener listener) {
        if (executorService == null) {
            linkBlockQueue = new LinkedBlockingQueue<>();
            executorService = new ThreadPoolExecutor(THREAD_SIZE, THREAD_SIZE * 2,
                    KEEP_ALIVE_TIME, KEEP_ALIVE_TIME_UNIT, linkBlockQueue);
        }
        executorService.execute(() -> RetrofitClient.getService(API.class).getTodoList( 0, 500,false,"business")
                .a(Schedulers.b())
                .b(Schedulers.b())
                .b(new h<ResponseBody>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtils.printLog("获取待办信息出错！");
                        listener.onReturn(false);
                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        try {
                            String jsonStr = responseBody.string().toString();
                            Gson gson = new Gson();
                            ResultResponse resultResponse = gson.fromJson(jsonStr, ResultResponse.class);

                            if (resultResponse.getStatusCode() == 200) {
                                String data = resultResponse.getData();
                                JSONObject jsonObject = new JSONObject(data);
                                int size = jsonObject.getInt("Total");
                                JSONArray jsonArray = jsonObject.getJSONArray("Content");

                                List<TodoInfo> todoInfoList = new ArrayList<>();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    // Each item nests its fields: the Notification object holds
                                    // MessageContent as a JSON string, which is parsed a second
                                    // time to reach the Extras object read below.
                                    JSONObject obj = jsonArray.getJSONObject(i);

                                    //获取信息体
                                    JSONObject notificationObj = obj.getJSONObject("Notification");
                                    //获取信息体里面的MessageContent字段
                                    JSONObject messageContentObj = new JSONObject(notificationObj.getString("MessageContent"));
                                    //获取extras
                                    JSONObject extrasObj = messageContentObj.getJSONObject("Extras");


                                    TodoInfo info = new TodoInfo();
                                    info.appID = extrasObj.getString("APPID");
                                    info.title = extrasObj.getString("Title");
                                    info.Thirdpartykey = extrasObj.getString("Thirdpartykey");
                                    // The row id comes from Datakey in Extras, so the merge and
                                    // findById match on that key.
                                    info.id = extrasObj.getString("Datakey");
                                    info.SendDatetime = extrasObj.getString("SendDatetime");
                                    info.description = extrasObj.getString("Description");
                                    info.isModify = 0;
                                    int status = extrasObj.getInt("Status");
                                    info.Status = status;
                                    info.ModifyDatetime = DateFormatUtils.normalizeDateTime(extrasObj.getString("ModifyDatetime"));

                                    // optString returns an empty string when OffLineDataUrl is
                                    // absent. Such an item takes the else branch with an empty URL
                                    // and still gets its downloadDataVersion worked out. A JSON
                                    // null gives the text "null" and takes the first branch.
                                    String offlineDataUrl = extrasObj.optString("OffLineDataUrl");

                                    if (offlineDataUrl == null || offlineDataUrl.equals("null")) {
                                        info.offlineDataUrl = "";
                                    } else {
                                        info.offlineDataUrl = offlineDataUrl;
                                        //根据ID查到该条待办；
                                        TodoInfo originTodo = TodoInfoTable.getInstance().findById(info.id);
                                        //如果离线包地址不为null，那么需要判断modifydatetime是否和上次下载时的一致；一致情况下保留下载版本；不一致就置为“”
                                        if (originTodo != null) {
                                            // As in getTodoInfo, findById ran before the table is
                                            // cleared below, so it still sees the old row.
                                            boolean isSameVersion = DateFormatUtils.isSameDateTime(originTodo.downloadDataVersion, info.ModifyDatetime);
                                            if (isSameVersion) {
                                                info.downloadDataVersion = info.ModifyDatetime;
                                            } else {
                                                info.downloadDataVersion = "";
                                            }
                                        }else {
                                            info.downloadDataVersion = "";
                                        }
                                    }

                                    info.toString = obj.toString();
                                    todoInfoList.add(info);

                                }

                                //找出修改过的待办，保留修改内容
                                List<TodoInfo> infoList = TodoInfoTable.getInstance().queryModified();
                                // Modified rows are read before clearAll, for the same merge as in
                                // getTodoInfo.
                                LogUtils.printLog("修改过的待办：" + infoList.size());
                                List<TodoInfo> newInfoList = new ArrayList<>();
                                //清空数据表，重新写入新的
                                TodoInfoTable.getInstance().clearAll();
                                if (todoInfoList.size() > 0) {
                                    // Same matching rule as getTodoInfo, but on ids taken from
                                    // Datakey.
                                    for (TodoInfo newInfo : todoInfoList) {
                                        if (infoList.size() > 0) {
                                            for (int j = 0; j < infoList.size(); j++) {
                                                TodoInfo modifyInfo = infoList.get(j);
                                                LogUtils.printLog("有修改，修改id:" + modifyInfo.id);
                                                LogUtils.printLog("无修改，id" + newInfo.id);
                                                if (modifyInfo.id.equals(newInfo.id)) {
                                                    LogUtils.printLog("服务器时间：" + newInfo.ModifyDatetime);
                                                    LogUtils.printLog("本地时间：" + modifyInfo.ModifyDatetime);
                                                    boolean isSame = DateFormatUtils.isSameDateTime(modifyInfo.ModifyDatetime, newInfo.ModifyDatetime);
                                                    if (isSame) {
                                                        LogUtils.printLog("保留修改的");
                                                        newInfoList.add(modifyInfo);
                                                    } else {
                                                        newInfoList.add(newInfo);
                                                    }
                                                    break;
                                                } else {
                                                    if (j == infoList.size() - 1) {
                                                        newInfoList.add(newInfo);
                                                    } else {

                                                    }
                                                }
                                            }
                                        } else {
                                            newInfoList.add(newInfo);
                                        }
                                    }
                                } else {

                                }
                                // Same result as getTodoInfo: one row per reply item, keeping a
                                // local edit when its modify time is unchanged.
                                TodoInfoTable.getInstance().insertList(newInfoList);
                                listener.onReturn(true);
                            } else {
                                listener.onReturn(false);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            listener.onReturn(false);
                        }
                    }

                }));
    }


    /**
     * 刷新待办
     */
    public void getRefreshTodoInfo(JsonObjectCallback httpResultListener) {
        if (executorService == null) {
            linkBlockQueue = new LinkedBlockingQueue<>();
            executorService = new ThreadPoolExecutor(THREAD_SIZE, THREAD_SIZE * 2,
                    KEEP_ALIVE_TIME, KEEP_ALIVE_TIME_UNIT, linkBlockQueue);
        }

        executorService.execute(() -> RetrofitClient.getService(API.class).getTodoList(UserBaseInfo.getInstance().getHomeId(), 1, 500, 0, "")
                .a(Schedulers.b())
                .b(Schedulers.b())
                .b(new h<ResponseBody>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtils.printLog("获取待办信息出错！");
                        if (httpResultListener != null) {
                            httpResultListener.onResult(false, null);
                        }
                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        try {
                            String jsonStr = responseBody.string().toString();
                            Gson gson = new Gson();
                            ResultResponse resultResponse = gson.fromJson(jsonStr, ResultResponse.class);

                            if (resultResponse.getStatusCode() == 200) {
                                String data = resultResponse.getData();
                                JSONObject jsonObject = new JSONObject(data);
                                int total = jsonObject.getInt("Total");
                                JSONArray jsonArray = jsonObject.getJSONArray("Content");

                                List<TodoInfo> todoInfoList = new ArrayList<>();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject obj = jsonArray.getJSONObject(i);
                                    TodoInfo info = new TodoInfo();
                                    info.appID = obj.getString("APPID");
                                    info.title = obj.getString("Title");
                                    info.Thirdpartykey = obj.getString("Thirdpartykey");
                                    info.id = obj.getString("Id");
                                    info.SendDatetime = obj.getString("SendDatetime");
                                    info.description = obj.getString("Description");
                                    String offlineDataUrl = obj.getString("offlineDataUrl");
                                    if (offlineDataUrl == null || offlineDataUrl.equals("null")) {
                                        info.offlineDataUrl = "";
                                    } else {
                                        info.offlineDataUrl = offlineDataUrl;
                                    }

                                    info.isModify = 0;
                                    int status = obj.getInt("Status");
                                    info.Status = status;
                                    info.ModifyDatetime = DateFormatUtils.normalizeDateTime(obj.getString("ModifyDatetime"));

                                    info.toString = obj.toString();
                                    todoInfoList.add(info);

                                }

                                //找出修改过的待办，保留修改内容
                                List<TodoInfo> infoList = TodoInfoTable.getInstance().queryModified();
                                // Modified rows are read before the clear so the merge can keep
                                // them.
                                List<TodoInfo> newInfoList = new ArrayList<>();
                                //清空数据表，重新写入新的
                                TodoInfoTable.getInstance().clearAll();
                                if (todoInfoList.size() > 0) {
                                    for (TodoInfo newInfo : todoInfoList) {
                                        if (infoList.size() > 0) {
                                            for (int j = 0; j < infoList.size(); j++) {
                                                TodoInfo modifyInfo = infoList.get(j);
                                                // Same matching rule as getTodoInfo: equal id and
                                                // equal ModifyDatetime keep the local row.
                                                if (modifyInfo.id.equals(newInfo.id)) {
                                                    boolean isSame = DateFormatUtils.isSameDateTime(modifyInfo.ModifyDatetime, newInfo.ModifyDatetime);
                                                    if (isSame) {
                                                        newInfoList.add(modifyInfo);
                                                    } else {
                                                        newInfoList.add(newInfo);
                                                    }
                                                    break;
                                                } else {
                                                    if (j == infoList.size() - 1) {
                                                        newInfoList.add(newInfo);
                                                    } else {

                                                    }
                                                }
                                            }
                                        } else {
                                            newInfoList.add(newInfo);
                                        }
                                    }
                                } else {

                                }

                                // Rows are written before the listener is told, and the raw data
                                // is logged after that.
                                TodoInfoTable.getInstance().insertList(newInfoList);
                                if (httpResultListener != null) {
                                    httpResultListener.onResult(true, null);
                                }
                                LogUtils.printLog(data);

                            } else if (httpResultListener != null) {
                                // A reply other than 200 reports false when a listener exists, and
                                // the table is left as it was.
                                httpResultListener.onResult(false, null);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (httpResultListener != null) {
                                httpResultListener.onResult(false, null);
                            }
                        }
                    }


                }));
    }

    /**
     * 刷新待办
    public void getRefreshTodoByUser(JsonObjectCallback httpResultListener) {
        if (executorService == null) {
            linkBlockQueue = new LinkedBlockingQueue<>();
            executorService = new ThreadPoolExecutor(THREAD_SIZE, THREAD_SIZE * 2,
                    KEEP_ALIVE_TIME, KEEP_ALIVE_TIME_UNIT, linkBlockQueue);
        }

        executorService.execute(() -> RetrofitClient.getService(API.class).getTodoList(0,999,true,"business")
                .a(AndroidSchedulers.mainThread())
                .b(Schedulers.b())
                .b(new h<ResponseBody>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtils.printLog("获取待办信息出错！");
                        if (httpResultListener != null) {
                            httpResultListener.onResult(false, null);
                        }
                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        try {
                            String jsonStr = responseBody.string().toString();
                            Gson gson = new Gson();
                            ResultResponse resultResponse = gson.fromJson(jsonStr, ResultResponse.class);
                            LogUtils.printLog(String.valueOf(resultResponse.getData()));

                            if (resultResponse.getStatusCode() == 200) {
                                String data = resultResponse.getData();
                                JSONObject jsonObject = new JSONObject(data);
                                int total = jsonObject.getInt("Total");
                                JSONArray jsonArray = jsonObject.getJSONArray("Content");

                                List<TodoByReceiveUser> todoInfoList = new ArrayList<>();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject obj = jsonArray.getJSONObject(i);
                                    TodoByReceiveUser info = new TodoByReceiveUser();
                                    info.Id = obj.getString("Id");
                                    info.BusinessType = obj.getString("BusinessType");
                                    info.DataKey = obj.getString("DataKey");
                                    info.BusinessStatus = obj.getString("BusinessStatus");
                                    info.ReceiveUserId = obj.getString("ReceiveUserId");
                                    info.ReceiveUserName = obj.getString("ReceiveUserName");
                                    info.SendTime = obj.getString("SendTime");
                                    info.IsCompleted = obj.getBoolean("IsCompleted");
                                    info.CompleteTime = DateFormatUtils.normalizeDateTime(obj.getString("CompleteTime"));
                                    //获取通知体
                                    info.Notification = obj.getJSONObject("Notification").toString();

                                    JSONObject obj_notification = obj.getJSONObject("Notification");
                                    JSONObject obj_messageContent = new JSONObject(obj_notification.getString("MessageContent"));
                                    String offlineDataUrl = obj_messageContent.getString("offlineDataUrl");
                                    if (offlineDataUrl == null || offlineDataUrl.equals("null")) {
                                        info.offlineDataUrl = "";
                                    } else {
                                        info.offlineDataUrl = offlineDataUrl;
                                        //根据ID查到该条待办；
                                        TodoByReceiveUser originTodo = TodoReceiveTableOperation.getInstance().queryById(info.Id);
                                        //如果离线包地址不为null，那么需要判断完成时间是否和上次下载时的一致；一致情况下保留下载版本；不一致就置为“”
                                        if (originTodo != null) {
                                            boolean isSameVersion = DateFormatUtils.isSameDateTime(originTodo.downloadDataVersion, info.CompleteTime);
                                            if (isSameVersion) {
                                                info.downloadDataVersion = info.CompleteTime;
                                            } else {
                                                info.downloadDataVersion = "";
                                            }
                                        } else {
                                            info.downloadDataVersion = "";
                                        }
                                    }

                                    info.toString = obj.toString();
                                    todoInfoList.add(info);

                                }

                                //找出修改过的待办，保留修改内容
                                List<TodoByReceiveUser> infoList = TodoReceiveTableOperation.getInstance().queryModified();
                                List<TodoByReceiveUser> newInfoList = new ArrayList<>();
                                //清空数据表，重新写入新的
                                TodoReceiveTableOperation.getInstance().deleteAll();
                                if (todoInfoList.size() > 0) {
                                    for (TodoByReceiveUser newInfo : todoInfoList) {
                                        if (infoList.size() > 0) {
                                            for (int j = 0; j < infoList.size(); j++) {
                                                TodoByReceiveUser modifyInfo = infoList.get(j);
                                                LogUtils.printLog("有修改，修改id:" + modifyInfo.Id);
                                                LogUtils.printLog("无修改，id" + newInfo.Id);
                                                if (modifyInfo.Id.equals(newInfo.Id)) {
                                                    LogUtils.printLog("服务器时间：" + newInfo.CompleteTime);
                                                    LogUtils.printLog("本地时间：" + modifyInfo.CompleteTime);
                                                    boolean isSame = DateFormatUtils.isSameDateTime(modifyInfo.CompleteTime, newInfo.CompleteTime);
                                                    if (isSame) {
                                                        LogUtils.printLog("保留修改的");
                                                        newInfoList.add(modifyInfo);
                                                    } else {
                                                        newInfoList.add(newInfo);
                                                    }
                                                    break;
                                                } else {
                                                    if (j == infoList.size() - 1) {
                                                        newInfoList.add(newInfo);
                                                    } else {

                                                    }
                                                }
                                            }
                                        } else {
                                            newInfoList.add(newInfo);
                                        }
                                    }
                                } else {

                                }
                                TodoReceiveTableOperation.getInstance().insertList(newInfoList);

                                if (httpResultListener != null) {
                                    httpResultListener.onResult(true, null);
                                }

                            } else if (httpResultListener != null) {
                                httpResultListener.onResult(false, null);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (httpResultListener != null) {
                                httpResultListener.onResult(false, null);
                            }
                        }
                    }


                }));
    }


    /*
     *判断离线更新
     */
    public void getOfflineDataUpdate(RequestCheckProject requestModel, @NonNull JsonObjectCallback infoCallback) {
        if (executorService == null) {
            linkBlockQueue = new LinkedBlockingQueue<>();
            executorService = new ThreadPoolExecutor(THREAD_SIZE, THREAD_SIZE * 2,
                    KEEP_ALIVE_TIME, KEEP_ALIVE_TIME_UNIT, linkBlockQueue);
        }
        executorService.execute(() -> {

            Gson gsonGet2Json = new Gson();
            // The request is serialized only for the log line; the call below sends requestModel
            // itself.
            String jsonStr2Get = gsonGet2Json.toJson(requestModel);
            LogUtils.printLog(jsonStr2Get);

            // Asks which apps have newer offline data for the project and records a state for each
            // app.
            RetrofitClient.getService(API.class).checkProjectData(requestModel)
                    .b(Schedulers.b())
                    .a(AndroidSchedulers.mainThread())
                    .b(new h<ResponseBody>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            LogUtils.printLog(e.toString());
                            // A failed call reports false with no data.
                            infoCallback.onResult(false, null);
                        }

                        @Override
                        public void onNext(ResponseBody responseBody) {
                            try {
                                String jsonStr = responseBody.string().toString();
                                Gson gson = new Gson();
                                ResultResponse resultResponse = gson.fromJson(jsonStr, ResultResponse.class);
                                if (resultResponse.getStatusCode() == 200) {
                                    String data = resultResponse.getData();
                                    // data is a JSON array of objects with AppID and update.
                                    // update true stores state 1 and false stores state 2 for that
                                    // app under requestModel.Projectid; for example, AppID X with
                                    // update true sets X to 1.
                                    JSONArray jsonArray = new JSONArray(data);
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                                        String appId = jsonObject.getString("AppID");
                                        boolean needUpdate = jsonObject.getBoolean("update");
                                        if (needUpdate) {
                                            ProjectDataTableOperation.getInstance().updateState(appId, 1, requestModel.Projectid);

                                        } else {
                                            ProjectDataTableOperation.getInstance().updateState(appId, 2, requestModel.Projectid);

                                        }
                                    }
                                    // Only a 200 reply calls back. Any other status ends here with
                                    // no listener call, so callers waiting on it are not told.
                                    infoCallback.onResult(true, null);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                infoCallback.onResult(false, null);
                            }
                        }
                    });
        });
    }

    /**
     * 下载待办的离线数据
     */
    public void downloadTodo() {

        if (executorService == null) {
            linkBlockQueue = new LinkedBlockingQueue<>();
            executorService = new ThreadPoolExecutor(THREAD_SIZE, THREAD_SIZE * 2,
                    KEEP_ALIVE_TIME, KEEP_ALIVE_TIME_UNIT, linkBlockQueue);
        }
        executorService.execute(() -> {
            LogUtils.printLog("下载待办数据");
            List<DownLoadFileModel<TodoInfo>> downloadList = new ArrayList<>();
            // Rows waiting for their offline data, as selected by queryPendingDownload.
            List<TodoInfo> TodoInfoList = TodoInfoTable.getInstance().queryPendingDownload();
            int size = TodoInfoList.size();
            for (int i = 0; i < size; i++) {
                TodoInfo packageInfo = TodoInfoList.get(i);

                DownLoadFileModel<TodoInfo> downLoadFileModel = new DownLoadFileModel<>();
                downLoadFileModel.fileName = packageInfo.id + ".zip";
                downLoadFileModel.fileUrl = packageInfo.offlineDataUrl;
                Uri url = Uri.parse(packageInfo.offlineDataUrl);
                String appid = url.getQueryParameter("appid");
                if (appid == null) {
                    appid = packageInfo.appID;
                }

                downLoadFileModel.writeToPath = FileUtils.getPackageDir() + appid + "/TodoData/";
                if (!isInsideDirectory(FileUtils.getPackageDir(), downLoadFileModel.writeToPath)) {
                    LogUtils.printLog("下载待办数据 路径无效: " + packageInfo.id);
                    continue;
                }
                downLoadFileModel.data = packageInfo;
                downloadList.add(downLoadFileModel);
            }

            if (downloadList.size() > 0) {
                //如果文件夹下数据存在，就删除
                int length = downloadList.size();
                for (int i = 0; i < length; i++) {
                    FileUtils.deleteDirectory(downloadList.get(i).writeToPath);
                }

                //循环进行下载
                for (int i = 0; i < downloadList.size(); i++) {

                    DownLoadFileModel<TodoInfo> model = downloadList.get(i);
                    String fileName = model.fileName;
                    File file = new File(model.writeToPath + fileName);
                    boolean lin = FileUtils.prepareFile(file);
                    if (!lin) continue;

                    String authorization = "Bearer " + UserBaseInfo.getInstance().getToken();
                    String downloadUrl = model.fileUrl;
                    // Only the task tag carries the time suffix; the request itself still goes to
                    // the plain downloadUrl. That is why the callbacks below clean up with
                    // progress.tag.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy:MM:ddHH:mm:ssSSS");
                    //任务标识后追加时间，使每次下载的标识不同
                    GetRequest request = (GetRequest) OkGo.get(downloadUrl).headers("Authorization", authorization);
                    DownloadTask task = OkDownload.request(downloadUrl + DateFormatUtils2.formatDate(new Date(), dateFormat), request);

                    task.extra1((TodoInfo) model.data);

                    task.fileName(fileName)
                            .folder(file.getParent())
                            .priority(2)
                            .save()
                            .register(new DownloadListener(downloadUrl.toString()) {
                                @Override
                                public void onStart(Progress progress) {
                                    LogUtils.printLog("启动下载");
                                }

                                @Override
                                public void onProgress(Progress progress) {

                                }

                                @Override
                                public void onError(Progress progress) {
                                    Throwable throwable = progress.exception;
                                    if (throwable != null) {
                                        com.tencent.bugly.crashreport.a.a(throwable);
                                        LogUtils.printLog("下载待办数据 失败: " + progress.fileName + "文件大小：" + progress.totalSize
                                                + ",throwable:" + throwable.getMessage());
                                    }

                                    // The failure goes to the log file even without a throwable,
                                    // with "null" in place of the message.
                                    BaseRequestDataThreadPool.getInstance()
                                            .writeLog("下载待办数据 失败: " + progress.fileName + "文件大小：" + progress.totalSize
                                                    + ",throwable:" + (throwable == null ? null : throwable.getMessage()));

                                    // file is the target path built above, the same place
                                    // OkDownload was writing to, so the partial download is
                                    // removed.
                                    file.delete();
                                    // Cleanup uses progress.tag, the suffixed tag, because
                                    // downloadUrl alone does not name this task.
                                    OkDownload.getInstance().removeTask(progress.tag);
                                    DownloadManager.getInstance().delete(progress.tag);
                                }

                                @Override
                                public synchronized void onFinish(File file1, Progress progress) {

                                    LogUtils.printTaggedLog("SuccessFile", fileName);

                                    if (file1.getName().contains(".zip")) {
                                        boolean unZipSuccess = false;
                                        try {
                                            String parentPath = file1.getPath();
                                            unZipSuccess = ZipUtils.unzip(parentPath, file1.getParent());
                                        } catch (IOException e) {
                                            com.tencent.bugly.crashreport.a.a(e);
                                            e.printStackTrace();
                                        }
                                        if (unZipSuccess) {

                                            BaseRequestDataThreadPool.getInstance()
                                                    .writeLog("下载待办数据成功: " + progress.fileName);

                                            FileUtils.deleteFile(file1);
                                            TodoInfo info = (TodoInfo) progress.extra1;
                                            // Saves ModifyDatetime as the downloaded version;
                                            // getTodoInfo compares against this value on its next
                                            // refresh to decide whether to keep the version.
                                            TodoInfoTable.getInstance().updateDownloadVersion(info.id, info.ModifyDatetime);

                                        } else {
                                            LogUtils.printLog("file 解压失败 " + fileName);

                                            BaseRequestDataThreadPool.getInstance()
                                                    .writeLog("待办数据解压失败: " + progress.fileName);

                                            // A failed extraction deletes the archive, and the
                                            // downloaded version stays as it was.
                                            file1.delete();
                                        }
                                    }

                                    // The task and its record are removed after every finish.
                                    OkDownload.getInstance().removeTask(progress.tag);
                                    DownloadManager.getInstance().delete(progress.tag);
                                }

                                @Override
                                public void onRemove(Progress progress) {

                                }
                            });

                    // The task is handed straight to OkDownload's own thread pool rather than this
                    // class's executor.
                    OkDownload.getInstance().getThreadPool().execute(task);
                }
            }
        });
    }

    private static boolean isInsideDirectory(String baseDir, String path) {
        try {
            // The endsWith test keeps a base that already ends in a separator, such as the root,
            // from getting a second one.
            String base = new File(baseDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 写日志接口
     */
    public void reportLog(String code, String level, String appId, String message) {
        // Sends one log entry to the log service and only logs the outcome; there is no callback.
        if (executorService == null) {
            linkBlockQueue = new LinkedBlockingQueue<>();
            executorService = new ThreadPoolExecutor(THREAD_SIZE, THREAD_SIZE * 2,
                    KEEP_ALIVE_TIME, KEEP_ALIVE_TIME_UNIT, linkBlockQueue);
        }
        executorService.execute(() -> {
            // The entry carries the code, the literal "YZJ", the level, appId and the message,
            // wrapped in a one-element list.
            LogRequestParams params = new LogRequestParams(code, "YZJ", level, appId, message);
            ArrayList<LogRequestParams> list = new ArrayList<>();
            list.add(params);

            // Goes through RetrofitClient.getLogService rather than getService.
            RetrofitClient.getLogService(API.class).reportLog(list)
                    .a(AndroidSchedulers.mainThread())
                    .b(Schedulers.b())
                    .b(new h<ResponseBody>() {

                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            // A failed report is only printed, so reporting never affects the
                            // caller.
                            LogUtils.printLog("上报日志服务接口报错！");
                        }

                        @Override
                        public void onNext(ResponseBody responseBody) {
                            try {
                                String jsonStr = responseBody.string().toString();
                                Gson gson = new Gson();
                                ResultResponse resultResponse = gson.fromJson(jsonStr, ResultResponse.class);
                                int code = resultResponse.getStatusCode();
                                // Only a 200 reply is logged; other codes pass silently.
                                if (code == 200) {
                                    LogUtils.printLog("日志上报成功");

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
        });
    }

    /**
     * 获取离线包版本号
     */
    public void getOfflinePackageVersion(String AppId) {
        // Runs on the calling thread, so the stored version is up to date when this returns.
        RetrofitClient.getService(API.class).getPackageVersion(AppId)
                .b(new h<ResponseBody>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // An error is only logged, and the stored version stays.
                        LogUtils.printLog(e.getMessage());

                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        try {
                            String jsonStr = responseBody.string().toString();
                            Gson gson = new Gson();
                            ResultResponse resultResponse = gson.fromJson(jsonStr, ResultResponse.class);
                            int code = resultResponse.getStatusCode();
                            // On 200, data is the latest version text for AppId. When it differs
                            // from the menu row's PackageVersion, the row gets the new version and
                            // isPackageUpdate 0 and is saved; equal text leaves the row alone.
                            if (code == 200) {
                                String data = resultResponse.getData();
                                // A null row or a null PackageVersion throws NullPointerException
                                // into the catch, so nothing is updated.
                                AppMenuInfo info = AppMenuInfoTableOperation.getInstance().getDownloadPackage(AppId);
                                String oldData = info.PackageVersion;
                                if (!oldData.equals(data)) {
                                    info.PackageVersion = data;
                                    info.isPackageUpdate = 0;
                                    //更新AppMenuInfo表中的字段
                                    AppMenuInfoTableOperation.getInstance().updatePackageStatus(info);

                                }

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }


                });
    }

    public interface OnTodoReturnListener {

        void onReturn(boolean result);
    }


    /**
     * Receives the project choices for one company from getProjectFormSQL, which calls it only
     * when the list is non-empty.
     */
    public interface OnProjectInfoForSQL {
        void onResult(List<PopProject> popProjects);

    }

    /**
     * Receives the nested company list and the flat company-project pairs that
     * getCompanyProjectFormSQL builds together.
     */
    public interface OnCompanyInfoFormSQL {
        void onResult(List<Company> companyList, List<PopProject> popProjectList);

    }


}
