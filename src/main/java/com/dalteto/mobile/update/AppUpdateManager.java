/*
 * Checks a remote update service for a newer build of this app, downloads the new APK and starts
 * the system installer for it. checkUpdateApp builds its own Retrofit client on each call and
 * sends the current version name, package name and platform. It reports through UpdateCallback on
 * the main thread and turns every failure or unexpected answer into onNonUpdate. downloadApk saves
 * update.apk in the app's external files app folder, and installApk opens that same file, so
 * install only after the download listener reports completion.
 */
package com.dalteto.mobile.update;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;

import com.dalteto.mobile.base.BaseApplication;
import com.dalteto.mobile.http.API;
import com.dalteto.mobile.util.AppUtils;
import com.dalteto.mobile.util.LogUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadListener;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.android.schedulers.AndroidSchedulers;
import rx.Subscriber;
import rx.schedulers.Schedulers;

/**
 * 检查新版本、下载最新的 apk 文件并执行安装。
 */

public class AppUpdateManager {

    /**
     * 构造器
     *
     * @return AppUpdateManager 对象实例
     */
    public static AppUpdateManager getInstance() {
        // Each call builds a new object, but the class keeps no fields, so any instance behaves
        // the same.
        return new AppUpdateManager();
    }

    /**
     * 检查新版本
     * @param updateCallback 检查结果的回调
     */
    public void checkUpdateApp(@NonNull final UpdateCallback updateCallback) {
        //创建一个Retrofit

        Retrofit.Builder builder = new Retrofit.Builder()
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create());
        // The client is local to this check, so these timeouts and headers apply only to update
        // requests.
        OkHttpClient.Builder okHttpClient = new OkHttpClient.Builder();
        //设置超时
        okHttpClient.connectTimeout(30, TimeUnit.SECONDS);

        okHttpClient.readTimeout(30, TimeUnit.SECONDS);

        okHttpClient.writeTimeout(30, TimeUnit.SECONDS);
        //设置拦截器
        okHttpClient.addInterceptor(new Interceptor() {
            // Runs for every request of this client; header() replaces a header of the same name
            // instead of adding a second one.
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                //在这里对okhttp进行一些配置
                //加入头部
                Request request = chain.request()
                        .newBuilder()
                        .header("Content-Type", "application/json;charset=UTF-8")//
                        .header("Cache-Control", "no-cache")
                        .build();
                return chain.proceed(request);
            }
        });

        builder.baseUrl("http://app.update-server.example/b/pgyer/")
                .client(okHttpClient.build())
                .addConverterFactory(GsonConverterFactory.create());

        Retrofit retrofit = builder.build();
        Context context = BaseApplication.getInstance().getContext();

        API api = retrofit.create(API.class);
        // Sent with a leading v, e.g. versionName 2.1.0 becomes "v2.1.0".
        String version = "v"+  AppUtils.getVersionName(context);
        String packageName = context.getPackageName();
        String type = "Android";

        // The request runs on an RxJava IO thread while the callbacks below run on the Android
        // main thread, so UpdateCallback may touch views.
        api.checkUpdate(version, packageName, type).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ResponseBody>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                        // Network and HTTP errors are only logged and reported as no update, so
                        // the caller cannot tell a failed check from an up-to-date app.
                        LogUtils.log(e.toString());
                        updateCallback.onNonUpdate();

                    }

                    @Override
                    public void onNext(ResponseBody response) {
                        //这个jsonObject接收整个json
                        String str = null;
                        try {
                            // Expected body shape is
                            // {"statusCode":200,"data":{"result":true,"Url":...}}; a missing key
                            // or bad JSON throws and ends in the catch below as no update.
                            str = response.string().toString();
                            JSONObject responseJson = new JSONObject(str);
                            Integer statusCode = responseJson.getInt(
                                    "statusCode");
                            if(statusCode == 200) {
                                JSONObject jsonobject_data = new JSONObject(responseJson.getString(
                                        "data"));
                                LogUtils.log(jsonobject_data.toString());

                                boolean result = jsonobject_data.getBoolean("result");
                                if(result) {
                                    String UrlString = jsonobject_data.getString("Url");
                                    // A Url without "http" anywhere in it, such as an empty
                                    // string, counts as no update.
                                    if (!UrlString.contains("http")){
                                        updateCallback.onNonUpdate();
                                    }else  {
                                        String urlString = jsonobject_data.getString("Url");
                                        updateCallback.onUpdate(urlString);
                                    }
                                }else {
                                    updateCallback.onNonUpdate();

                                }
                            }else {
                                updateCallback.onNonUpdate();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            updateCallback.onNonUpdate();

                        }
                    }
                });

    }


    /**
     * 下载最新的 apk 文件
     *
     * @param url      apk 下载地址
     * @param listener 下载过程回调
     */
    public void downloadApk(@NonNull String url, DownloadListener listener) {

        Context context = BaseApplication.getInstance().getApplicationContext();

        // The url is also the task's tag, and the fixed file name update.apk in the external app
        // folder is the file installApk looks for.
        OkDownload.request(url, OkGo.get(url))
                .fileName("update.apk")
                .folder(context.getExternalFilesDir("/app/").getAbsolutePath())
                .save()
                .register(listener)
                .start();
    }

    /**
     * 执行安装 App
     *
     * @param context 上下文
     * @throws Exception 安装过程出错
     */
     public void installApk(Context context) throws Exception {


        try {

            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Must resolve to the same file that downloadApk wrote.
            File apkFilePath = new File(context.getExternalFilesDir(null).getAbsolutePath() + "/app/update.apk");

            // With no downloaded file there is nothing to install, and the method returns quietly
            // without an error.
            if (!apkFilePath.exists()) return;
            Uri uri = Uri.fromFile(apkFilePath);
            if (null != uri) {
                if (Build.VERSION.SDK_INT >= 24) {
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);

                    intent.addCategory(intent.CATEGORY_DEFAULT);
                    // The authority must match the FileProvider declared for the app, or
                    // getUriForFile throws and the error is rethrown below.
                    uri = FileProvider.getUriForFile(context, "com.dalteto.mobile.ydzj.shop.provider", apkFilePath);
                    intent.setDataAndType(uri, "application/vnd.android.package-archive");

                    context.startActivity(intent);
                } else {
                    // Before API 24 the plain file Uri works; NEW_TASK lets a non-activity context
                    // start the installer.
                    intent.setDataAndType(uri, "application/vnd.android.package-archive");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including no app able to handle the install intent, is printed and
            // rethrown wrapped as the declared Exception.
            throw new Exception(e);
        }


    }

    /**
     * 下载更新的回调
     */
    public interface UpdateCallback {
        /**
         * 无更新的时候执行的回调
         */
        void onNonUpdate();

        /**
         * 后台有更新之后执行的回调
         *
         * @param url 新版本的地址
         */
        void onUpdate(String url);
    }


}
