/*
 * Logging: log and debug write to logcat (tag com.dalteto.zhdc unless one is given); writeLog
 * also adds the line to the app log file that the log screen shows.
 */
package com.dalteto.mobile.util;

import android.util.Log;

import com.dalteto.mobile.base.Constant;
import com.dalteto.mobile.service.FileOperationThreadPool;

public final class LogUtils {

    private LogUtils() {
    }

    public static void log(String msg) {
        log(Constant.TAG, msg);
    }

    public static void log(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void writeLog(String msg) {
        log(msg);
        FileOperationThreadPool.getInstance().writeLog(msg);
    }
}
