/*
 * Opens a local file in an app that can view its type (chosen by file extension), handing the
 * file over through the app's FileProvider.
 */
package com.dalteto.mobile.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.Locale;

public final class FileOpenUtils {

    private FileOpenUtils() {
    }

    /**
     * True when a viewer was started; false when the file is missing or no app can open it.
     */
    public static boolean openFile(Activity activity, File file) {
        if (!file.exists()) {
            return false;
        }
        String name = file.getName();
        String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ENGLISH);
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(FileUtils.getUriForFile(activity, file), type == null ? "*/*" : type);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    public static boolean openFile(Activity activity, String path) {
        return openFile(activity, new File(path));
    }
}
