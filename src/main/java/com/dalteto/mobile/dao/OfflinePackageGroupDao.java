/*
 * Table of offline package groups (table_offline_group): lists and clears them.
 */
package com.dalteto.mobile.dao;

import com.dalteto.mobile.base.BaseApplication;
import com.dalteto.mobile.entity.OfflinePackageGroupInfo;
import com.dalteto.mobile.service.FileOperationThreadPool;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * 离线组表
 */
public class OfflinePackageGroupDao {

    /**
     * 查询离线组数据
     */
    public static List<OfflinePackageGroupInfo> getAll() {
        // Reads every row of table_offline_group with no filter and no explicit order. GROUP_ID
        // and GROUP_ORDER are mapped as integers and GROUP_NAME as a string.
        List<OfflinePackageGroupInfo> groupPackageInfos = new ArrayList<>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            // Reopens through onOpenDatabase when the manager hands back a closed handle.
            db = DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).openDatabase();
            if (!db.isOpen()) {
                db = DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).onOpenDatabase();
            }
            cursor = DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).queryAll(db, "table_offline_group");
            while (cursor.moveToNext()) {
                OfflinePackageGroupInfo groupPackageInfo = new OfflinePackageGroupInfo();
                groupPackageInfo.GroupId = cursor.getInt(cursor.getColumnIndex("GROUP_ID"));
                groupPackageInfo.GroupName = cursor.getString(cursor.getColumnIndex("GROUP_NAME"));
                groupPackageInfo.GroupOrder = cursor.getInt(cursor.getColumnIndex("GROUP_ORDER"));
                groupPackageInfos.add(groupPackageInfo);
            }
        } catch (Exception e) {
            // Errors are reported and swallowed, so the caller gets the groups read before the
            // failure, or an empty list.
            e.printStackTrace();
            com.tencent.bugly.crashreport.CrashReport.postCatchedException(e);
            FileOperationThreadPool.getInstance().writeLog("OfflinePackageGroupTableOperation queryAllPackageGroupInfo:"+e.getMessage());
        }finally {
            // Closes the cursor first, then the database, and the database only if it was opened
            // and is still open.
            if (cursor != null) {
                cursor.close();
            }
            if (db != null && db.isOpen()) {
                DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).closeDatabase();
            }
        }
        return groupPackageInfos;
    }

    /**
     * 删除离线组记录
     */
    public static void clearAll() {
        // Empties table_offline_group only; package rows stay until OfflinePackageDao.clearAll is
        // called.
        try {
            DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).deleteTableData("table_offline_group");
        } catch (Exception e) {
            e.printStackTrace();
            com.tencent.bugly.crashreport.CrashReport.postCatchedException(e);
            FileOperationThreadPool.getInstance().writeLog("OfflinePackageGroupTableOperation deleteAllPackageInfo:"+e.getMessage());
        }
    }
}
