/*
 * File helpers and the app's storage layout. Everything lives under the app's external files
 * directory (getCachePath, the base that ifcaimg:// addresses resolve against):
 * packages/ (getRootPath: offline H5 apps <AppId>/index.html with their ProjectData, TodoData and
 * Temp folders, MenuIcon/, the header photo and the app logs), upload/ (getMediaRootPath, also
 * the cache of getCacheDir: photos, with audio/ and video/ below it) and download/
 * (getOfflinePackageDir: offline package zips). The directory getters create their directory and
 * end with "/".
 */
package com.dalteto.mobile.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.dalteto.mobile.base.BaseApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public final class FileUtils {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private FileUtils() {
    }

    private static String dir(String path) {
        new File(path).mkdirs();
        return path;
    }

    /**
     * The storage base.
     */
    public static String getCachePath() {
        return dir(BaseApplication.getInstance().getExternalFilesDir(null).getPath() + "/");
    }

    /**
     * The offline H5 apps' root.
     */
    public static String getRootPath() {
        return dir(getCachePath() + "packages/");
    }

    public static String getOfflinePackageDir() {
        return dir(getCachePath() + "download/");
    }

    /**
     * Photos taken or picked, and the media folders.
     */
    public static String getMediaRootPath() {
        return dir(getCachePath() + "upload/");
    }

    /**
     * The cache that the cache size counts and the offline cache clean-up empties of photos: the
     * media folder.
     */
    public static String getCacheDir() {
        return getMediaRootPath();
    }

    public static String getAudioDir() {
        return dir(getMediaRootPath() + "audio/");
    }

    public static String getVideoDir() {
        return dir(getMediaRootPath() + "video/");
    }

    public static Uri getUriForFile(Context context, File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
    }

    /**
     * The file path behind a file or media content Uri, or null when there is none.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
            cursor.close();
        }
        return path;
    }

    public static boolean isFileExists(String path) {
        return new File(path).exists();
    }

    public static boolean isFileExists(File file) {
        return file.exists();
    }

    /**
     * True for a file that exists and is not empty.
     */
    public static boolean isFileValid(File file) {
        return file.exists() && file.length() > 0;
    }

    public static boolean isDirectory(String path) {
        return new File(path).isDirectory();
    }

    public static boolean createDirectory(String path) {
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }

    /**
     * Creates the file and its parent folders unless it exists; true when it exists afterwards.
     */
    public static boolean createFile(File file) {
        if (file.exists()) {
            return true;
        }
        file.getParentFile().mkdirs();
        try {
            return file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean createFile(String path) {
        return createFile(new File(path));
    }

    public static boolean deleteFile(File file) {
        return file.delete();
    }

    public static boolean deleteFile(String path) {
        return deleteFile(new File(path));
    }

    /**
     * Deletes a folder with everything in it.
     */
    public static boolean deleteDirectory(File dir) {
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    deleteDirectory(child);
                } else {
                    child.delete();
                }
            }
        }
        return dir.delete();
    }

    public static boolean deleteDirectory(String path) {
        return deleteDirectory(new File(path));
    }

    /**
     * Deletes the files directly in a folder whose names end with suffix.
     */
    public static void deleteFilesBySuffix(String dirPath, String suffix) {
        for (File file : listFiles(new File(dirPath))) {
            if (file.isFile() && file.getName().endsWith(suffix)) {
                file.delete();
            }
        }
    }

    public static boolean renameFile(File file, String newName) {
        return file.renameTo(new File(file.getParent(), newName));
    }

    public static List<File> listFiles(File dir) {
        File[] files = dir.listFiles();
        return files == null ? new ArrayList<File>() : new ArrayList<>(Arrays.asList(files));
    }

    public static long getFileSize(File file) {
        return file.length();
    }

    /**
     * The size in bytes of a file, or of everything in a folder.
     */
    public static long getSize(String path) {
        return sizeOf(new File(path));
    }

    private static long sizeOf(File file) {
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        for (File child : listFiles(file)) {
            size += sizeOf(child);
        }
        return size;
    }

    /**
     * A byte count as text, e.g. 512B, 1.50KB, 2.25MB, 1.00GB.
     */
    public static String formatFileSize(long size) {
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return String.format(Locale.getDefault(), "%.2fKB", size / 1024.0);
        } else if (size < 1024 * 1024 * 1024) {
            return String.format(Locale.getDefault(), "%.2fMB", size / (1024.0 * 1024));
        }
        return String.format(Locale.getDefault(), "%.2fGB", size / (1024.0 * 1024 * 1024));
    }

    public static boolean copyFile(File source, File target) {
        try (InputStream in = new FileInputStream(source)) {
            return writeStream(target, in, false);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean copyFile(String sourcePath, String targetPath) {
        return copyFile(new File(sourcePath), new File(targetPath));
    }

    /**
     * Copies an asset folder with its subfolders into destDir.
     */
    public static void copyAssetDir(Context context, String assetDir, String destDir) throws IOException {
        AssetManager assets = context.getAssets();
        new File(destDir).mkdirs();
        for (String name : assets.list(assetDir)) {
            String assetPath = assetDir + "/" + name;
            String destPath = destDir + "/" + name;
            if (assets.list(assetPath).length > 0) {
                copyAssetDir(context, assetPath, destPath);
            } else {
                try (InputStream in = assets.open(assetPath)) {
                    writeStream(new File(destPath), in, false);
                }
            }
        }
    }

    /**
     * Writes a download stream to fileName in file's folder, replacing an existing file when
     * overwrite is set; returns the written file, or null when writing failed.
     */
    public static File saveStream(File file, InputStream in, String fileName, boolean overwrite) {
        File target = new File(file.getParentFile(), fileName);
        if (target.exists() && !overwrite) {
            return target;
        }
        try {
            writeStream(target, in, false);
            return target;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private static boolean writeStream(File target, InputStream in, boolean append) throws IOException {
        target.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(target, append)) {
            copy(in, out);
        }
        return true;
    }

    static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
    }

    /**
     * Writes text to the file (UTF-8), after its old content when append is set; true on success.
     */
    public static boolean appendToFile(String path, String text, boolean append) {
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file, append)) {
            out.write(text.getBytes(UTF_8));
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The whole file as UTF-8 text, or null when it cannot be read.
     */
    public static String readFileToString(String path) {
        try (InputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            return new String(out.toByteArray(), UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The file's MD5 as 32 lowercase hex digits, or "" when it cannot be read.
     */
    public static String getFileMd5(String path) {
        try (InputStream in = new FileInputStream(path)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                digest.update(buffer, 0, count);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
