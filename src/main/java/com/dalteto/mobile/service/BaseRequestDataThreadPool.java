/*
 * Runs the app's server calls, local cache wipes and to-do synchronisation as tasks on one static
 * ThreadPoolExecutor, so callers just call a method and never start threads themselves. Every
 * public method first builds the pool if the static executorService is still null, then queues a
 * task. A network task gets an API proxy from ApiServiceFactory, maps the body onto ResultResponse
 * with Gson and branches on its status code. Results go back through ResultCallback (a success
 * flag plus a JSONObject carrying data under the "Result" key), OnTodoReturnListener or the SQL
 * listener interfaces, while lasting state is written to the UserBaseInfo singleton and the DAO
 * classes. HTTP auth failures go through onResponseError, which sends a local "return_login"
 * broadcast, and logging in as a different account wipes cached data before the new credentials
 * are stored.
 */
package com.dalteto.mobile.service;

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
import com.dalteto.mobile.base.BaseApplication;
import com.dalteto.mobile.base.UserBaseInfo;
import com.dalteto.mobile.callback.OfflinePackageListener;
import com.dalteto.mobile.callback.ResultCallback;
import com.dalteto.mobile.dao.AppMenuManager;
import com.dalteto.mobile.dao.CompanyProjectCache;
import com.dalteto.mobile.dao.CompanyProjectCache.CompanyProjectItem;
import com.dalteto.mobile.dao.DownloadedAppManager;
import com.dalteto.mobile.dao.OfflineAppDataDao;
import com.dalteto.mobile.dao.OfflinePackageDao;
import com.dalteto.mobile.dao.OfflinePackageGroupDao;
import com.dalteto.mobile.dao.SqliteCleaner;
import com.dalteto.mobile.dao.TodoByReceiveUserDao;
import com.dalteto.mobile.dao.TodoDao;
import com.dalteto.mobile.dao.UploadTaskDao;
import com.dalteto.mobile.entity.AppMenuInfo;
import com.dalteto.mobile.entity.Company;
import com.dalteto.mobile.entity.DownLoadFileModel;
import com.dalteto.mobile.entity.LogRequestParams;
import com.dalteto.mobile.entity.NoticeInfoModel;
import com.dalteto.mobile.entity.OfflinePackageGroupInfo;
import com.dalteto.mobile.entity.OfflinePackageInfo;
import com.dalteto.mobile.entity.PopProject;
import com.dalteto.mobile.entity.Project;
import com.dalteto.mobile.entity.RequestCheckProject;
import com.dalteto.mobile.entity.RequestLoginModel;
import com.dalteto.mobile.entity.ResultResponse;
import com.dalteto.mobile.entity.SSOLinkParam;
import com.dalteto.mobile.entity.TodoByReceiveUser;
import com.dalteto.mobile.entity.TodoInfo;
import com.dalteto.mobile.entity.UploadTaskInfo;
import com.dalteto.mobile.http.API;
import com.dalteto.mobile.http.ApiServiceFactory;
import com.dalteto.mobile.util.Base64Util;
import com.dalteto.mobile.util.DateUtils;
import com.dalteto.mobile.util.FileUtils;
import com.dalteto.mobile.util.LogUtils;
import com.dalteto.mobile.util.TimeUtils;
import com.dalteto.mobile.util.ZipUtils;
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
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.adapter.rxjava.HttpException;

import rx.android.schedulers.AndroidSchedulers;
import rx.Subscriber;
import rx.schedulers.Schedulers;

/**
 * 方法不用单独开线程，这里已统一开启线程，方法只需要执行就可以了
 */

public class BaseRequestDataThreadPool {

    /**
     * Created on first use by getInstance. The constructor is public, so other instances can
     * exist, but all of them share the static executor below, so every task lands in the same
     * pool.
     */
    private static BaseRequestDataThreadPool instance;
    private static final Object EVENT_LOG_LOCK = new Object();
    /**
     * Static and shared by every instance. It stays null until the constructor or the first public
     * method creates it, which is why each method repeats the null check before it submits.
     */
    private static ExecutorService executorService;
    // 核心线程
    private static final int THREAD_SIZE = 5;
    /**
     * Used with the minutes unit below, so a thread above the core count ends after 30 idle
     * minutes. The queue is an unbounded LinkedBlockingQueue, and ThreadPoolExecutor only adds
     * threads beyond the core size when the queue refuses a task. So once five tasks are running,
     * further tasks wait in the queue instead of growing the pool toward the maximum of 10.
     */
    private static final int KEEP_ALIVE_TIME = 30;
    /**
     * An instance field that only matters at pool creation. Changing it on one instance has no
     * effect once the static pool exists.
     */
    private TimeUnit KEEP_ALIVE_TIME_UNIT = TimeUnit.MINUTES;
    // 提交的任务会被缓存到此
    private BlockingQueue<Runnable> linkBlockQueue;
    /**
     * Key under which every ResultCallback payload in this class stores its message or data.
     * Callers read the same key back from the JSONObject they receive.
     */
    public static final String RESULT = "Result";

    /**
     * Builds the pool only when no earlier instance or method has already done so. linkBlockQueue
     * is set only on the instance that created the pool, so on other instances that field can stay
     * null.
     */
    public BaseRequestDataThreadPool() {
        if(executorService == null) {
            linkBlockQueue = new LinkedBlockingQueue<>();
            executorService = new ThreadPoolExecutor(THREAD_SIZE, 10, KEEP_ALIVE_TIME,
                    KEEP_ALIVE_TIME_UNIT, linkBlockQueue);
        }
    }

    /**
     * 单例
     */
    public static BaseRequestDataThreadPool getInstance() {
        // Reads and writes instance without a lock. Callers on several threads at start-up can
        // each see null, but any extra instance still reuses the one static pool.
        if(instance == null) {
            instance = new BaseRequestDataThreadPool();
        }
        return instance;
    }

