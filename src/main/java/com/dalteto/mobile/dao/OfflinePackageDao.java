/*
 * Table of offline packages (tab_offline_package_info): lists them, by group or download state,
 * updates their download state and clears them.
 */
package com.dalteto.mobile.dao;

import com.dalteto.mobile.base.BaseApplication;
import com.dalteto.mobile.entity.OfflinePackageInfo;
import com.dalteto.mobile.service.FileOperationThreadPool;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * 离线包信息表
 */
public class OfflinePackageDao {

    /**
     * 查询APP表数据
     */
    public static List<OfflinePackageInfo> getAllPackages() {
        // Reads every row of tab_offline_package_info with no filter and no explicit order,
        // copying all eight columns into one object per row. The list is empty when the table is
        // empty or when the query throws.
        List<OfflinePackageInfo> packageInfos = new ArrayList<>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            // Opens through the manager and reopens with onOpenDatabase if the handle came back
            // closed.
            db = DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).openDatabase();
            if (!db.isOpen()) {
                db = DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).onOpenDatabase();
            }
            cursor = DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).queryAll(db, "tab_offline_package_info");
            while (cursor.moveToNext()) {
                OfflinePackageInfo packageInfo = new OfflinePackageInfo();
                // APP_GROUP_ID, APP_ORDER and IS_DOWNLOADED are read as integers and the other
                // five columns as strings; every query method in this class uses the same mapping.
                packageInfo.AppGroupId = cursor.getInt(cursor.getColumnIndex("APP_GROUP_ID"));
                packageInfo.AppID = cursor.getString(cursor.getColumnIndex("APP_ID"));
                packageInfo.AppName = cursor.getString(cursor.getColumnIndex("APP_NAME"));
                packageInfo.AppOrder = cursor.getInt(cursor.getColumnIndex("APP_ORDER"));
                packageInfo.PackageETag = cursor.getString(cursor.getColumnIndex("PACKAGE_ETAG"));
                packageInfo.PackageSize = cursor.getString(cursor.getColumnIndex("PACKAGE_SIZE"));
                packageInfo.PackageId = cursor.getString(cursor.getColumnIndex("PACKAGE_ID"));
                packageInfo.IsDownloaded = cursor.getInt(cursor.getColumnIndex("IS_DOWNLOADED"));
                packageInfos.add(packageInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Errors are printed, sent to the crash reporter and passed to the thread pool's
            // writeLog, then swallowed. The caller therefore receives whatever rows were read
            // before the failure.
            com.tencent.bugly.crashreport.CrashReport.postCatchedException(e);
            FileOperationThreadPool.getInstance().writeLog("OfflinePackageInfoTableOperation queryAllDownloadedAppTable:"+e.getMessage());
        }finally {
            // Closes the cursor first, then closes the database only when it was obtained and is
            // still open.
            if (cursor != null) {
                cursor.close();
            }
            if (db != null && db.isOpen()) {
                DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).closeDatabase();
            }
        }
        return packageInfos;
    }

    /**
     * 根据离线组ID查询离线包记录,按APP_ORDER倒序
     */
    public static List<OfflinePackageInfo> getGroupPackages(int groupId) {
        // Returns the packages whose APP_GROUP_ID equals groupId, ordered by APP_ORDER descending.
        // With orders 1, 5 and 3, the list comes back as 5, 3, 1.
        List<OfflinePackageInfo> packageInfoByGroupOrder = new ArrayList<>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).openDatabase();
            if (!db.isOpen()) {
                db = DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).onOpenDatabase();
            }
            // The order clause is passed to queryByIntFieldOrder as raw SQL text, so changing it
            // changes the order that every caller of this method sees.
            cursor = DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).queryByIntFieldOrder(db, "tab_offline_package_info", "APP_GROUP_ID", groupId, "APP_ORDER desc");

            while (cursor.moveToNext()) {
                OfflinePackageInfo packageInfo = new OfflinePackageInfo();
                // Uses the same column mapping as getAllPackages, assigned in a different field
                // order.
                packageInfo.PackageId = cursor.getString(cursor.getColumnIndex("PACKAGE_ID"));
                packageInfo.PackageSize = cursor.getString(cursor.getColumnIndex("PACKAGE_SIZE"));
                packageInfo.PackageETag = cursor.getString(cursor.getColumnIndex("PACKAGE_ETAG"));
                packageInfo.AppOrder = cursor.getInt(cursor.getColumnIndex("APP_ORDER"));
                packageInfo.AppGroupId = cursor.getInt(cursor.getColumnIndex("APP_GROUP_ID"));
                packageInfo.AppID = cursor.getString(cursor.getColumnIndex("APP_ID"));
                packageInfo.AppName = cursor.getString(cursor.getColumnIndex("APP_NAME"));
                packageInfo.IsDownloaded = cursor.getInt(cursor.getColumnIndex("IS_DOWNLOADED"));
                packageInfoByGroupOrder.add(packageInfo);
            }
        } catch (Exception e) {
            // A failure midway leaves the list holding only the rows read so far, still in
            // descending APP_ORDER.
            e.printStackTrace();
            com.tencent.bugly.crashreport.CrashReport.postCatchedException(e);
            FileOperationThreadPool.getInstance().writeLog("OfflinePackageInfoTableOperation queryPackageInfoListByGroupId:"+e.getMessage());
        }finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null && db.isOpen()) {
                DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).closeDatabase();
            }
        }
        return packageInfoByGroupOrder;
    }

    /**
     * 根据离线包下载状态查询离线包信息
     *
     * @param isDownloaded
     */
    public static List<OfflinePackageInfo> queryPackageInfoListByDownloadStatus(int isDownloaded) {
        // Returns the packages whose IS_DOWNLOADED equals the given value exactly. Unlike the two
        // != queries below, this one tests equality, so passing 1 lists the packages marked as
        // downloaded.
        List<OfflinePackageInfo> packageInfoByGroupOrder = new ArrayList<>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).openDatabase();
            if (!db.isOpen()) {
                db = DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).onOpenDatabase();
            }
            // No order is requested, so the row order is left to the database.
            cursor = DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).queryByIntField(db, "tab_offline_package_info", "IS_DOWNLOADED", isDownloaded);

            while (cursor.moveToNext()) {
                OfflinePackageInfo packageInfo = new OfflinePackageInfo();
                packageInfo.PackageId = cursor.getString(cursor.getColumnIndex("PACKAGE_ID"));
                packageInfo.PackageSize = cursor.getString(cursor.getColumnIndex("PACKAGE_SIZE"));
                packageInfo.PackageETag = cursor.getString(cursor.getColumnIndex("PACKAGE_ETAG"));
                packageInfo.AppOrder = cursor.getInt(cursor.getColumnIndex("APP_ORDER"));
                packageInfo.AppGroupId = cursor.getInt(cursor.getColumnIndex("APP_GROUP_ID"));
                packageInfo.AppID = cursor.getString(cursor.getColumnIndex("APP_ID"));
                packageInfo.AppName = cursor.getString(cursor.getColumnIndex("APP_NAME"));
                packageInfo.IsDownloaded = cursor.getInt(cursor.getColumnIndex("IS_DOWNLOADED"));
                packageInfoByGroupOrder.add(packageInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
            com.tencent.bugly.crashreport.CrashReport.postCatchedException(e);
            FileOperationThreadPool.getInstance().writeLog("OfflinePackageInfoTableOperation queryPackageInfoListByDownloadStatu:"+e.getMessage());
        }finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null && db.isOpen()) {
                DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).closeDatabase();
            }
        }
        return packageInfoByGroupOrder;
    }

    /**
     * 更新离线包下载状态
     */
    public static void updateStatus(String appId, int isDownloaded) {
        // Passes the table, the APP_ID column with appId, and the IS_DOWNLOADED column with the
        // new value to updateIntData. Any exception is reported and swallowed, so the caller gets
        // no sign of failure.
        try {
            DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).updateIntData("tab_offline_package_info", "APP_ID", appId, "IS_DOWNLOADED", isDownloaded);
        } catch (Exception e) {
            e.printStackTrace();
            com.tencent.bugly.crashreport.CrashReport.postCatchedException(e);
            FileOperationThreadPool.getInstance().writeLog("OfflinePackageInfoTableOperation updateIsDownloadedType:"+e.getMessage());
        }
    }

    /**
     * 查询指定组下的离线包未下载成功的数据(IS_DOWNLOADED 不为 1)
     */
    public static List<OfflinePackageInfo> getGroupDownloadPackages(int groupFieldOrder) {
        // Collects the packages of one group that are not marked as downloaded. groupFieldOrder is
        // compared against APP_GROUP_ID, not against any order column.
        List<OfflinePackageInfo> waiteDownloadAppInfos = new ArrayList<>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).openDatabase();
            if (!db.isOpen()) {
                db = DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).onOpenDatabase();
            }
            // The integers are appended unquoted; for groupFieldOrder 3 the clause reads
            // APP_GROUP_ID =3 and IS_DOWNLOADED !=1. Under SQL comparison rules, a row whose
            // IS_DOWNLOADED is NULL fails the != test and is left out.
            StringBuffer where = new StringBuffer();
            where.append("APP_GROUP_ID").append(" =").append(groupFieldOrder).
                    append(" and ").append("IS_DOWNLOADED").append(" !=").append(1);

            // queryByWhere takes the clause as raw text; only integers are concatenated into it
            // here, so no quoting or escaping is needed.
            cursor = DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).queryByWhere(db, "tab_offline_package_info", where.toString());

            while (cursor.moveToNext()) {
                OfflinePackageInfo packageInfo = new OfflinePackageInfo();
                packageInfo.PackageId = cursor.getString(cursor.getColumnIndex("PACKAGE_ID"));
                packageInfo.PackageSize = cursor.getString(cursor.getColumnIndex("PACKAGE_SIZE"));
                packageInfo.PackageETag = cursor.getString(cursor.getColumnIndex("PACKAGE_ETAG"));
                packageInfo.AppOrder = cursor.getInt(cursor.getColumnIndex("APP_ORDER"));
                packageInfo.AppGroupId = cursor.getInt(cursor.getColumnIndex("APP_GROUP_ID"));
                packageInfo.AppID = cursor.getString(cursor.getColumnIndex("APP_ID"));
                packageInfo.AppName = cursor.getString(cursor.getColumnIndex("APP_NAME"));
                packageInfo.IsDownloaded = cursor.getInt(cursor.getColumnIndex("IS_DOWNLOADED"));
                waiteDownloadAppInfos.add(packageInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
            com.tencent.bugly.crashreport.CrashReport.postCatchedException(e);
            FileOperationThreadPool.getInstance().writeLog("OfflinePackageInfoTableOperation queryNeedDownloadPackageInfoByGroupId:"+e.getMessage());
        }finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null && db.isOpen()) {
                DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).closeDatabase();
            }
        }

        // Empty when every package in the group is marked downloaded, when the group has no rows,
        // or when the query throws.
        return waiteDownloadAppInfos;
    }

    /**
     * 查询所有未下载完成的离线包(IS_DOWNLOADED 不为 1)
     */
    public static List<OfflinePackageInfo> queryNeedDownloadPackageInfo() {
        // Makes the same selection as getGroupDownloadPackages but without the group filter, so
        // packages from every group come back in one list with no order requested.
        List<OfflinePackageInfo> waiteDownloadAppInfos = new ArrayList<>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).openDatabase();
            if (!db.isOpen()) {
                db = DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).onOpenDatabase();
            }
            // The clause is IS_DOWNLOADED !=1, so 0 and every other non-NULL value except 1 count
            // as not yet downloaded.
            StringBuffer where = new StringBuffer();
            where.append("IS_DOWNLOADED").append(" !=").append(1);

            cursor = DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).queryByWhere(db, "tab_offline_package_info", where.toString());

            while (cursor.moveToNext()) {
                OfflinePackageInfo packageInfo = new OfflinePackageInfo();
                packageInfo.PackageId = cursor.getString(cursor.getColumnIndex("PACKAGE_ID"));
                packageInfo.PackageSize = cursor.getString(cursor.getColumnIndex("PACKAGE_SIZE"));
                packageInfo.PackageETag = cursor.getString(cursor.getColumnIndex("PACKAGE_ETAG"));
                packageInfo.AppOrder = cursor.getInt(cursor.getColumnIndex("APP_ORDER"));
                packageInfo.AppGroupId = cursor.getInt(cursor.getColumnIndex("APP_GROUP_ID"));
                packageInfo.AppID = cursor.getString(cursor.getColumnIndex("APP_ID"));
                packageInfo.AppName = cursor.getString(cursor.getColumnIndex("APP_NAME"));
                packageInfo.IsDownloaded = cursor.getInt(cursor.getColumnIndex("IS_DOWNLOADED"));
                waiteDownloadAppInfos.add(packageInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
            com.tencent.bugly.crashreport.CrashReport.postCatchedException(e);
            FileOperationThreadPool.getInstance().writeLog("OfflinePackageInfoTableOperation queryNeedDownloadPackageInfo:"+e.getMessage());
        }finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null && db.isOpen()) {
                DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).closeDatabase();
            }
        }

        // An empty list here can mean that nothing remains to download, that the table is empty,
        // or that the query failed.
        return waiteDownloadAppInfos;
    }

    /**
     * 删除所有离线包信息
     */
    public static void clearAll() {
        // Deletes every row of this table only; group rows are cleared separately by
        // OfflinePackageGroupDao.clearAll.
        try {
            DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).deleteTableData("tab_offline_package_info");
        } catch (Exception e) {
            e.printStackTrace();
            com.tencent.bugly.crashreport.CrashReport.postCatchedException(e);
            FileOperationThreadPool.getInstance().writeLog("OfflinePackageInfoTableOperation deleteAllInfo:"+e.getMessage());
        }
    }
}
