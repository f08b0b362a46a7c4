/*
 * The application object. onCreate keeps the single instance and starts the download engine,
 * crash reporting, push and the encrypted database library. It also counts started activities:
 * when the count drops to 0, other than for a configuration change, the app has gone to the
 * background and the is_form_foregroud pref is set; when the app comes back with that pref set
 * and a gesture password saved, GesturePasswordActivity is shown over the returning screen.
 * StartActivity clears the pref, so a cold start is not locked. getAddress gives the API base
 * address that the login screen stores.
 */
package com.dalteto.mobile.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.dalteto.mobile.activity.center.GesturePasswordActivity;
import com.dalteto.mobile.service.BaseRequestDataThreadPool;
import com.dalteto.mobile.util.SpUtils;
import com.lzy.okgo.OkGo;
import com.tencent.bugly.crashreport.CrashReport;

import net.sqlcipher.database.SQLiteDatabase;

public class BaseApplication extends Application {

    private static BaseApplication instance;
    /**
     * Activities between onStart and onStop; 0 means the app is in the background, unless the last
     * one stopped only to be recreated for a configuration change.
     */
    private int startedCount;
    /**
     * Whether the last stopped activity was stopped only to be recreated for a configuration change.
     */
    private boolean changingConfigurations;

    public static BaseApplication getInstance() {
        return instance;
    }

    public Context getContext() {
        return getApplicationContext();
    }

    /**
     * API base address ending in "/" (pref base_url, written by the login screen).
     */
    public static String getAddress() {
        return UserBaseInfo.getInstance().getBaseUrl();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        OkGo.getInstance().init(this);
        CrashReport.initCrashReport(this);
        JPushInterface.init(this);
        SQLiteDatabase.loadLibs(this);
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                if (startedCount++ == 0 && !changingConfigurations
                        && (boolean) SpUtils.get(getContext(), Constant.USER.IS_FORM_FOREGROUD, false)) {
                    BaseRequestDataThreadPool.getInstance().writeEventTrackingFunc(Constant.EventNames.APP_ON_FOREGROUD);
                    if (!TextUtils.isEmpty(UserBaseInfo.getInstance().getGesturePassword())
                            && !(activity instanceof GesturePasswordActivity)) {
                        GesturePasswordActivity.launch(activity);
                    }
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                changingConfigurations = activity.isChangingConfigurations();
                if (--startedCount == 0 && !changingConfigurations) {
                    SpUtils.put(getContext(), Constant.USER.IS_FORM_FOREGROUD, true);
                    BaseRequestDataThreadPool.getInstance().writeEventTrackingFunc(Constant.EventNames.APP_ON_BACKGROUD);
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }
}
