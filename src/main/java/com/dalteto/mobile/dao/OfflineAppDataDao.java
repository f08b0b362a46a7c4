/*
 * Table of offline app data downloaded per project (table_project_data): saves, reads and updates
 * the download record of an app under a project.
 */
package com.dalteto.mobile.dao;

import android.content.ContentValues;

import com.dalteto.mobile.base.BaseApplication;
import com.dalteto.mobile.entity.DownloadOfflineAppDataInfo;
import com.dalteto.mobile.service.FileOperationThreadPool;
import com.dalteto.mobile.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Data access for table_project_data, where each row records one app downloaded under a project.
 * Every instance method is synchronized on the instance, so the lookup inside save and the write
 * that follows it do not interleave with other calls on that same instance.
 */
public class OfflineAppDataDao {
    /**
     * Created lazily by getInstance on the first call and reused afterwards.
     */
    private static OfflineAppDataDao instance;
    /**
     * Written by getDownloadInfo: reset to false at the start of each call and set to true when
     * its query throws. save reads it right after its own lookup, because a missing row and a
     * failed query both come back as null.
     */
    private boolean lastQueryFailed;

    /**
     * Returns the cached instance, building it only when none exists yet.
     */
    public static OfflineAppDataDao getInstance() {
        if (instance == null) {
            instance = new OfflineAppDataDao();
        }
        return instance;
    }