    /**
     * 获取连接
     */
    public void createSSOLinkFunc(String param1, String param2,ResultCallback requestResultListener) {
        if(executorService == null) {
            linkBlockQueue = new LinkedBlockingQueue<>();
            executorService = new ThreadPoolExecutor(THREAD_SIZE, 10, KEEP_ALIVE_TIME,
                    KEEP_ALIVE_TIME_UNIT, linkBlockQueue);
        }
        // The lambda only starts the request. The outcome reaches requestResultListener through
        // the onError and onNext callbacks below and never as a return value of this method.
        executorService.submit(() -> {
            // Both arguments go into SSOLinkParam unchanged, and this method does no checking on
            // them.
            SSOLinkParam ssoLinkParam = new SSOLinkParam(param1,param2);
            ApiServiceFactory.create(API.class).createSSOLink(ssoLinkParam).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<ResponseBody>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            // On a failed request the listener gets false with the throwable's
                            // message under RESULT, so callers show or log that text directly.
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put(RESULT, String.valueOf(e.getMessage()));
                            } catch (JSONException ex) {
                                ex.printStackTrace();
                            }
                            requestResultListener.onResult(false,jsonObject);
                        }

                        @Override
                        public void onNext(ResponseBody abs) {
                            try {
                                Gson gson = new Gson();
                                // The body is read once as a string and mapped onto
                                // ResultResponse. A read or mapping failure falls to the catch,
                                // which reports false with a null object, so callers must handle a
                                // null JSONObject.
                                ResultResponse response = gson.fromJson(abs.string().toString(), ResultResponse.class);
                                JSONObject jsonObject = new JSONObject();
                                // Only status 200 counts as success. In that case the data string
                                // is stored as-is under RESULT, without JSON parsing. Any other
                                // status sends the server's description back with false.
                                if (response.getStatusCode() == 200) {
                                    jsonObject.put(RESULT, response.getData());
                                    requestResultListener.onResult(true, jsonObject);
                                } else {
                                    jsonObject.put(RESULT, response.getStatusDesc());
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
     * 登出
     */
    public void logoutFunc(ResultCallback requestResultListener) {
        if(executorService == null) {
            linkBlockQueue = new LinkedBlockingQueue<>();
            executorService = new ThreadPoolExecutor(THREAD_SIZE, 10, KEEP_ALIVE_TIME,
                    KEEP_ALIVE_TIME_UNIT, linkBlockQueue);
        }
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                // Logout reports success as soon as onNext fires. The body is never read or
                // checked for a status code, so any delivered response yields true with a null
                // object.
                ApiServiceFactory.create(API.class).logout().subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<ResponseBody>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                // A failed logout still reaches the listener with false. Whatever
                                // local sign-out the caller does has to decide for itself whether
                                // to go ahead anyway.
                                JSONObject jsonObject = new JSONObject();
                                try {
                                    jsonObject.put(RESULT, String.valueOf(e.getMessage()));
                                } catch (JSONException ex) {
                                    ex.printStackTrace();
                                }
                                requestResultListener.onResult(false,jsonObject);
                            }

                            @Override
                            public void onNext(ResponseBody abs) {
                                requestResultListener.onResult(true,null);
                            }
                        });
            }
        });
    }

    /**
     * 登录
     */
    public void loginFunc(RequestLoginModel requestLoginModel,ResultCallback requestResultListener) {
        if(executorService == null) {
            linkBlockQueue = new LinkedBlockingQueue<>();
            executorService = new ThreadPoolExecutor(THREAD_SIZE, 10, KEEP_ALIVE_TIME,
                    KEEP_ALIVE_TIME_UNIT, linkBlockQueue);
        }
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                // requestLoginModel is sent unchanged. Its login name, system code and enterprise
                // code are read again below when the result is saved.
                ApiServiceFactory.create(API.class).login(requestLoginModel).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<ResponseBody>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                // A failed login is written to the local log and also passed to
                                // reportLog, which queues its own upload task on this same pool.
                                // The listener is notified right after that task is queued,
                                // without waiting for it.
                                LogUtils.log(e.toString());
                                JSONObject jsonObject = new JSONObject();
                                try {
                                    jsonObject.put(RESULT, String.valueOf(e.getMessage()));
                                } catch (JSONException ex) {
                                    ex.printStackTrace();
                                }
                                reportLog("A_Android_001","Error","",e.getMessage());
                                requestResultListener.onResult(false,jsonObject);
                            }

                            @Override
                            public void onNext(ResponseBody abs) {
                                try {
                                    Gson gson = new Gson();
                                    // The body is read into a local string only once, because it
                                    // is logged, parsed and handed back to the caller whole.
                                    String string = abs.string();
                                    LogUtils.log(string);

                                    ResultResponse response = gson.fromJson(string, ResultResponse.class);
                                    // The data field is parsed as a JSON object only for status
                                    // 200. A non-200 login returns the status description with
                                    // false instead.
                                    if (response.getStatusCode() == 200) {
                                        //登录成功

                                        JSONObject data = new JSONObject(response.getData());

                                        // All five keys are read with getString, which throws
                                        // JSONException when a key is missing. That jumps to the
                                        // outer catch, so the caller gets false with null even
                                        // though the server answered 200.
                                        String token = data.getString("Token");
                                        String expiry = data.getString("TokenExpiryDate");
                                        String name = data.getString("UserDisplayName");
                                        String base64 = data.getString("Base64Data");
                                        String tokenRefresh = data.getString("refreshToken");

                                        // Same-account test: the login name and the system code
                                        // must both equal the values held in UserBaseInfo, and a
                                        // change in either one counts as a different account.
                                        // getLoginName must not return null here, because equals
                                        // is called on it.
                                        String loginName = requestLoginModel.getLoginName();
                                        if(loginName.equals(UserBaseInfo.getInstance().getUserName()) && requestLoginModel.getSystemCode()
                                                .equals(UserBaseInfo.getInstance().getSystemCode())) {
                                            //同一账号
                                            UserBaseInfo.getInstance().savaLoginResultInfo(loginName,name,expiry,token,
                                                    tokenRefresh,base64,requestLoginModel.getEnterpriseCode(),requestLoginModel.getSystemCode());

                                            // On the same-account path the credentials were saved
                                            // synchronously just above, so the listener already
                                            // sees the new token when it runs. No cache is cleared
                                            // on this path.
                                            JSONObject jsonObject = new JSONObject();
                                            jsonObject.put(RESULT, string);
                                            requestResultListener.onResult(true, jsonObject);

                                        } else {
                                            //不同账号
                                            //删除webview历史存储
                                            String path = "/data/data/" + BaseApplication.getInstance().getContext().getPackageName()+"/app_webview";
                                            // The path is built by hand from the package name
                                            // under /data/data, which is the app's private data
                                            // folder on a standard install. The webview folder is
                                            // removed whether it turns out to be a directory or a
                                            // plain file.
                                            File file = new File(path);
                                            if(file.exists()) {
                                                if(file.isDirectory()) {
                                                    FileUtils.deleteDirectory(file);
                                                } else {
                                                    FileUtils.deleteFile(file);
                                                }
                                            }
                                            // User data is cleared and clearCacheDataFunc2 runs
                                            // before the new credentials are saved. Saving only
                                            // inside that callback ensures that neither clearing
                                            // step can run after the save.
                                            String baseUrl = UserBaseInfo.getInstance().getBaseUrl();
                                            UserBaseInfo.getInstance().clearUserData();
                                            UserBaseInfo.getInstance().setBaseUrl(baseUrl);//the server address is not user data
                                            // clearCacheDataFunc2 queues another task on the
                                            // shared pool. The login result is therefore delivered
                                            // later, from that task's thread, after onNext has
                                            // already returned.
                                            BaseRequestDataThreadPool.getInstance().clearCacheDataFunc2(true, new ResultCallback() {
                                                @Override
                                                public void onResult(boolean result, JSONObject object) {
                                                    UserBaseInfo.getInstance().savaLoginResultInfo(loginName,name,expiry,token,
                                                            tokenRefresh,base64,requestLoginModel.getEnterpriseCode(),requestLoginModel.getSystemCode());

                                                    try {
                                                        JSONObject jsonObject = new JSONObject();
                                                        // Like the same-account path, this path returns
                                                        // the full raw login response text under RESULT, so
                                                        // callers can read the server fields themselves.
                                                        jsonObject.put(RESULT, string);
                                                        requestResultListener.onResult(true, jsonObject);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                        requestResultListener.onResult(false, null);
                                                    }
                                                }
                                            });
                                        }
                                    } else {
                                        // The server's status description is passed through for
                                        // any non-200 login, for example wrong credentials
                                        // reported inside a normal response body.
                                        JSONObject jsonObject = new JSONObject();
                                        jsonObject.put(RESULT,response.getStatusDesc());
                                        requestResultListener.onResult(false, jsonObject);
                                    }
                                } catch (Exception e) {
                                    // Any exception while handling a delivered body is collapsed
                                    // into false with null, including JSON errors and failures
                                    // while deleting the webview folder.
                                    e.printStackTrace();
                                    requestResultListener.onResult(false, null);
                                }
                            }
                        });
            }
        });
    }

    /**
     * 刷新Token
     */
    public void refreshTokenFunc(ResultCallback resultCallback) {
        if(executorService == null) {
            linkBlockQueue = new LinkedBlockingQueue<>();
            executorService = new ThreadPoolExecutor(THREAD_SIZE, 10, KEEP_ALIVE_TIME,
                    KEEP_ALIVE_TIME_UNIT, linkBlockQueue);
        }
        executorService.submit(() -> {
            // Sends the refresh token currently held in UserBaseInfo. On success only the access
            // token and its expiry are replaced, and the refresh token itself is kept.
            ApiServiceFactory.create(API.class).refreshToken(UserBaseInfo.getInstance().getTokenRefresh())
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<ResponseBody>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            // A transport failure reports false with the throwable's message. This
                            // differs from a rejected refresh, which reports false with a null
                            // object.
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put(RESULT, String.valueOf(e.getMessage()));
                            } catch (JSONException ex) {
                                ex.printStackTrace();
                            }
                            resultCallback.onResult(false,jsonObject);
                        }

                        @Override
                        public void onNext(ResponseBody abs) {
                            try {
                                Gson gson = new Gson();
                                ResultResponse response = gson.fromJson(abs.string().toString(), ResultResponse.class);
                                if (response.getStatusCode() == 200) {
                                    JSONObject data = new JSONObject(response.getData());
                                    // Token and TokenExpiryDate must both be present. If either is
                                    // missing, getString throws, nothing is saved, and false is
                                    // reported from the catch.
                                    String token = data.getString("Token");
                                    String expiry = data.getString("TokenExpiryDate");
                                    UserBaseInfo.getInstance().saveTokenExpiryDate(expiry);
                                    UserBaseInfo.getInstance().saveToken(token);
                                    resultCallback.onResult(true, null);

                                } else {
                                    // A non-200 refresh gives false with null, without the status
                                    // description that most other methods here pass back.
                                    resultCallback.onResult(false, null);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                resultCallback.onResult(false, null);
                            }
                        }
                    });
        });
    }

    /**
     * 获取APP菜单
     */
    public void getApplicationMenu(String systemCode, String enterpriseCode, ResultCallback resultCallback) {
        if(executorService == null) {
            linkBlockQueue = new LinkedBlockingQueue<>();
            executorService = new ThreadPoolExecutor(THREAD_SIZE, 10, KEEP_ALIVE_TIME,
                    KEEP_ALIVE_TIME_UNIT, linkBlockQueue);
        }
        executorService.submit(() -> {
            // The system and enterprise codes are passed to getMenuList unchanged, and the menu
            // list itself is the only thing returned. Nothing from this response is cached in this
            // class.
            ApiServiceFactory.create(API.class).getMenuList(systemCode,enterpriseCode).subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.newThread())
                    .subscribe(new Subscriber<ResponseBody>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            // onResponseError parses HTTP error bodies and may send the
                            // return_login broadcast. It returns an empty string for non-HTTP
                            // failures or when no matching error code is found, so RESULT can hold
                            // "".
                            String message = onResponseError(e);
                            JSONObject jsonObject = null;
                            try {
                                jsonObject = new JSONObject();
                                jsonObject.put(RESULT, message);
                            } catch (JSONException ex) {
                                ex.printStackTrace();
                            }
                            // Only this error path checks for a null callback, and onNext calls
                            // resultCallback directly. So callers must still pass a non-null
                            // callback.
                            if(resultCallback != null){
                                resultCallback.onResult(false,jsonObject);
                            }

                        }

                        @Override
                        public void onNext(ResponseBody abs) {
                            try {
                                Gson gson = new Gson();
                                ResultResponse response = gson.fromJson(abs.string(), ResultResponse.class);
                                if (response.getStatusCode() == 200) {
                                    JSONObject jsonObject = new JSONObject();
                                    // On 200 the data string is parsed as a JSON array and stored
                                    // as an array under RESULT. Data that is not an array throws
                                    // and is reported as false with null.
                                    jsonObject.put(RESULT, new JSONArray(response.getData()));
                                    resultCallback.onResult(true,jsonObject);
                                } else {
                                    JSONObject jsonObject = new JSONObject();
                                    jsonObject.put(RESULT, response.getStatusDesc());
                                    resultCallback.onResult(false, jsonObject);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                resultCallback.onResult(false, null);
                            }
                        }
                    });
        });
    }

    /**
     * 获取用户信息
     */
    public void getUserInfo(String id, String systemCode, ResultCallback resultCallback) {
        if(executorService == null) {
            linkBlockQueue = new LinkedBlockingQueue<>();
            executorService = new ThreadPoolExecutor(THREAD_SIZE, 10, KEEP_ALIVE_TIME,
                    KEEP_ALIVE_TIME_UNIT, linkBlockQueue);
        }
        executorService.submit(() -> {
            // Fetches one user record for the given id and system code and saves its fields into
            // UserBaseInfo instead of returning them.
            ApiServiceFactory.create(API.class).getUserInfo(id,systemCode).subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.newThread())
                    .subscribe(new Subscriber<ResponseBody>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            String message = onResponseError(e);
                            JSONObject jsonObject = null;
                            try {
                                jsonObject = new JSONObject();
                                jsonObject.put(RESULT, message);
                            } catch (JSONException ex) {
                                ex.printStackTrace();
                            }
                            if(resultCallback != null){
                                resultCallback.onResult(false,jsonObject);
                            }
                        }

                        @Override
                        public void onNext(ResponseBody abs) {
                            try {
                                Gson gson = new Gson();
                                ResultResponse response = gson.fromJson(abs.string(), ResultResponse.class);
                                if (response.getStatusCode() == 200) {
                                    String data = response.getData();
                                    // The data must be an object with name and id keys. The whole
                                    // raw data string is also stored: its bytes, in the platform's
                                    // default charset, go through Base64Util.encode and then to
                                    // save64DataBase.
                                    JSONObject jsonObject = new JSONObject(data);
                                    UserBaseInfo.getInstance().saveDisplayName(jsonObject.getString("name"));
                                    UserBaseInfo.getInstance().save64DataBase(Base64Util.encode(data.getBytes()));
                                    UserBaseInfo.getInstance().saveUserId(jsonObject.getString("id"));
                                    // Success carries a null object. Callers read the display name
                                    // and user id back from UserBaseInfo after true arrives.
                                    resultCallback.onResult(true, null);
                                } else {
                                    JSONObject jsonObject = new JSONObject();
                                    jsonObject.put(RESULT, response.getStatusDesc());
                                    resultCallback.onResult(false, jsonObject);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                resultCallback.onResult(false, null);
                            }
                        }
                    });
        });
    }

    /**
     * 清除本地数据
     */
    public void clearCacheDataFunc(boolean isClearSqlite, final ResultCallback resultCallback) {

        if(executorService == null) {
            linkBlockQueue = new LinkedBlockingQueue<>();
            executorService = new ThreadPoolExecutor(THREAD_SIZE, 10, KEEP_ALIVE_TIME,
                    KEEP_ALIVE_TIME_UNIT, linkBlockQueue);
        }
        executorService.submit(() -> {
            // isClearSqlite decides the whole wipe. When it is false nothing is cleared, and the
            // callback still reports true.
            if(isClearSqlite) {

                // Download tasks are cleared first; the true argument asks OkDownload to delete
                // their downloaded files as well. Then OkGo's download records, the app's DAOs and
                // caches are emptied, before any database file is deleted from disk.
                OkDownload.getInstance().removeAll(true);
                DownloadManager.getInstance().clear();
                DownloadedAppManager.clearAll();
                SqliteCleaner.clean();
                OfflinePackageGroupDao.clearAll();
                OfflinePackageDao.clearAll();
                UploadTaskDao.getInstance().clearAll();
                OfflineAppDataDao.getInstance().clearAll();
                CompanyProjectCache.clearAll();
                TodoDao.getInstance().clearAll();
                TodoByReceiveUserDao.getInstance().clearAll();

                //删除数据库
                File folder = BaseApplication.getInstance().getDatabasePath("pjcd.ydzj_database").getParentFile();
                // The folder is the parent of the app's database path, which is its databases
                // directory. getDatabasePath returns a path even when that named database does not
                // exist yet, so the listing works on a fresh install.
                List<File> list = FileUtils.listFiles(folder);
                for(File sqliteFile: list) {
                    String name = sqliteFile.getName();
                    // Files whose names contain okgo, jpush or ZHDCRC_Database are kept, and every
                    // other file in the folder is deleted, including journal or wal side files.
                    // contains is a substring test, so the ZHDCRC_Database_Live check is already
                    // covered: ZHDCRC_Database_Live.db contains ZHDCRC_Database and is kept.
                    if(!name.contains("okgo") && !name.contains("jpush") && !name.contains("ZHDCRC_Database")
                            && !name.contains("ZHDCRC_Database_Live")) {
                        sqliteFile.delete();
                    }
                }
                // The upload log text file under the app directory is removed only together with
                // the database wipe, never when isClearSqlite is false.
                FileUtils.deleteFile(FileUtils.getRootPath() + "log/upload_log_text.txt");
            }
            // Always reports true with null. Individual delete results, such as a false from
            // File.delete, are not checked or reported.
            resultCallback.onResult(true, null);
        });
    }

    /**
     * 清除本地数据
     */
    public void clearCacheDataFunc2(boolean isClearSqlite, final ResultCallback resultCallback) {
        if(executorService == null) {
            linkBlockQueue = new LinkedBlockingQueue<>();
            executorService = new ThreadPoolExecutor(THREAD_SIZE, 10, KEEP_ALIVE_TIME,
                    KEEP_ALIVE_TIME_UNIT, linkBlockQueue);
        }
        executorService.submit(new Runnable() {
            @Override
            public void run() {

                // A narrower wipe than clearCacheDataFunc. OkDownload tasks, offline package
                // tables, to-do tables and the company cache are left alone, while AppMenuManager,
                // which the other method does not touch, is cleared here.
                if(isClearSqlite) {
                    DownloadedAppManager.clearAll();
                    SqliteCleaner.clean();
                    UploadTaskDao.getInstance().clearAll();
                    AppMenuManager.getInstance().clearAll();

                    //删除数据库
                    File folder = BaseApplication.getInstance().getDatabasePath("pjcd.ydzj_database").getParentFile();
                    List<File> list = FileUtils.listFiles(folder);
                    for(File sqliteFile: list) {
                        String name = sqliteFile.getName();
                        // Keeps names containing okgo, jpush, pjcd or ZHDCRC_Database_Live.
                        // Compared with clearCacheDataFunc, pjcd.ydzj_database now survives, but a
                        // file named plainly ZHDCRC_Database.db is deleted, because it does not
                        // contain the _Live name.
                        if(!name.contains("okgo") && !name.contains("jpush") && !name.contains("pjcd")
                                && !name.contains("ZHDCRC_Database_Live")) {
                            sqliteFile.delete();
                        }
                    }
                }
                try {
                    // This is the callback loginFunc waits on before it saves the new account's
                    // credentials, so it must be invoked on every path through this task.
                    resultCallback.onResult(true, null);
                } catch (Exception e) {
                    e.printStackTrace();
                    resultCallback.onResult(true, null);
                }
            }
        });
    }

    /**
     * 缓存大小计算
     */
    public void getCacheFileSizeFunc(ResultCallback resultCallback) {
        if(executorService == null) {
            linkBlockQueue = new LinkedBlockingQueue<>();
            executorService = new ThreadPoolExecutor(THREAD_SIZE, 10, KEEP_ALIVE_TIME,
                    KEEP_ALIVE_TIME_UNIT, linkBlockQueue);
        }
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                // fileSize stays empty unless formatting succeeds. An empty value later selects
                // the failure branch.
                String fileSize = "";
                JSONObject jsonObject = new JSONObject();
                // Sums the byte counts FileUtils.getSize reports for the data directory and the
                // cache directory. The sum is what gets formatted.
                long total = FileUtils.getSize(FileUtils.getRootPath()) + FileUtils.getSize(FileUtils.getCacheDir());
                // A negative total leaves fileSize empty. The failure branch below is taken
                // whenever total is negative or formatFileSize returns an empty string, and a zero
                // total is still formatted.
                if(total >= 0) {
                    fileSize = FileUtils.formatFileSize(total);
                }
                if(TextUtils.isEmpty(fileSize)) {
                    try {
                        // The literal "Result" is the same key as RESULT, so callers read both
                        // branches the same way.
                        jsonObject.put("Result", "");
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                    resultCallback.onResult(false, jsonObject);
                } else {
                    try {
                        jsonObject.put("Result", fileSize);
                        resultCallback.onResult(true, jsonObject);
                    } catch(JSONException e) {
                        e.printStackTrace();
                        resultCallback.onResult(false,null);
                    }
                }
            }
        });
    }

    /**
     * Tells the caller whether any upload task record exists. It reports true when UploadTaskDao
     * returns at least one record and false for an empty or null list, and the object is always
     * null.
     */
    public void refreshUploadTip(ResultCallback requestResultListener) {
        if(executorService == null) {
            linkBlockQueue = new LinkedBlockingQueue<>();
            executorService = new ThreadPoolExecutor(THREAD_SIZE, 10, KEEP_ALIVE_TIME,
                    KEEP_ALIVE_TIME_UNIT, linkBlockQueue);
        }
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                List<UploadTaskInfo> infos = UploadTaskDao.getInstance().queryAll();
                if(infos != null && infos.size() > 0) {
                    requestResultListener.onResult(true, null);
                } else {
                    requestResultListener.onResult(false, null);
                }
            }
        });

    }


    /**
     * 获取公告板信息
     */
    public void getNoticeBoard() {
        if(executorService == null) {
            linkBlockQueue = new LinkedBlockingQueue<>();
            executorService = new ThreadPoolExecutor(THREAD_SIZE, 10, KEEP_ALIVE_TIME,
                    KEEP_ALIVE_TIME_UNIT, linkBlockQueue);
        }
        executorService.submit(() -> {
            // Passes a fixed code string and the current system code. Nothing is returned to any
            // caller; the response only updates the notice text and the show flag in UserBaseInfo.
            ApiServiceFactory.create(API.class).getNoticeBoard("IFCA", UserBaseInfo.getInstance().getSystemCode()).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<ResponseBody>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            LogUtils.log(e.toString());
                        }

                        @Override
                        public void onNext(ResponseBody abs) {
                            try {
                                String str = abs.string().toString();
                                Gson gson = new Gson();
                                ResultResponse response = gson.fromJson(str, ResultResponse.class);
                                // The previously cached notice JSON. Comparing against it decides
                                // whether the server's notice is new.
                                String msgStr = UserBaseInfo.getInstance().getMsgJsonStr();
                                if (response.getStatusCode() == 200) {
                                    //返回的不是null或"null"
                                    if (response.getData() != null && !response.getData().equals("null")) {
                                        String currentMsg = response.getData();
                                        // A notice is processed only when no notice is cached or
                                        // when its text differs from the cached one. An identical
                                        // notice leaves the saved show flag exactly as it was.
                                        if (TextUtils.isEmpty(msgStr) || !currentMsg.equals(msgStr)) {
                                            //说明是新的消息
                                            UserBaseInfo.getInstance().saveMsgJsonStr(currentMsg);
                                            NoticeInfoModel noticeInfo = gson.fromJson(currentMsg, NoticeInfoModel.class);
                                            // Dates are compared as numbers. Removing '-', 'T' and
                                            // ':' turns a value shaped yyyy-MM-ddTHH:mm:ss into
                                            // yyyyMMddHHmmss, the same fourteen-digit shape as
                                            // currentDate, so numeric order matches time order.
                                            // Any leftover non-numeric character makes
                                            // Double.valueOf throw; the catch absorbs it, after
                                            // the new text has already been saved.
                                            double startDate = Double.valueOf(getNoticeDate(noticeInfo.EffectiveStartDate));
                                            double endDate = Double.valueOf(getNoticeDate(noticeInfo.EffectiveEndDate));
                                            double currentDate = Double.valueOf(DateUtils.formatDate(new Date(), "yyyyMMddHHmmss"));
                                            // Both ends are inclusive, so a notice whose start or
                                            // end equals the current second still counts as within
                                            // its validity window.
                                            if (startDate <= currentDate && currentDate <= endDate) {
                                                //说明在有效期内
                                                UserBaseInfo.getInstance().saveShowNoticeBoard(true);
                                            } else {
                                                UserBaseInfo.getInstance().saveShowNoticeBoard(false);
                                            }
                                        }
                                    } else {
                                        //说明返回为空
                                        if (TextUtils.isEmpty(msgStr)) {
                                            // The server sent no notice and none is cached, so the
                                            // board is hidden. When a notice is cached, the else
                                            // branch writes the same text back and leaves the show
                                            // flag unchanged.
                                            UserBaseInfo.getInstance().saveShowNoticeBoard(false);
                                        } else {
                                            UserBaseInfo.getInstance().saveMsgJsonStr(msgStr);
                                        }
                                    }
                                } else {
                                    // A non-200 status is only logged. Cached notice text and the
                                    // show flag stay as they were.
                                    LogUtils.log(response.getStatusDesc());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
        });
    }

    /**
     * 去掉日期字符串中的 "-"、"T" 和 ":"
     */
    private String getNoticeDate(String createTime) {
        // The result must be digits, with at most one decimal part, for Double.valueOf in
        // getNoticeBoard to accept it. A null date throws here, and the caller's catch absorbs it.
        return createTime.replace("-", "").replace("T", "").replace(":", "");
    }

    /**
     * Queues any caller-supplied task on the shared pool. Because submit stores a thrown exception
     * in the returned Future, and that Future is discarded, failures inside the runnable are never
     * seen or logged.
     */
    public void setRunnable(Runnable runnable) {
        if(executorService == null) {
            linkBlockQueue = new LinkedBlockingQueue<>();
            executorService = new ThreadPoolExecutor(THREAD_SIZE, 10, KEEP_ALIVE_TIME,
                    KEEP_ALIVE_TIME_UNIT, linkBlockQueue);
        }
        executorService.submit(runnable);
    }

    /**
     * 获取项目组,组下面的所有离线包信息
     */
    public void getOfflinePackageInfoSQLFunc(OfflinePackageListener offlinePackageListener) {
        if(executorService == null) {
            linkBlockQueue = new LinkedBlockingQueue<>();
            executorService = new ThreadPoolExecutor(THREAD_SIZE, 10, KEEP_ALIVE_TIME,
                    KEEP_ALIVE_TIME_UNIT, linkBlockQueue);
        }
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                // Reads every offline package group from local storage only. No server request is
                // made.
                List<OfflinePackageGroupInfo> offlineList = OfflinePackageGroupDao.getAll();

                // With no groups the listener still hears of the empty list, so the caller's
                // loading dialog closes.
                if(offlineList != null) {
                    // Keyed by GroupId as an int. If two groups share a GroupId, the later group's
                    // packages replace the earlier ones in the SparseArray, while both groups stay
                    // in offlineList.
                    SparseArray<List<OfflinePackageInfo>> offlineSparse = new SparseArray<>();
                    int groupCount = offlineList.size();
                    for(int i = 0; i < groupCount; i++) {
                        OfflinePackageGroupInfo offlinePackageGroupInfo = offlineList.get(i);
                        List<OfflinePackageInfo> offlinePackageInfos = OfflinePackageDao.getGroupPackages(offlinePackageGroupInfo.GroupId);
                        offlineSparse.put(offlinePackageGroupInfo.GroupId, offlinePackageInfos);
                    }
                    // The listener runs on the pool thread. UI work in it has to be moved to the
                    // main thread by the caller.
                    offlinePackageListener.onResult(true, offlineList, offlineSparse);
                }
            }
        });
    }

    /**
     * 写入操作日志
     */
    public void writeEventTrackingFunc(String action) {
        if(executorService == null) {
            linkBlockQueue = new LinkedBlockingQueue<>();
            executorService = new ThreadPoolExecutor(THREAD_SIZE, 10, KEEP_ALIVE_TIME,
                    KEEP_ALIVE_TIME_UNIT, linkBlockQueue);
        }
        executorService.submit(() -> {
            // A null or empty action is ignored and nothing is written.
            if(TextUtils.isEmpty(action))
                return;
            // One writer at a time, so two events written together both reach the file.
            synchronized (EVENT_LOG_LOCK) {
                try {
                    JSONArray jsonArray = new JSONArray();
                    // The whole file holds one JSON array. Each call reads it, adds one entry and
                    // rewrites the file (append flag false), so the file stays valid JSON but every
                    // call costs time in proportion to the file's size.
                    final String TRACKING_PATH = FileUtils.getRootPath() + "event_log.txt";
                    if(FileUtils.isFileExists(TRACKING_PATH)) {
                        String trackingInfo = FileUtils.readFileToString(TRACKING_PATH);
                        if(trackingInfo != null) {
                            // If the file holds text that is not a JSON array, JSONException skips the
                            // write. New events are then dropped until that file is removed.
                            jsonArray = new JSONArray(trackingInfo);
                        }
                    }
                    JSONObject jsonObject = new JSONObject();
                    // Each entry has three fields: the current user name, the action and the formatted
                    // time of the call.
                    jsonObject.put("LoginName", UserBaseInfo.getInstance().getUserName());
                    jsonObject.put("EventName", action);
                    jsonObject.put("OperatingTime", TimeUtils.format(new Date()));
                    jsonArray.put(jsonObject);

                    boolean isResult = FileUtils.appendToFile(TRACKING_PATH, jsonArray.toString(), false);
                    LogUtils.log("日志写入成功：" + isResult);
                } catch(JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //查询公司和公司下面的项目
    public void getCompanyProjectInfo() {
        if(executorService == null) {
            linkBlockQueue = new LinkedBlockingQueue<>();
            executorService = new ThreadPoolExecutor(THREAD_SIZE, 10, KEEP_ALIVE_TIME,
                    KEEP_ALIVE_TIME_UNIT, linkBlockQueue);
        }
        // Uses execute rather than submit. An exception escaping this lambda therefore reaches the
        // pool thread's uncaught-exception handler instead of being stored in an unread Future.
        executorService.execute(() -> {
            // A fixed code string, the current system code and the flag "Y" are passed to
            // getCompanyProject unchanged.
            ApiServiceFactory.create(API.class)
                    .getCompanyProject("IFCA",
                            UserBaseInfo.getInstance().getSystemCode(), "Y").subscribeOn(Schedulers.io()).observeOn(Schedulers.newThread())
                    .subscribe(new Subscriber<ResponseBody>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            LogUtils.log("---获取项目信息失败了");
                            // The returned message is discarded. The call is made only so that an
                            // auth failure sends the return_login broadcast.
                            onResponseError(e);
                        }

                        @Override
                        public void onNext(ResponseBody abs) {
                            LogUtils.log("---已经返回项目信息了");
                            try {
                                Gson gson = new Gson();
                                String str = abs.string().toString();
                                ResultResponse response = gson.fromJson(str, ResultResponse.class);
                                int code = response.getStatusCode();
                                String data = response.getData();
                                // HTTP 204 (no content) stores the literal project id "none". This
                                // branch sends no refresh_company_info broadcast and leaves the
                                // cache untouched.
                                if (code == 204) {
                                    UserBaseInfo.getInstance().saveProjectId("none");
                                } else {
                                    // Every non-204 status lands here, non-200 ones included. The
                                    // data must be an object holding Companylist and Projectlist
                                    // arrays, otherwise it throws and the catch below ends
                                    // processing with nothing saved or broadcast.
                                    JSONObject jsonObject = new JSONObject(data);
                                    JSONArray companylist = jsonObject.getJSONArray("Companylist");
                                    JSONArray projectlist = jsonObject.getJSONArray("Projectlist");
                                    List<CompanyProjectItem> companyProjectItems = new ArrayList<>();

                                    // The saved project id is read once, before the loops. The
                                    // default choice below therefore depends on the state at the
                                    // start of parsing.
                                    String projectId = UserBaseInfo.getInstance().getProjecId();
                                    if (companylist != null) {
                                        for (int i = 0; i < companylist.length(); i++) {
                                            JSONObject item1 = companylist.getJSONObject(i);
                                            if (item1 != null) {
                                                String Id = item1.getString("Id");
                                                String Name = item1.getString("Name");
                                                String ParentId = item1.getString("ParentId");
                                                String Code = item1.getString("Code");

                                                CompanyProjectItem companyProjectItem = new CompanyProjectItem();
                                                companyProjectItem.code = Code;
                                                companyProjectItem.id = Id;
                                                // Companies are stored with an empty companyId.
                                                // getCompanyProjectFormSQL relies on this, because
                                                // it queries by an empty companyId to find the
                                                // top-level companies.
                                                companyProjectItem.companyId = "";
                                                companyProjectItem.name = Name;
                                                companyProjectItems.add(companyProjectItem);
                                            }
                                        }
                                    }
                                    if (projectlist != null) {
                                        for (int j = 0; j < projectlist.length(); j++) {
                                            JSONObject item2 = projectlist.getJSONObject(j);
                                            String Id = item2.getString("Id");
                                            String Name = item2.getString("Name");
                                            String Code = item2.getString("Code");
                                            String CompanyId = item2.getString("CompanyId");

                                            CompanyProjectItem companyProjectItem = new CompanyProjectItem();
                                            companyProjectItem.name = Name;
                                            companyProjectItem.code = Code;
                                            companyProjectItem.id = Id;
                                            // A project keeps the id of its owning company in
                                            // companyId, which is how getCompanyProjectFormSQL
                                            // later groups projects under their company.
                                            companyProjectItem.companyId = CompanyId;
                                            companyProjectItems.add(companyProjectItem);

                                            // Only when no project id is saved does the first
                                            // project become the default. j == 0 is the first
                                            // entry of Projectlist, whichever company it belongs
                                            // to.
                                            if (TextUtils.isEmpty(projectId) && j == 0) {
                                                //默认为第一个
                                                UserBaseInfo.getInstance().saveProjectId(Id);
                                                UserBaseInfo.getInstance().saveProjectName(Name);
                                            }
                                        }
                                    }
                                    // The cache is replaced only when at least one item was
                                    // parsed, so an empty response keeps the old cached companies.
                                    // The broadcast below is still sent either way.
                                    if (companyProjectItems != null && companyProjectItems.size() > 0) {
                                        CompanyProjectCache.clearAll();
                                        CompanyProjectCache.saveAll(companyProjectItems);
                                    }
                                    // A local broadcast reaches only receivers registered in this
                                    // process, telling them to reload company data from
                                    // CompanyProjectCache.
                                    Intent intent = new Intent();
                                    intent.setAction("refresh_company_info");
                                    LocalBroadcastManager.getInstance(BaseApplication.getInstance().getContext())
                                            .sendBroadcast(intent);
                                    LogUtils.log("----------已经获取公司项目信息");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
        });
    }

    /**
     * Rebuilds a two-level company and project view from CompanyProjectCache without any network
     * call. Top-level companies are the rows with an empty companyId, and each company's projects
     * are the rows whose companyId equals that company's id. A flat PopProject list pairing each
     * project with its company is built alongside. The listener runs on the pool thread and is
     * called only when at least one company exists.
     */
    public void getCompanyProjectFormSQL(@NonNull OnCompanyInfoFormSQL onCompanyInfoFormSQL) {
        if(executorService == null) {
            linkBlockQueue = new LinkedBlockingQueue<>();
            executorService = new ThreadPoolExecutor(THREAD_SIZE, 10, KEEP_ALIVE_TIME,
                    KEEP_ALIVE_TIME_UNIT, linkBlockQueue);
        }
        executorService.execute(() -> {
            List<Company> data = new ArrayList<>();
            List<PopProject> popProjects = new ArrayList<>();

            String companyId = "";
            // The empty string matches the companyId that getCompanyProjectInfo stores for
            // companies, so this query returns the top-level companies.
            List<CompanyProjectItem> companys = CompanyProjectCache.queryByCompanyId(companyId);
            for (CompanyProjectItem company : companys) {
                // The same query with a company's id returns its projects, because projects carry
                // their owning company's id in companyId.
                List<CompanyProjectItem> projects = CompanyProjectCache.queryByCompanyId(company.id);
                List<Project> projectList = new ArrayList<>();
                if (projects != null && projects.size() > 0) {
                    for (CompanyProjectItem project : projects) {
                        Project projectModel = new Project(project.id, project.name, project.code);
                        // Each project also goes into the flat list with its company's id and
                        // name, for pickers that show projects across all companies.
                        PopProject projectModel2 = new PopProject(company.id, company.name, project.id, project.name);
                        projectList.add(projectModel);
                        popProjects.add(projectModel2);
                    }
                }
                // For top-level rows company.companyId is the empty string, so every Company built
                // here gets "" in that position.
                Company companyModel = new Company(company.id, company.name, company.companyId, company.code, projectList);
                data.add(companyModel);
            }
            // data is never null here. The size check makes an empty cache end silently, without
            // calling the listener.
            if (data != null && data.size() > 0) {
                onCompanyInfoFormSQL.onResult(data,popProjects);
            }
        });
    }


    /**
     * Lists the projects of one company from CompanyProjectCache.queryProjects as PopProject items
     * whose company id and name are left empty. The listener runs on the pool thread and only when
     * at least one project is found.
     */
    public void getProjectFormSQL(String companyId, @NonNull OnProjectInfoForSQL onProjectInfoForSQL) {
        if(executorService == null) {
            linkBlockQueue = new LinkedBlockingQueue<>();
            executorService = new ThreadPoolExecutor(THREAD_SIZE, 10, KEEP_ALIVE_TIME,
                    KEEP_ALIVE_TIME_UNIT, linkBlockQueue);
        }
        executorService.execute(() -> {

            List<Project> data = new ArrayList<>();

            List<CompanyProjectItem> projects = CompanyProjectCache.queryProjects(companyId);
            List<PopProject> projectList = new ArrayList<>();

            for (CompanyProjectItem project : projects) {
                projectList.add(new PopProject("", "", project.id, project.name));
            }
            if (projectList != null && projectList.size() > 0) {
                onProjectInfoForSQL.onResult(projectList);
            }

        });
    }

    /**
     * Fetches the version for the current system code and stores the Version field of the first
     * array element in UserBaseInfo. Nothing is returned to the caller.
     */
    public void getVersion() {
        if(executorService == null) {
            linkBlockQueue = new LinkedBlockingQueue<>();
            executorService = new ThreadPoolExecutor(THREAD_SIZE, 10, KEEP_ALIVE_TIME,
                    KEEP_ALIVE_TIME_UNIT, linkBlockQueue);
        }
        executorService.execute(() -> {
            ApiServiceFactory.create(API.class).getVersion(UserBaseInfo.getInstance().getSystemCode()).observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Subscriber<ResponseBody>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            LogUtils.log("请求版本号接口失败！");
                            // onResponseError is called only for its return_login broadcast; its
                            // message is ignored, and the stored version is left unchanged.
                            onResponseError(e);
                        }

                        @Override
                        public void onNext(ResponseBody abs) {
                            try {
                                Gson gson = new Gson();
                                String str = abs.string().toString();
                                ResultResponse response = gson.fromJson(str, ResultResponse.class);
                                int code = response.getStatusCode();
                                if (code == 200) {
                                    //拿到版本并保存
                                    JSONArray jsonArray = new JSONArray(response.getData());
                                    // Only the first element is used. An empty array makes
                                    // getJSONObject(0) throw, and the catch leaves the stored
                                    // version as it was.
                                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                                    String version = jsonObject.getString("Version");
                                    UserBaseInfo.getInstance().setVersion(version);
                                } else if (code == 401) {
                                    // Here a 401 arrives inside a delivered body rather than as an
                                    // HTTP error, so it is handled here and not by
                                    // onResponseError. The same return_login broadcast is sent,
                                    // with the server's description as the message.
                                    Intent intent = new Intent();
                                    intent.setAction("return_login");
                                    intent.putExtra("Message", response.getStatusDesc());//提示语
                                    LocalBroadcastManager.getInstance(BaseApplication.getInstance().getContext())
                                            .sendBroadcast(intent);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

        });
    }

    /**
     * Fetches the register URL and stores it in UserBaseInfo. A 200 response reports true, and a
     * transport failure reports false. A non-200 status or a parse failure never calls the
     * callback.
     */
    public void getRegisterUrl(ResultCallback resultCallback) {
        if(executorService == null) {
            linkBlockQueue = new LinkedBlockingQueue<>();
            executorService = new ThreadPoolExecutor(THREAD_SIZE, 10, KEEP_ALIVE_TIME,
                    KEEP_ALIVE_TIME_UNIT, linkBlockQueue);
        }
        executorService.execute(() -> {
            ApiServiceFactory.create(API.class).getRegister().observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Subscriber<ResponseBody>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            LogUtils.log("请求注册地址失败！");
                            resultCallback.onResult(false,null);
                        }

                        @Override
                        public void onNext(ResponseBody abs) {
                            try {
                                Gson gson = new Gson();
                                String str = abs.string().toString();
                                ResultResponse response = gson.fromJson(str, ResultResponse.class);
                                int code = response.getStatusCode();
                                if (code == 200) {
                                    String data = response.getData();
                                    // Missing, empty or literal "null" data is stored as an empty
                                    // URL, so callers only ever need to test for an empty string.
                                    if(TextUtils.isEmpty(data) || data.equals("null")) {
                                        UserBaseInfo.getInstance().setRegisterUrl("");
                                    } else {
                                        UserBaseInfo.getInstance().setRegisterUrl(data);
                                    }

                                    resultCallback.onResult(true,null);

                                } else {
                                    resultCallback.onResult(false,null);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                resultCallback.onResult(false,null);
                            }
                        }
                    });

        });
    }

    /**
     * Delivers the top-level companies with their nested projects, together with the flat
     * company-project list. It is called only when at least one company exists.
     */
    public interface OnCompanyInfoFormSQL {
        public void onResult(List<Company> datas,List<PopProject> popProjects);
    }

    /**
     * Delivers the flat project list for one company. It is called only when that list is not
     * empty.
     */
    public interface OnProjectInfoForSQL {
        public void onResult(List<PopProject> datas);
    }

    public void getTodoInfo(String organizationId,@NonNull OnTodoReturnListener onTodoReturnListener) {
        if(executorService == null) {
            linkBlockQueue = new LinkedBlockingQueue<>();
            executorService = new ThreadPoolExecutor(THREAD_SIZE, 10, KEEP_ALIVE_TIME,
                    KEEP_ALIVE_TIME_UNIT, linkBlockQueue);
        }
        executorService.execute(() -> {
            ApiServiceFactory.create(API.class).getTodoList(organizationId,1, 999,0,"")
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Subscriber<ResponseBody>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            LogUtils.log("获取待办信息出错！");
                            onTodoReturnListener.onReturn(false);
                        }

                        @Override
                        public void onNext(ResponseBody abs) {
                            try {
                                Gson gson = new Gson();
                                String str = abs.string().toString();
                                ResultResponse response = gson.fromJson(str, ResultResponse.class);
                                if (response.getStatusCode() == 200) {
                                    //拿到待办
                                    String data = response.getData();
                                    JSONObject jsonObject = new JSONObject(data);
                                    // Total is read but not used. A missing Total key still throws
                                    // and stops the whole sync before anything is cleared.
                                    jsonObject.getInt("Total");
                                    JSONArray content = jsonObject.getJSONArray("Content");
                                    //转成list
                                    List<TodoInfo> todoInfos = new ArrayList<>();
                                    for (int i = 0; i < content.length(); i++) {
                                        JSONObject obj = content.getJSONObject(i);
                                        TodoInfo todoInfo = new TodoInfo();
                                        todoInfo.appID = obj.getString("APPID");
                                        todoInfo.title = obj.getString("Title");
                                        todoInfo.Thirdpartykey = obj.getString("Thirdpartykey");
                                        todoInfo.id = obj.getString("Id");
                                        todoInfo.SendDatetime = obj.getString("SendDatetime");
                                        todoInfo.description = obj.getString("Description");
                                        // Server copies always start with isModify 0. A locally
                                        // kept record survives the merge only through the
                                        // comparison below.
                                        todoInfo.isModify = 0;
                                        todoInfo.Status = obj.getInt("Status");
                                        todoInfo.ModifyDatetime = DateUtils.formatDatetime(obj.getString("ModifyDatetime"));
                                        // With org.json, getString on a JSON null returns the text
                                        // "null", which is why the string comparison catches
                                        // missing URLs. A missing offlineDataUrl key throws and
                                        // stops the sync.
                                        String offlineDataUrl = obj.getString("offlineDataUrl");
                                        if (offlineDataUrl != null && !offlineDataUrl.equals("null")) {
                                            //说明有离线数据包,把数据库中已经下载的离线文件时间取出来
                                            TodoInfo findTodoInfo = TodoDao.getInstance().findById(todoInfo.id);//查找对应id的离线
                                            // downloadDataVersion becomes the server's
                                            // ModifyDatetime only when a stored record exists and
                                            // DateUtils.isNotEarlier(its downloadDataVersion, that
                                            // ModifyDatetime) holds. Otherwise it is set to empty.
                                            if (findTodoInfo != null) {
                                                //找到对应的数据库
                                                if (DateUtils.isNotEarlier(findTodoInfo.downloadDataVersion, todoInfo.ModifyDatetime)) {
                                                    todoInfo.downloadDataVersion = todoInfo.ModifyDatetime;
                                                } else {
                                                    todoInfo.downloadDataVersion = "";
                                                }
                                            } else {
                                                //找不到对应的数据库
                                                todoInfo.downloadDataVersion = "";
                                            }
                                        } else {
                                            offlineDataUrl = "";
                                        }
                                        todoInfo.offlineDataUrl = offlineDataUrl;
                                        // The whole server object is kept as raw JSON in the
                                        // toString field, so fields not mapped above stay
                                        // available to later readers.
                                        todoInfo.toString = obj.toString();
                                        todoInfos.add(todoInfo);
                                    }
                                    //首先找出修改过的待办
                                    List<TodoInfo> modifiedTodoInfos = TodoDao.getInstance().getAll();//找出修改过的待办
                                    // The local records were read before clearAll on purpose,
                                    // because clearing first would lose any locally modified
                                    // entries that still need comparing.
                                    LogUtils.log("修改过的待办：" + modifiedTodoInfos.size());
                                    List<TodoInfo> saveTodoInfos = new ArrayList<>();
                                    // The table is cleared even when the server list is empty.
                                    // saveAll then writes an empty list, so any local record the
                                    // server no longer returns is dropped.
                                    TodoDao.getInstance().clearAll();
                                    if (todoInfos.size() > 0) {
                                        //说明API有数据
                                        for (TodoInfo todoInfo : todoInfos) {
                                            // For each server item the local records are scanned,
                                            // and the first one with the same id decides the
                                            // outcome. Example: local [A, B] and server item C: at
                                            // k=0 A≠C, and at k=1 B≠C with k the last index, so C
                                            // is added. For server item B the match at k=1
                                            // compares times and then breaks.
                                            if (modifiedTodoInfos.size() > 0) {
                                                for (int k = 0; k < modifiedTodoInfos.size(); k++) {
                                                    TodoInfo modifiedTodoInfo = modifiedTodoInfos.get(k);
                                                    LogUtils.log("有修改，修改id:" + modifiedTodoInfo.id);
                                                    LogUtils.log("无修改，id" + todoInfo.id);
                                                    if (modifiedTodoInfo.id.equals(todoInfo.id)) {
                                                        //说明需要对比
                                                        LogUtils.log("服务器时间：" + todoInfo.ModifyDatetime);
                                                        LogUtils.log("本地时间：" + modifiedTodoInfo.ModifyDatetime);
                                                        // The local copy wins when
                                                        // DateUtils.isNotEarlier(local ModifyDatetime,
                                                        // server ModifyDatetime) holds, so equal times keep
                                                        // the local copy. Otherwise the server copy is
                                                        // saved.
                                                        if (DateUtils.isNotEarlier(modifiedTodoInfo.ModifyDatetime, todoInfo.ModifyDatetime)) {
                                                            LogUtils.log("保留修改的");
                                                            saveTodoInfos.add(modifiedTodoInfo);
                                                            break;
                                                        } else {
                                                            //说明服务器比较晚，添加服务器的
                                                            saveTodoInfos.add(todoInfo);
                                                            break;
                                                        }
                                                    } else {
                                                        if (k == modifiedTodoInfos.size() - 1) {
                                                            //说明是新的数据
                                                            saveTodoInfos.add(todoInfo);
                                                        }
                                                    }
                                                }
                                            } else {
                                                saveTodoInfos.add(todoInfo);
                                            }
                                        }
                                    }
                                    //把服务器的数据保存到数据库
                                    TodoDao.getInstance().saveAll(saveTodoInfos);
                                    onTodoReturnListener.onReturn(true);
                                } else {
                                    onTodoReturnListener.onReturn(false);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                onTodoReturnListener.onReturn(false);
                            }
                        }
                    });
        });
    }

    /**
     * Runs the same fetch-and-merge as getTodoInfo against the getTodoList overload taking (0,
     * 500, false, "business"). Each item's fields come from Notification.MessageContent.Extras,
     * with the id taken from Datakey. The listener gets false on any failure.
     */
    public void getTodoByReceiveUser(String UserName, @NonNull OnTodoReturnListener onTodoReturnListener) {
        if(executorService == null) {
            linkBlockQueue = new LinkedBlockingQueue<>();
            executorService = new ThreadPoolExecutor(THREAD_SIZE, 10, KEEP_ALIVE_TIME,
                    KEEP_ALIVE_TIME_UNIT, linkBlockQueue);
        }
        executorService.execute(() -> {
            ApiServiceFactory.create(API.class).getTodoList(0, 500,false,"business")
                    .observeOn(Schedulers.io())
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Subscriber<ResponseBody>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            LogUtils.log("获取待办信息出错！");
                            onTodoReturnListener.onReturn(false);
                        }

                        @Override
                        public void onNext(ResponseBody abs) {
                            try {
                                Gson gson = new Gson();
                                String str = abs.string().toString();
                                ResultResponse response = gson.fromJson(str, ResultResponse.class);
                                if (response.getStatusCode() == 200) {
                                    //拿到待办
                                    String data = response.getData();
                                    JSONObject jsonObject = new JSONObject(data);
                                    jsonObject.getInt("Total");
                                    JSONArray content = jsonObject.getJSONArray("Content");
                                    //转成list
                                    List<TodoInfo> todoInfos = new ArrayList<>();
                                    for (int i = 0; i < content.length(); i++) {
                                        JSONObject obj = content.getJSONObject(i);

                                        JSONObject notification = obj.getJSONObject("Notification");
                                        String MessageContent = notification.getString("MessageContent");
                                        // MessageContent is JSON text nested inside the
                                        // notification, so it is parsed a second time before
                                        // Extras can be read.
                                        JSONObject MessageContentObj = new JSONObject(MessageContent);

                                        JSONObject Extras = MessageContentObj.getJSONObject("Extras");

                                        TodoInfo todoInfo = new TodoInfo();
                                        todoInfo.appID = Extras.getString("APPID");

                                        todoInfo.title = Extras.getString("Title");
                                        todoInfo.Thirdpartykey = Extras.getString("Thirdpartykey");
                                        todoInfo.id = Extras.getString("Datakey");
                                        todoInfo.SendDatetime = Extras.getString("SendDatetime");
                                        todoInfo.description = Extras.getString("Description");
                                        todoInfo.isModify = 0;
                                        todoInfo.Status = Extras.getInt("Status");
                                        todoInfo.ModifyDatetime = DateUtils.formatDatetime(Extras.getString("ModifyDatetime"));
                                        // optString returns "" for a missing key. A missing
                                        // OffLineDataUrl, spelled differently from the
                                        // offlineDataUrl key in getTodoInfo, therefore still takes
                                        // the has-offline-data branch with an empty URL.
                                        String offlineDataUrl = Extras.optString("OffLineDataUrl");
                                        if (offlineDataUrl != null && !offlineDataUrl.equals("null")) {
                                            //说明有离线数据包,把数据库中已经下载的离线文件时间取出来
                                            TodoInfo findTodoInfo = TodoDao.getInstance().findById(todoInfo.id);//查找对应id的离线
                                            if (findTodoInfo != null) {
                                                //找到对应的数据库
                                                if (DateUtils.isNotEarlier(findTodoInfo.downloadDataVersion, todoInfo.ModifyDatetime)) {
                                                    todoInfo.downloadDataVersion = todoInfo.ModifyDatetime;
                                                } else {
                                                    todoInfo.downloadDataVersion = "";
                                                }
                                            } else {
                                                //找不到对应的数据库
                                                todoInfo.downloadDataVersion = "";
                                            }
                                        } else {
                                            offlineDataUrl = "";
                                        }
                                        todoInfo.offlineDataUrl = offlineDataUrl;
                                        // The raw outer item, not just Extras, is kept in
                                        // toString.
                                        todoInfo.toString = obj.toString();
                                        todoInfos.add(todoInfo);
                                    }
                                    //首先找出修改过的待办
                                    List<TodoInfo> modifiedTodoInfos = TodoDao.getInstance().getAll();//找出修改过的待办
                                    LogUtils.log("修改过的待办：" + modifiedTodoInfos.size());
                                    List<TodoInfo> saveTodoInfos = new ArrayList<>();
                                    // The merge below uses the same first-matching-id rules as
                                    // getTodoInfo. Local records not returned by this endpoint are
                                    // dropped once the table is rewritten.
                                    TodoDao.getInstance().clearAll();
                                    if (todoInfos.size() > 0) {
                                        //说明API有数据
                                        for (TodoInfo todoInfo : todoInfos) {
                                            if (modifiedTodoInfos.size() > 0) {
                                                for (int k = 0; k < modifiedTodoInfos.size(); k++) {
                                                    TodoInfo modifiedTodoInfo = modifiedTodoInfos.get(k);
                                                    LogUtils.log("有修改，修改id:" + modifiedTodoInfo.id);
                                                    LogUtils.log("无修改，id" + todoInfo.id);
                                                    if (modifiedTodoInfo.id.equals(todoInfo.id)) {
                                                        //说明需要对比
                                                        LogUtils.log("服务器时间：" + todoInfo.ModifyDatetime);
                                                        LogUtils.log("本地时间：" + modifiedTodoInfo.ModifyDatetime);
                                                        if (DateUtils.isNotEarlier(modifiedTodoInfo.ModifyDatetime, todoInfo.ModifyDatetime)) {
                                                            LogUtils.log("保留修改的");
                                                            saveTodoInfos.add(modifiedTodoInfo);
                                                            break;
                                                        } else {
                                                            //说明服务器比较晚，添加服务器的
                                                            saveTodoInfos.add(todoInfo);
                                                            break;
                                                        }
                                                    } else {
                                                        if (k == modifiedTodoInfos.size() - 1) {
                                                            //说明是新的数据
                                                            saveTodoInfos.add(todoInfo);
                                                        }
                                                    }
                                                }
                                            } else {
                                                saveTodoInfos.add(todoInfo);
                                            }
                                        }
                                    }
                                    //把服务器的数据保存到数据库
                                    TodoDao.getInstance().saveAll(saveTodoInfos);
                                    onTodoReturnListener.onReturn(true);
                                } else {
                                    onTodoReturnListener.onReturn(false);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                onTodoReturnListener.onReturn(false);
                            }
                        }
                    });
        });

    }

    public void getRefreshTodoInfo(ResultCallback resultCallback) {
        if(executorService == null) {
            linkBlockQueue = new LinkedBlockingQueue<>();
            executorService = new ThreadPoolExecutor(THREAD_SIZE, 10, KEEP_ALIVE_TIME,
                    KEEP_ALIVE_TIME_UNIT, linkBlockQueue);
        }
        executorService.execute(() -> {
            ApiServiceFactory.create(API.class).getTodoList(UserBaseInfo.getInstance().getHomeId(),1, 500,0,"")
                    .observeOn(Schedulers.io())
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Subscriber<ResponseBody>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            LogUtils.log("获取待办信息出错！");
                            if(resultCallback != null) {
                                resultCallback.onResult(false, null);
                            }

                        }

                        @Override
                        public void onNext(ResponseBody abs) {
                            try {
                                Gson gson = new Gson();
                                String str = abs.string().toString();
                                ResultResponse response = gson.fromJson(str, ResultResponse.class);
                                if (response.getStatusCode() == 200) {
                                    //拿到待办
                                    String data = response.getData();
                                    JSONObject jsonObject = new JSONObject(data);
                                    jsonObject.getInt("Total");
                                    JSONArray content = jsonObject.getJSONArray("Content");
                                    //转成list
                                    List<TodoInfo> todoInfos = new ArrayList<>();
                                    for (int i = 0; i < content.length(); i++) {
                                        JSONObject obj = content.getJSONObject(i);
                                        TodoInfo todoInfo = new TodoInfo();
                                        todoInfo.appID = obj.getString("APPID");
                                        todoInfo.title = obj.getString("Title");
                                        todoInfo.Thirdpartykey = obj.getString("Thirdpartykey");
                                        todoInfo.id = obj.getString("Id");
                                        todoInfo.SendDatetime = obj.getString("SendDatetime");
                                        todoInfo.description = obj.getString("Description");
                                        String offlineDataUrl = obj.getString("offlineDataUrl");
                                        // A missing URL or JSON null is normalised to "". This
                                        // variant never sets downloadDataVersion on the server
                                        // copies it saves.
                                        if (offlineDataUrl == null || offlineDataUrl.equals("null")) {
                                            offlineDataUrl = "";
                                        }
                                        todoInfo.offlineDataUrl = offlineDataUrl;
                                        todoInfo.isModify = 0;
                                        todoInfo.Status = obj.getInt("Status");
                                        todoInfo.ModifyDatetime = DateUtils.formatDatetime(obj.getString("ModifyDatetime"));
                                        todoInfo.toString = obj.toString();
                                        todoInfos.add(todoInfo);
                                    }

                                    //首先找出修改过的待办
                                    List<TodoInfo> modifiedTodoInfos = TodoDao.getInstance().getAll();//找出修改过的待办
                                    List<TodoInfo> saveTodoInfos = new ArrayList<>();
                                    TodoDao.getInstance().clearAll();
                                    if (todoInfos.size() > 0) {
                                        //说明API有数据
                                        for (TodoInfo todoInfo : todoInfos) {
                                            if (modifiedTodoInfos.size() > 0) {
                                                for (int k = 0; k < modifiedTodoInfos.size(); k++) {
                                                    TodoInfo modifiedTodoInfo = modifiedTodoInfos.get(k);
                                                    // Same rule as in getTodoInfo: the first local
                                                    // record with a matching id wins when its
                                                    // ModifyDatetime is not earlier than the server's.
                                                    // An unmatched item is added once the last local
                                                    // record is reached.
                                                    if (modifiedTodoInfo.id.equals(todoInfo.id)) {
                                                        //说明需要对比
                                                        if (DateUtils.isNotEarlier(modifiedTodoInfo.ModifyDatetime, todoInfo.ModifyDatetime)) {
                                                            saveTodoInfos.add(modifiedTodoInfo);
                                                            break;
                                                        } else {
                                                            //说明服务器比较晚，添加服务器的
                                                            saveTodoInfos.add(todoInfo);
                                                            break;
                                                        }
                                                    } else {
                                                        if (k == modifiedTodoInfos.size() - 1) {
                                                            //说明是新的数据
                                                            saveTodoInfos.add(todoInfo);
                                                        }
                                                    }
                                                }
                                            } else {
                                                saveTodoInfos.add(todoInfo);
                                            }
                                        }
                                    }
                                    //把服务器的数据保存到数据库
                                    TodoDao.getInstance().saveAll(saveTodoInfos);
                                    if(resultCallback != null) {
                                        resultCallback.onResult(true, null);
                                    }
                                    // The raw data is logged only after a successful save.
                                    LogUtils.log(data);
                                } else if (resultCallback != null) {
                                    resultCallback.onResult(false, null);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                if (resultCallback != null) {
                                    resultCallback.onResult(false, null);
                                }
                            }
                        }
                    });
        });

    }

    public void getRefreshTodoByUser(ResultCallback resultCallback) {
        if(executorService == null) {
            linkBlockQueue = new LinkedBlockingQueue<>();
            executorService = new ThreadPoolExecutor(THREAD_SIZE, 10, KEEP_ALIVE_TIME,
                    KEEP_ALIVE_TIME_UNIT, linkBlockQueue);
        }
        executorService.execute(() -> {
            ApiServiceFactory.create(API.class).getTodoList(0, 999,true,"business")
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Subscriber<ResponseBody>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            LogUtils.log("获取待办信息出错！");
                            if(resultCallback != null) {
                                resultCallback.onResult(false, null);
                            }

                        }

                        @Override
                        public void onNext(ResponseBody abs) {
                            try {
                                Gson gson = new Gson();
                                String str = abs.string().toString();
                                ResultResponse response = gson.fromJson(str, ResultResponse.class);
                                LogUtils.log(String.valueOf(response.getData()));
                                if (response.getStatusCode() == 200) {
                                    //拿到待办
                                    String data = response.getData();
                                    JSONObject jsonObject = new JSONObject(data);
                                    jsonObject.getInt("Total");
                                    JSONArray content = jsonObject.getJSONArray("Content");
                                    //转成list
                                    List<TodoByReceiveUser> todoByReceiveUsers = new ArrayList<>();
                                    for (int i = 0; i < content.length(); i++) {
                                        JSONObject obj = content.getJSONObject(i);
                                        TodoByReceiveUser todoInfo = new TodoByReceiveUser();
                                        todoInfo.Id = obj.getString("Id");
                                        todoInfo.BusinessType = obj.getString("BusinessType");
                                        todoInfo.DataKey = obj.getString("DataKey");
                                        todoInfo.BusinessStatus = obj.getString("BusinessStatus");
                                        todoInfo.ReceiveUserId = obj.getString("ReceiveUserId");
                                        todoInfo.ReceiveUserName = obj.getString("ReceiveUserName");
                                        todoInfo.SendTime = obj.getString("SendTime");
                                        // getBoolean and getString throw on missing keys, so one
                                        // malformed item stops the whole sync before the table is
                                        // cleared.
                                        todoInfo.IsCompleted = obj.getBoolean("IsCompleted");
                                        todoInfo.CompleteTime = DateUtils.formatDatetime(obj.getString("CompleteTime"));
                                        // Notification is stored as its JSON text and also parsed
                                        // again just below, to reach the offline URL inside
                                        // MessageContent.
                                        todoInfo.Notification = obj.getJSONObject("Notification").toString();
                                        //MessageContent
                                        JSONObject notification = obj.getJSONObject("Notification");
                                        String MessageContent = notification.getString("MessageContent");
                                        JSONObject MessageContentObject = new JSONObject(MessageContent);
                                        // Here the URL comes from MessageContent with getString,
                                        // so a missing offlineDataUrl key throws instead of
                                        // defaulting to "".
                                        String offlineDataUrl = MessageContentObject.getString("offlineDataUrl");
                                        if (offlineDataUrl != null && !offlineDataUrl.equals("null")) {
                                            //说明有离线数据包,把数据库中已经下载的离线文件时间取出来
                                            TodoByReceiveUser findTodoByReceiveUser = TodoByReceiveUserDao.getInstance().findById(todoInfo.Id);//查找对应id的离线
                                            if (findTodoByReceiveUser != null) {
                                                //找到对应的数据库
                                                if (DateUtils.isNotEarlier(findTodoByReceiveUser.downloadDataVersion, todoInfo.CompleteTime)) {
                                                    todoInfo.downloadDataVersion = todoInfo.CompleteTime;
                                                } else {
                                                    todoInfo.downloadDataVersion = "";
                                                }
                                            } else {
                                                //找不到对应的数据库
                                                todoInfo.downloadDataVersion = "";
                                            }
                                        } else {
                                            offlineDataUrl = "";
                                        }
                                        todoInfo.offlineDataUrl = offlineDataUrl;
                                        todoInfo.toString = obj.toString();
                                        todoByReceiveUsers.add(todoInfo);
                                    }

                                    //首先找出修改过的待办
                                    List<TodoByReceiveUser> modifiedTodoInfos = TodoByReceiveUserDao.getInstance().getAll();//找出修改过的待办
                                    List<TodoByReceiveUser> saveTodoInfos = new ArrayList<>();
                                    TodoByReceiveUserDao.getInstance().clearAll();
                                    if (todoByReceiveUsers.size() > 0) {
                                        //说明API有数据
                                        for (TodoByReceiveUser todoInfo : todoByReceiveUsers) {
                                            if (modifiedTodoInfos.size() > 0) {
                                                for (int k = 0; k < modifiedTodoInfos.size(); k++) {
                                                    TodoByReceiveUser modifiedTodoInfo = modifiedTodoInfos.get(k);
                                                    LogUtils.log("有修改，修改id:" + modifiedTodoInfo.Id);
                                                    LogUtils.log("无修改，id" + todoInfo.Id);
                                                    if (modifiedTodoInfo.Id.equals(todoInfo.Id)) {
                                                        //说明需要对比
                                                        LogUtils.log("服务器时间：" + todoInfo.CompleteTime);
                                                        LogUtils.log("本地时间：" + modifiedTodoInfo.CompleteTime);
                                                        if (DateUtils.isNotEarlier(modifiedTodoInfo.CompleteTime, todoInfo.CompleteTime)) {
                                                            LogUtils.log("保留修改的");
                                                            saveTodoInfos.add(modifiedTodoInfo);
                                                            break;
                                                        } else {
                                                            //说明服务器比较晚，添加服务器的
                                                            saveTodoInfos.add(todoInfo);
                                                            break;
                                                        }
                                                    } else {
                                                        if (k == modifiedTodoInfos.size() - 1) {
                                                            //说明是新的数据
                                                            saveTodoInfos.add(todoInfo);
                                                        }
                                                    }
                                                }
                                            } else {
                                                saveTodoInfos.add(todoInfo);
                                            }
                                        }
                                    }
                                    //把服务器的数据保存到数据库
                                    TodoByReceiveUserDao.getInstance().saveAll(saveTodoInfos);
                                    if(resultCallback != null) {
                                        resultCallback.onResult(true, null);
                                    }
                                } else if (resultCallback != null) {
                                    resultCallback.onResult(false, null);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                if (resultCallback != null) {
                                    resultCallback.onResult(false, null);
                                }
                            }
                        }
                    });
        });

    }

    /**
     * Reports only whether a to-do sync finished. The data itself is read from the to-do DAOs
     * afterwards.
     */
    public interface OnTodoReturnListener {
        public void onReturn(boolean result);
    }

    /**
     * 检测离线包是否有更新
     */
    public void getOfflineDataUpdate(RequestCheckProject requestCheckProject,@NonNull ResultCallback resultCallback) {
        if(executorService == null) {
            linkBlockQueue = new LinkedBlockingQueue<>();
            executorService = new ThreadPoolExecutor(THREAD_SIZE, 10, KEEP_ALIVE_TIME,
                    KEEP_ALIVE_TIME_UNIT, linkBlockQueue);
        }
        executorService.execute(() -> {
            Gson gson = new Gson();
            // The outgoing request is logged as JSON before sending, so the project and app list
            // checked can be traced.
            LogUtils.log(gson.toJson(requestCheckProject));
            ApiServiceFactory.create(API.class).checkProjectData(requestCheckProject)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<ResponseBody>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            LogUtils.log(e.toString());
                            resultCallback.onResult(false,null);
                        }

                        @Override
                        public void onNext(ResponseBody abs) {
                            try {
                                String str = abs.string().toString();
                                ResultResponse resultResponse = gson.fromJson(str, ResultResponse.class);
                                if (resultResponse.getStatusCode() == 200) {
                                    JSONArray dataArray = new JSONArray(resultResponse.getData());
                                    int length = dataArray.length();
                                    // Each element names an AppID and an update flag. The flag
                                    // chooses which of the two status values
                                    // OfflineAppDataDao.updateStatus records for that app under
                                    // requestCheckProject.Projectid.
                                    for (int i = 0; i < length; i++) {
                                        JSONObject object = dataArray.getJSONObject(i);
                                        String AppID = object.getString("AppID");
                                        boolean isUpdate = object.getBoolean("update");
                                        if (isUpdate) {
                                            //说明离线包已经更新了
                                            OfflineAppDataDao.getInstance().updateStatus(AppID, 1, requestCheckProject.Projectid);
                                        } else {
                                            //说明离线包是最新的.不需要更新
                                            OfflineAppDataDao.getInstance().updateStatus(AppID, 2, requestCheckProject.Projectid);
                                        }
                                    }
                                    // True is reported only after every element is written. If one
                                    // element lacks a key, the earlier elements are already
                                    // updated and false is reported from the catch. A non-200
                                    // status never calls the callback.
                                    resultCallback.onResult(true,null);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                resultCallback.onResult(false,null);
                            }
                        }
                    });
        });

    }

    /**
     * 下载待办
     */
    public void downloadTodo() {
        if(executorService == null) {
            linkBlockQueue = new LinkedBlockingQueue<>();
            executorService = new ThreadPoolExecutor(THREAD_SIZE, 10, KEEP_ALIVE_TIME,
                    KEEP_ALIVE_TIME_UNIT, linkBlockQueue);
        }
        executorService.execute(() -> {
            LogUtils.log("下载待办数据");
            List<DownLoadFileModel> lists = new ArrayList<>();
            // Only records returned by getPendingDownload are considered. downloadDataVersion, set
            // during the to-do merges, decides which these are.
            List<TodoInfo> pendingDownTodoInfo = TodoDao.getInstance().getPendingDownload();
            for (int i = 0; i < pendingDownTodoInfo.size(); i++) {
                TodoInfo todoInfo = pendingDownTodoInfo.get(i);
                DownLoadFileModel downLoadFileModel = new DownLoadFileModel();
                // The zip is named after the to-do id, so two pending records with the same id
                // write to the same file path.
                String fileName = todoInfo.id + ".zip";
                downLoadFileModel.fileName = fileName;
                downLoadFileModel.fileUrl = todoInfo.offlineDataUrl;
                String appId = todoInfo.appID;
                Uri uri = Uri.parse(todoInfo.offlineDataUrl);
                //优先使用下载地址中的appid，否则使用TodoInfo中的appID
                String offlineAppId = uri.getQueryParameter("appid");
                // An appid query parameter in the download URL takes precedence over the record's
                // appID when choosing the target folder.
                if(offlineAppId != null) {
                    appId =  offlineAppId;
                }
                String path = FileUtils.getRootPath()+ appId + "/TodoData/";
                // The appId can come from the URL, and a value such as "../other" would resolve
                // outside the data directory. Such entries are logged and skipped.
                if (!isInsideDataDir(path)) {
                    LogUtils.log("下载待办数据 目录无效: " + appId);
                    continue;
                }
                downLoadFileModel.writeToPath = path;
                downLoadFileModel.data = todoInfo;
                lists.add(downLoadFileModel);
            }
            if(lists.size() > 0) {
                //创建目录
                for(int i = 0;i < lists.size();i++) {
                    DownLoadFileModel downLoadFileModel = lists.get(i);
                    // All target folders are created before any download starts. createFile below
                    // then only has to create the zip file itself.
                    FileUtils.createDirectory(downLoadFileModel.writeToPath);
                }
                for(int i = 0;i < lists.size();i++) {
                    DownLoadFileModel downLoadFileModel = lists.get(i);
                    String fileName = downLoadFileModel.fileName;
                    File file = new File(downLoadFileModel.writeToPath + fileName);
                    if (!FileUtils.createFile(file)) {
                        // A file that cannot be created skips only its own entry; later entries
                        // are still downloaded.
                        continue;
                    }
                    //把token传进请求头里
                    String token = "Bearer " + UserBaseInfo.getInstance().getToken();
                    String fileUrl = downLoadFileModel.fileUrl;
                    // The token is read from UserBaseInfo for each file, so a refresh in between
                    // is picked up by later downloads.
                    GetRequest request = OkGo.get(fileUrl).headers("Authorization", token);
                    // The task tag is the URL plus a timestamp with milliseconds. Downloading the
                    // same URL again therefore registers a new task instead of matching an
                    // existing one.
                    DownloadTask task = OkDownload.request(fileUrl+
                                    TimeUtils.formatDate(new Date(), new SimpleDateFormat("yyyy:MM:ddHH:mm:ssSSS")),
                            request);
                    TodoInfo todoInfo = (TodoInfo) downLoadFileModel.data;
                    //把数据包传进下载任务中
                    task.extra1(todoInfo);
                    // save() stores the task in OkGo's download database before the listener is
                    // registered and the task is started below.
                    task.fileName(fileName)
                            .folder(file.getParent())
                            .priority(2)
                            .save().register(new DownloadListener(fileUrl.toString()) {
                        @Override
                        public void onStart(Progress progress) {
                            LogUtils.log("启动下载");
                        }

                        @Override
                        public void onError(Progress progress) {
                            Throwable throwable = progress.exception;
                            if (throwable != null) {
                                LogUtils.log("下载待办数据 失败: " + progress.fileName + "文件大小：" + progress.totalSize + ",throwable:" + throwable.getMessage());
                            }
                            FileOperationThreadPool.getInstance().writeLog("下载待办数据 失败: " + progress.fileName + "文件大小：" + progress.totalSize + ",throwable:" + (throwable != null ? throwable.getMessage() : null));
                            // A failed download removes the partial zip, and the task and OkGo's
                            // record by the task's tag.
                            file.delete();
                            OkDownload.getInstance().removeTask(progress.tag);
                            DownloadManager.getInstance().delete(progress.tag);
                        }

                        /**
                         * 只有finish进来了，file才有实际内容
                         */
                        @Override
                        public synchronized void onFinish(File file, Progress progress) {
                            // onFinish is synchronized on this listener instance. Each task has
                            // its own listener, so this only serialises callbacks of a single
                            // task.
                            LogUtils.log("SuccessFile", fileName);
                            // Only names containing ".zip" are extracted. Any other finished file
                            // is left in place, and only its task records are removed.
                            if (file.getName().contains(".zip")) {

                                boolean result = false;
                                try {
                                    result = ZipUtils.unzip(file.getPath(), file.getParent());
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                if (result) {
                                    //解压成功，删除原文件
                                    FileOperationThreadPool.getInstance().writeLog("下载待办数据成功: " + progress.fileName);
                                    FileUtils.deleteFile(file);
                                    //更新数据库
                                    TodoInfo todoInfo = (TodoInfo) progress.extra1;
                                    TodoDao.getInstance().updateModifyDatetime(todoInfo.Thirdpartykey, todoInfo.ModifyDatetime);//更新下载日期
                                } else {
                                    LogUtils.log("file 解压失败 " + fileName);
                                    FileOperationThreadPool.getInstance().writeLog("待办数据解压失败: " + progress.fileName);
                                    file.delete();
                                }
                            }
                            // Task and record cleanup runs for successful, failed and non-zip
                            // finishes alike.
                            OkDownload.getInstance().removeTask(progress.tag);
                            DownloadManager.getInstance().delete(progress.tag);
                        }

                        @Override
                        public void onProgress(Progress progress) {

                        }

                        @Override
                        public void onRemove(Progress progress) {

                        }
                    });
                    // The task runs on OkDownload's own thread pool, not this class's executor, so
                    // this loop only queues downloads and returns.
                    OkDownload.getInstance().getThreadPool().execute(task);
                }
            }
        });

    }

    /**
     * 判断路径是否位于数据目录内
     */
    private static boolean isInsideDataDir(String path) {
        try {
            String base = new File(String.valueOf(FileUtils.getRootPath())).getCanonicalPath() + File.separator;
            return new File(path).getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            e.printStackTrace();
            // If canonicalising fails, the path counts as outside, so downloadTodo skips that
            // entry.
            return false;
        }
    }

    /**
     * 日志上报
     */
    public void reportLog(String eventCode, String logLevel, String applicationCode, String logContent) {
        if(executorService == null) {
            linkBlockQueue = new LinkedBlockingQueue<>();
            executorService = new ThreadPoolExecutor(THREAD_SIZE, 10, KEEP_ALIVE_TIME,
                    KEEP_ALIVE_TIME_UNIT, linkBlockQueue);
        }
        executorService.execute(() -> {
            // Each report has a fixed source string, and the caller's event code, level,
            // application code and content are passed through unchanged.
            LogRequestParams logRequestParams = new LogRequestParams(eventCode,"YZJ",logLevel,applicationCode,logContent);
            ArrayList<LogRequestParams> logRequestParamses = new ArrayList<>();
            logRequestParamses.add(logRequestParams);
            // The proxy comes from createLogApi rather than create, and the body is a one-element
            // list holding this single log entry.
            ApiServiceFactory.createLogApi(API.class).reportLog(logRequestParamses)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io()).subscribe(new Subscriber<ResponseBody>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    // A failed report is only logged locally. There is no retry and no queueing
                    // for later.
                    LogUtils.log("上报日志服务接口报错！");
                }

                @Override
                public void onNext(ResponseBody abs) {
                    try {
                        String str = abs.string().toString();
                        ResultResponse response = new Gson().fromJson(str, ResultResponse.class);
                        if (response.getStatusCode() == 200) {
                            LogUtils.log("日志上报成功");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        });
    }

    /**
     * 查询离线包Version
     */
    public void getOfflinePackageVersion(String appId) {
        if(executorService == null) {
            linkBlockQueue = new LinkedBlockingQueue<>();
            executorService = new ThreadPoolExecutor(THREAD_SIZE, 10, KEEP_ALIVE_TIME,
                    KEEP_ALIVE_TIME_UNIT, linkBlockQueue);
        }
        executorService.execute(() -> {
            // Fetches the server's package version for one appId and updates that app's
            // AppMenuInfo. Nothing is returned to the caller.
            ApiServiceFactory.create(API.class).getPackageVersion(appId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Subscriber<ResponseBody>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            LogUtils.log(e.getMessage());
                        }

                        @Override
                        public void onNext(ResponseBody abs) {
                            try {
                                String str = abs.string().toString();
                                Gson gson = new Gson();
                                ResultResponse responseModel = gson.fromJson(str, ResultResponse.class);
                                if (responseModel.getStatusCode() == 200) {
                                    String newVersion = responseModel.getData();
                                    // Without a local menu entry for appId the lookup gives
                                    // nothing to compare against. The dereference then throws, and
                                    // the catch leaves nothing saved.
                                    AppMenuInfo oldPackageItem = AppMenuManager.getInstance().getMenuByAppIdForUpdate(appId);
                                    // 本地版本与服务器版本不一致时更新
                                    if (!oldPackageItem.PackageVersion.equals(newVersion)) {
                                        oldPackageItem.PackageVersion = newVersion;
                                        // When the version changes, the new version and
                                        // isPackageUpdate 0 are saved together. Equal versions
                                        // leave the record untouched.
                                        oldPackageItem.isPackageUpdate = 0;
                                        AppMenuManager.getInstance().updateMenu(oldPackageItem);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

        });
    }

    /**
     * 获取定位信息: starts one location request and stores the address it reports in UserBaseInfo
     * (read back by the plugin through getIsLocationInfo).
     */
    public void getLocationInfo(Context context) {
        if(executorService == null) {
            linkBlockQueue = new LinkedBlockingQueue<>();
            executorService = new ThreadPoolExecutor(THREAD_SIZE, 10, KEEP_ALIVE_TIME,
                    KEEP_ALIVE_TIME_UNIT, linkBlockQueue);
        }
        executorService.submit(() -> {
            LocationClient mLocationClient = new LocationClient(context);     //声明LocationClient类
            mLocationClient.registerLocationListener(new BDAbstractLocationListener() {
                @Override
                public void onReceiveLocation(BDLocation bdLocation) {
                    UserBaseInfo.getInstance().saveIsLocationInfo(bdLocation.getAddrStr());
                    mLocationClient.unRegisterLocationListener(this);
                    mLocationClient.stop();
                }
            });
            LocationClientOption option = new LocationClientOption();
            option.setIsNeedAddress(true);
            mLocationClient.setLocOption(option);//设置定位参数
            mLocationClient.start();//开始定位
        });
    }

    // 解析接口错误信息，登录认证失败时通知重新登录
    public String onResponseError(Throwable t) {
        String result = "";
        // Only HttpException error bodies are inspected. Any other throwable, such as a timeout,
        // returns "" without a broadcast.
        if (t instanceof HttpException) {
            HttpException exception = (HttpException) t;
            try {
                // An HTTP error body can be read only once, so it is held in error for the log,
                // the substring test and the JSON parse below.
                String error = exception.response().errorBody().string();

                LogUtils.log(error);

                // A substring match on the raw body text, made before any parsing. A body
                // containing one of these codes anywhere is treated as an auth failure.
                if (error.contains("80001") || error.contains("80002")|| error.contains("8000")) {
                    //登录认证失败,需要重新登录
                    try {
                        // The body must have the shape {"error":{"message":...}}. Any other shape
                        // throws JSONException, so no broadcast is sent and "" is returned.
                        JSONObject jsonObject = new JSONObject(error);
                        JSONObject err = jsonObject.getJSONObject("error");
                        String message = err.getString("message");
                        result = message;
                        // The return_login broadcast carries the server's message under "Message",
                        // the same extra getVersion uses. Receivers in this process can therefore
                        // show it on the login screen.
                        Intent intent = new Intent();
                        intent.setAction("return_login");
                        intent.putExtra("Message", message);
                        LocalBroadcastManager.getInstance(BaseApplication.getInstance().getContext())
                                .sendBroadcast(intent);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Returns the server's message only when an auth failure was recognised and parsed.
        // Callers such as getApplicationMenu put this value, possibly empty, under RESULT.
        return result;
    }

}
