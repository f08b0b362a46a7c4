/*
 * The app's SharedPreferences store. The native settings live in ifca_share_data; creating an
 * SpUtils with another file name (the web pages' storage, ifca_webview_share_data) makes the
 * static methods use that file for the calls made on the same thread from then on, until an SpUtils
 * is created with another name; other threads keep their file. Values are strings or booleans.
 */
package com.dalteto.mobile.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalteto.mobile.base.Constant;

import java.util.Set;

public class SpUtils {

    private static final ThreadLocal<String> fileName = new ThreadLocal<>();

    public SpUtils(String fileName) {
        SpUtils.fileName.set(fileName);
    }

    private static SharedPreferences prefs(Context context) {
        String name = fileName.get();
        return context.getSharedPreferences(name == null ? Constant.ShareFileName.NATIVE_SHARE_NAME : name, Context.MODE_PRIVATE);
    }

    /**
     * The value stored under key, or defaultValue when there is none.
     */
    @SuppressWarnings("unchecked")
    public static <T> T get(Context context, String key, T defaultValue) {
        Object value = prefs(context).getAll().get(key);
        return value == null ? defaultValue : (T) value;
    }

    /**
     * Stores a boolean or a string; true when it was written.
     */
    public static boolean put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            editor.putString(key, (String) value);
        }
        return editor.commit();
    }

    public static void remove(Context context, String key) {
        prefs(context).edit().remove(key).commit();
    }

    public static void clearAll(Context context) {
        prefs(context).edit().clear().commit();
    }

    public static Set<String> getAllKeys(Context context) {
        return prefs(context).getAll().keySet();
    }
}
