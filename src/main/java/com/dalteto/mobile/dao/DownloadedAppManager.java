/*
 * Table of downloaded offline app packages (table_downloaded_app): saves, lists and clears them.
 */
package com.dalteto.mobile.dao;

import android.content.ContentValues;

import com.dalteto.mobile.base.BaseApplication;
import com.dalteto.mobile.entity.DownloadedAppInfo;
import com.dalteto.mobile.service.FileOperationThreadPool;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * Static helpers over table_downloaded_app. Every method fetches the DBCipherManager singleton
 * built from the application context.
 */
public class DownloadedAppManager {

    /**
     * 插入下载 记录
     * @param downloadedAppInfo 下载的应用信息
     */
    public static void saveDownloadedApp(DownloadedAppInfo downloadedAppInfo){
        try {
            ContentValues  insertValues = new ContentValues();
            insertValues.put("FILE_NAME", downloadedAppInfo.fileName);
            insertValues.put("URL_PATH", downloadedAppInfo.urlPath);
            insertValues.put("FILE_PATH", downloadedAppInfo.filePath);
            insertValues.put("PACKAGE_ETAG", downloadedAppInfo.packageETag);
            insertValues.put("TOTAL_LENGTH", String.valueOf(downloadedAppInfo.totalLenght));
            insertValues.put("STR_FILE_SIZE", downloadedAppInfo.strFileSize);
            DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).insertData("table_downloaded_app", insertValues);
        } catch (Exception e) {
            e.printStackTrace();
            com.tencent.bugly.crashreport.CrashReport.postCatchedException(e);
            FileOperationThreadPool.getInstance().writeLog("DownloadAppInfoTableOperation insertData:" + e.getMessage());
        }

    }

    /**
     * 查询所有下载 记录
     */
    public static List<DownloadedAppInfo> getDownloadedApps(){
        List<DownloadedAppInfo> downloadedApps = new ArrayList<DownloadedAppInfo>();
        SQLiteDatabase descDB = null;
        Cursor cursor = null;
        try {
            // The inner catch swallows errors, so the list read up to that point is still
            // returned. The outer try exists only so its finally releases the cursor and database
            // once that return value is computed.
            DownloadedAppInfo downloadedAppInfo;
            try {
                descDB = DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).openDatabase();
                if (!descDB.isOpen()){
                    descDB = DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).onOpenDatabase();
                }
                cursor = DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).queryAll(descDB, "table_downloaded_app");
                while (cursor.moveToNext()) {
                    downloadedAppInfo = new DownloadedAppInfo();
                    downloadedAppInfo.fileName = cursor.getString(cursor.getColumnIndex("FILE_NAME"));
                    // Long.parseLong throws NumberFormatException for null or non-numeric text.
                    // This ends the whole loop, so later rows are skipped too, not just this one.
                    downloadedAppInfo.totalLenght = Long.parseLong(cursor.getString(cursor.getColumnIndex("TOTAL_LENGTH")));
                    downloadedAppInfo.urlPath = cursor.getString(cursor.getColumnIndex("URL_PATH"));
                    downloadedAppInfo.filePath = cursor.getString(cursor.getColumnIndex("FILE_PATH"));
                    downloadedAppInfo.packageETag = cursor.getString(cursor.getColumnIndex("PACKAGE_ETAG"));
                    downloadedAppInfo.strFileSize = cursor.getString(cursor.getColumnIndex("STR_FILE_SIZE"));
                    downloadedApps.add(downloadedAppInfo);
                }
            } catch (Exception e) {
                e.printStackTrace();
                com.tencent.bugly.crashreport.CrashReport.postCatchedException(e);
                FileOperationThreadPool.getInstance().writeLog("DownloadAppInfoTableOperation queryAllDownloadedAppTable:" + e.getMessage());
            }
            return downloadedApps;
        } finally {
            if (cursor != null){
                cursor.close();
            }
            if (descDB != null && descDB.isOpen()){
                DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).closeDatabase();
            }
        }
    }

    /**
     * 删除下载 记录
     */
    public static void clearAll(){
        // Deletes all rows of the table. The files recorded in FILE_PATH are not touched by this
        // method.
        try {
            DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).deleteTableData("table_downloaded_app");
        } catch (Exception e) {
            e.printStackTrace();
            com.tencent.bugly.crashreport.CrashReport.postCatchedException(e);
            FileOperationThreadPool.getInstance().writeLog("DownloadAppInfoTableOperation deleteAllInfo:" + e.getMessage());
        }
    }
}