    /**
     * 根据projectId查询
     */
    public synchronized List<DownloadOfflineAppDataInfo> getListByProjectId(String projectId) {
        // Returns every row whose projectID matches, with all six columns copied into one info
        // object per row. The list is empty both when nothing matches and when the query throws,
        // so callers cannot tell the two cases apart.
        List<DownloadOfflineAppDataInfo> list = new ArrayList<DownloadOfflineAppDataInfo>();
        SQLiteDatabase mDb = null;
        net.sqlcipher.Cursor cursor = null;
        try {
            // Takes the handle from the manager and falls back to onOpenDatabase when that handle
            // is already closed, so the query runs on a reopened handle rather than a closed one.
            mDb = DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).openDatabase();
            if (!mDb.isOpen())
                mDb = DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).onOpenDatabase();
            cursor = DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).queryByField(mDb, "table_project_data",
                    "projectID", projectId);
            // Column indexes are looked up by name for each row, so the mapping does not depend on
            // the order of the table's columns.
            while (cursor.moveToNext()) {
                DownloadOfflineAppDataInfo info = new DownloadOfflineAppDataInfo();
                info.appID = cursor.getString(cursor.getColumnIndex("appID"));
                info.appName = cursor.getString(cursor.getColumnIndex("appName"));
                info.downloadDate = cursor.getString(cursor.getColumnIndex("downloadDate"));
                info.projectId = cursor.getString(cursor.getColumnIndex("projectID"));
                info.offlineDataPacketUrl = cursor.getString(cursor.getColumnIndex("offlineDataPacketUrl"));
                info.updateState = cursor.getInt(cursor.getColumnIndex("updateState"));
                list.add(info);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.log("ProjectDataDownloadTableOperation queryAllData:" + e.getMessage());
        } finally {
            // The cursor is closed before the database. The database is closed only if it was
            // obtained and is still open, so an exception thrown while opening skips the close.
            if (cursor != null) {
                cursor.close();
            }
            if (mDb != null && mDb.isOpen()) {
                DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).closeDatabase();
            }
        }
        return list;
    }

    /**
     * Looks up the row for one project and app pair and returns it, or null when no row matches or
     * the query throws; lastQueryFailed tells these two cases apart.
     */
    public synchronized DownloadOfflineAppDataInfo getDownloadInfo(String projectId, String appId) {
        DownloadOfflineAppDataInfo result = null;
        lastQueryFailed = false;
        SQLiteDatabase mDb = null;
        net.sqlcipher.Cursor cursor = null;
        try {
            mDb = DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).openDatabase();
            if (!mDb.isOpen())
                mDb = DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).onOpenDatabase();
            // Builds the filter with both values escaped and quoted. For projectId p1 and appId
            // a'b it yields projectID ='p1' and appID ='a''b'.
            StringBuffer whereArgs = new StringBuffer();
            whereArgs.append("projectID").append(" ='").append(escapeSqlValue(projectId)).append("' and ").append(
                    "appID").append(" ='").append(escapeSqlValue(appId)).append("'");
            cursor = DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).queryByWhere(mDb, "table_project_data", whereArgs.toString());

            // Each matching row replaces result, so if several rows share the pair, the last one
            // read is returned.
            while (cursor.moveToNext()) {
                result = new DownloadOfflineAppDataInfo();
                result.appName = cursor.getString(cursor.getColumnIndex("appName"));
                result.projectId = cursor.getString(cursor.getColumnIndex("projectID"));
                result.downloadDate = cursor.getString(cursor.getColumnIndex("downloadDate"));
                result.appID = cursor.getString(cursor.getColumnIndex("appID"));
                result.offlineDataPacketUrl = cursor.getString(cursor.getColumnIndex("offlineDataPacketUrl"));
                result.updateState = cursor.getInt(cursor.getColumnIndex("updateState"));
            }
        } catch (Exception e) {
            // The failure is marked before logging so that save skips its insert.
            lastQueryFailed = true;
            e.printStackTrace();
            LogUtils.log("OfflineAppDataDao getDownloadInfo:" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (mDb != null && mDb.isOpen()) {
                DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).closeDatabase();
            }
        }
        return result;
    }

    /**
     * Inserts the record when no row exists for its project and app pair, and otherwise updates
     * that row. The nested getDownloadInfo call is synchronized on the same instance, and Java
     * locks are re-entrant, so the lookup and the write run under one lock.
     */
    public synchronized void save(DownloadOfflineAppDataInfo info) {
        DownloadOfflineAppDataInfo temp = getDownloadInfo(info.projectId, info.appID);
        if (temp == null) {
            // A null from a failed lookup says nothing about whether the row exists, so nothing is
            // written rather than adding a second row for the same pair.
            if (lastQueryFailed) {
                LogUtils.log("OfflineAppDataDao save: query failed, record not saved");
                return;
            }
            insertInfo(info);
        } else {
            try {
                // Only downloadDate and updateState are rewritten; appName and
                // offlineDataPacketUrl keep the values already stored in the row.
                ContentValues cv = new ContentValues();
                cv.put("downloadDate", info.downloadDate);
                cv.put("updateState", info.updateState);
                StringBuffer whereArgs = new StringBuffer();
                // Uses the same filter as getDownloadInfo, built from the record's own projectId
                // and appID.
                whereArgs.append("projectID").append(" ='").append(escapeSqlValue(info.projectId)).append("' and ")
                        .append("appID").append(" ='").append(escapeSqlValue(info.appID)).append("'");
                DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).updateDataByWhere("table_project_data"
                        , whereArgs.toString(), cv);
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.log("UploadCompleteTableOperation updateTaskInfo:" + e.getMessage());
            }
        }
    }

    /**
     * Sets updateState on the rows matching both appId and projectId and leaves the other columns
     * as they are. The method returns nothing and catches every exception, so the caller learns
     * neither of a failure nor of a missing row.
     */
    public synchronized void updateStatus(String appId, int state, String projectId) {
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("updateState", state);
            StringBuffer whereArgs = new StringBuffer();
            whereArgs.append("appID").append(" ='").append(escapeSqlValue(appId)).append("' and ").append(
                    "projectID").append(" = '").append(escapeSqlValue(projectId)).append("'");
            DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).updateDataByWhere("table_project_data", whereArgs
                    .toString(), contentValues);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.log("UploadCompleteTableOperation updateTaskInfo:" + e.getMessage());
        }
    }

    /**
     * Writes all six fields as a new row and does not look for an existing row itself; save calls
     * it only after a lookup that succeeded and found none.
     */
    public synchronized void insertInfo(DownloadOfflineAppDataInfo info) {
        try {
            ContentValues cv = new ContentValues();
            cv.put("projectID", info.projectId);
            cv.put("downloadDate", info.downloadDate);
            cv.put("appName", info.appName);
            cv.put("appID", info.appID);
            cv.put("offlineDataPacketUrl", info.offlineDataPacketUrl);
            cv.put("updateState", info.updateState);
            DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).insertData("table_project_data", cv);
        } catch (Exception e) {
            e.printStackTrace();
            com.tencent.bugly.crashreport.CrashReport.postCatchedException(e);
            FileOperationThreadPool.getInstance().writeLog("DownloadAppInfoTableOperation insertData:" + e.getMessage());
        }
    }

    /**
     * Removes every row of table_project_data; a failure is reported and swallowed.
     */
    public synchronized void clearAll() {
        try {
            DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).deleteTableData("table_project_data");
        } catch (Exception e) {
            com.tencent.bugly.crashreport.CrashReport.postCatchedException(e);
            e.printStackTrace();
            FileOperationThreadPool.getInstance().writeLog("DownloadAppInfoTableOperation deleteAllInfo:" + e.getMessage());
        }
    }

    // Doubles single quotes so a value cannot break out of its quoted SQL literal
    private static String escapeSqlValue(String value) {
        // A null value stays null, and StringBuffer.append then writes the text null, so a null
        // appId is matched as appID ='null'.
        return value == null ? null : value.replace("'", "''");
    }
}
