/*
 * Table of the app menu entries (table_application_menu): saves the menu list from the server and
 * reads menus by group, type, app id and icon or package download state.
 */
package com.dalteto.mobile.dao;

import android.content.ContentValues;

import com.dalteto.mobile.base.BaseApplication;
import com.dalteto.mobile.entity.AppMenuInfo;
import com.dalteto.mobile.service.FileOperationThreadPool;
import com.dalteto.mobile.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * Singleton access object for table_application_menu. Each instance method is synchronized on the
 * object, so reads and writes through one instance run one at a time. Each read follows the same
 * steps: open the database through DBCipherManager, build a condition string, copy each cursor row
 * into an AppMenuInfo, close the cursor in finally, then close the database. Read errors are
 * caught and logged, and the reader still returns what it had collected. The three update methods
 * have no try block, so their exceptions reach the caller.
 */
public class AppMenuManager {
    
    /**
     * Held for the life of the process once created. No constructor is declared, so the implicit
     * public one also lets other code build separate instances, and those do not share this
     * instance's lock.
     */
    private static AppMenuManager instance;
    
    public static AppMenuManager getInstance() {
        // Builds the instance on the first call. Later calls return that same object, so callers
        // share one lock for the synchronized methods.
        if (instance == null) {
            instance = new AppMenuManager();
        }
        
        return instance;
    }
    
    // 清空表失败时为 true，此时不再插入数据
    private static boolean tableDropFailed = false;
    
    // 转义 SQL 字符串中的单引号
    private static String escapeSql(String value) {
        // Doubles each single quote so the value stays inside the quoted literal the caller wraps
        // around it. For example a'b becomes a''b, and the condition APP_ID ='a''b' compares
        // against the text a'b. A null input returns null. String concatenation then turns it into
        // the four letters null, so the condition matches only rows holding that word.
        return value == null ? null : value.replace("'", "''");
    }
    
    // 插入应用图标列表
    public synchronized void saveAppMenuList(List<AppMenuInfo> iconList) {
        // The table is emptied before anything else, even when iconList is null. clearAll sets
        // tableDropFailed, which the next check reads. When this object is the singleton, the call
        // re-enters a lock the current thread already holds, so it does not block.
        AppMenuManager.getInstance().clearAll();
        LogUtils.log("执行开始：insertAppMenuInfoList");
        // If the delete threw, the old rows may still be in the table. Returning here keeps the
        // new list from being added alongside them.
        if(tableDropFailed){
            return;
        }
        // A null list leaves the table empty, because clearAll has already run. An empty list gets
        // past this check and hands an empty batch to DBCipherManager.
        if (iconList == null) {
            return;
        }
        
        try {
            // Builds one ContentValues per entry, 18 columns each. The keys must match the column
            // names the getters below read back. A key spelled differently here would store
            // nothing under the name the readers expect.
            List<ContentValues> cbv = new ArrayList<>();
            for (AppMenuInfo iconInfo : iconList) {
                ContentValues cv = new ContentValues();
                cv.put("APP_ID", iconInfo.appId);
                cv.put("APP_LOGO", iconInfo.appLogo);
                cv.put("APP_NAME", iconInfo.appName);
                cv.put("APP_ORDER", iconInfo.appOrder);
                cv.put("APP_TYPE", iconInfo.appType);
                cv.put("ICON_ETAG", iconInfo.iconEtag);
                cv.put("UPDATE_ICON", iconInfo.isIconUpdate);
                cv.put("IS_SHOW_NAV", iconInfo.isShowNav);
                cv.put("OFFLINE_URL", iconInfo.offlineUrl);
                cv.put("ONLINE_URL", iconInfo.onlineUrl);
                cv.put("APP_GROUPNAME", iconInfo.appGroupName);
                cv.put("Id", iconInfo.Id);
                cv.put("PACKAGE_NAME", iconInfo.PackageName);
                cv.put("PACKAGE_VERSION", iconInfo.PackageVersion);
                cv.put("PACKAGE_OLD_VERSION", iconInfo.PackageOldVersion);
                cv.put("IS_PACKAGE_UPDATE", iconInfo.isPackageUpdate);
                cv.put("isoffline", iconInfo.isOffline);
                cv.put("offlineDataPacketUrl", iconInfo.offlineDataPacketUrl);
                cbv.add(cv);
                     
            }
            // The whole batch goes to DBCipherManager in one call, together with the table name.
            // Rows are written in list order, and no APP_ORDER sorting happens here.
            DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).insertDatasByTransaction("table_application_menu", cbv);                
        } catch (Exception ex) {
            // Any failure, including a null element in iconList, is printed, sent to the crash
            // report service through postCatchedException, and appended to the file log. It is not
            // rethrown, so the method returns normally either way.
            ex.printStackTrace();   
            com.tencent.bugly.crashreport.CrashReport.postCatchedException(ex);
            FileOperationThreadPool.getInstance().writeLog("ApplicationMenuInfoTableOperation insertAppIconList:"+ex.getMessage());
        }   
        // Reached on both the success and the failure path, because the catch block does not
        // return.
        LogUtils.log("执行结束：insertAppMenuInfoList");    
    }
    
    // 更新图标或者插件下载状态
    public synchronized void updatePackageState(String appId, boolean isIconUpdate, int isUpdate, String oldVersion) {
        LogUtils.log("执行开始：updateDownloadStatus");
        // Only one group of columns is written per call, and the isIconUpdate flag chooses which
        // group.
        ContentValues cv = new ContentValues();
        
        // Icon branch example: updatePackageState("a1", true, 1, "2.0") sets UPDATE_ICON to 1 for
        // APP_ID 'a1' and ignores oldVersion. With false instead, IS_PACKAGE_UPDATE becomes 1 and
        // PACKAGE_OLD_VERSION becomes '2.0'.
        if (isIconUpdate) {
            cv.put("UPDATE_ICON", isUpdate);
        } else {
            cv.put("IS_PACKAGE_UPDATE", isUpdate);
            cv.put("PACKAGE_OLD_VERSION", oldVersion);
        }
        // The row is picked by the condition APP_ID ='<escaped appId>'. Any row sharing that
        // APP_ID is updated as well. Exceptions from DBCipherManager are not caught here.
        DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).updateDataByWhere( 
                "table_application_menu", "APP_ID" + " ='" 
                + escapeSql(appId)
                + "'", 
                cv);
        LogUtils.log("执行结束：updateDownloadStatus");
    }
    
    // 更新全部图标下载状态
    public synchronized void refreshMenuCache() {
        LogUtils.log("执行开始：updateAllIconDownloadStatus");
        ContentValues cv = new ContentValues();
        
        // Rows matched by the condition below get UPDATE_ICON set to 1.
        cv.put("UPDATE_ICON", 1);
        
        // Builds the condition "UPDATE_ICON =0". A row holding 0 becomes 1, and rows holding any
        // other value are left as they are.
        StringBuilder sb = new StringBuilder();
        sb.append("UPDATE_ICON");
        sb.append(" =");
        sb.append(0);
        
        // No try block, so a database error here propagates to the caller.
        DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).updateDataByWhere( 
                "table_application_menu", sb.toString(), 
                cv);
        LogUtils.log("执行结束：updateAllIconDownloadStatus");
    }
    
    // 更新插件下载状态
    public synchronized void updateMenu(AppMenuInfo appMenuInfo) {
        LogUtils.log("执行开始：updateAllIconDownloadStatus");
        ContentValues cv = new ContentValues();
        
        // Only PACKAGE_VERSION and IS_PACKAGE_UPDATE are written; all other columns of the row
        // stay unchanged. appMenuInfo must not be null, because its fields are read directly.
        cv.put("PACKAGE_VERSION", appMenuInfo.PackageVersion);
        cv.put("IS_PACKAGE_UPDATE", appMenuInfo.isPackageUpdate);
        String value = appMenuInfo.appId; 
        
        // The row is picked by appMenuInfo.appId, quoted and escaped the same way as in
        // updatePackageState.
        DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).updateDataByWhere( 
                "table_application_menu", "APP_ID" + " ='" 
                + escapeSql(value)
                + "'", 
                cv);
        LogUtils.log("执行结束：updateAllIconDownloadStatus");
    }
    
    // 获取图标下载状态
    public synchronized List<AppMenuInfo> getAppMenuList() {
        LogUtils.log("执行开始：getDownloadedIconOrPackage");
        // Returned as is when no rows exist or the read fails early, so callers get an empty list
        // rather than null.
        List<AppMenuInfo> appMenuInfoList = new ArrayList<AppMenuInfo>();
        
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            // 获得可读或者可写的SQLiteDatabase
            db = DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).openDatabase();
        
            // If the database returned by openDatabase is already closed, onOpenDatabase is used
            // to get an open one before querying.
            if (!db.isOpen()) {
                db = DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).onOpenDatabase();
            }           
            
            // Builds the condition "UPDATE_ICON =1 or IS_PACKAGE_UPDATE =1" for the queryDistinct
            // call below.
            StringBuffer sb = new StringBuffer();
            
            sb.append("UPDATE_ICON");
            sb.append(" =");
            sb.append(1);
            
            sb.append(" or ");
            
            sb.append("IS_PACKAGE_UPDATE");
            sb.append(" =");
            sb.append(1);
            
            // 条件查询的结果未被使用
            cursor = DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).queryDistinct(db, null, 
                    "table_application_menu", sb, "APP_ORDER ASC");
            // Closes the first cursor before the variable is reassigned. The finally block only
            // sees the second cursor, so without this line the first one would stay open.
            if (cursor != null) {
                cursor.close();
            }
            
            // 按排序查询全部数据
            cursor = DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).queryAllOrdered(db, 
                    "table_application_menu", "APP_ORDER ASC");
            
            // Walks every row of the table in ascending APP_ORDER and copies all 18 columns
            // written by saveAppMenuList into a new AppMenuInfo.
            while (cursor.moveToNext()) {
                AppMenuInfo appMenuInfo = new AppMenuInfo();
                
                appMenuInfo.appId = cursor.getString(cursor.getColumnIndex("APP_ID"));
                appMenuInfo.appLogo = cursor.getString(cursor.getColumnIndex("APP_LOGO"));
                appMenuInfo.appName = cursor.getString(cursor.getColumnIndex("APP_NAME"));
                appMenuInfo.appOrder = cursor.getInt(cursor.getColumnIndex("APP_ORDER"));
                appMenuInfo.appType = cursor.getInt(cursor.getColumnIndex("APP_TYPE"));
                appMenuInfo.isShowNav = cursor.getString(cursor.getColumnIndex("IS_SHOW_NAV"));  
                appMenuInfo.appGroupName = cursor.getString(cursor.getColumnIndex("APP_GROUPNAME"));  
                appMenuInfo.onlineUrl = cursor.getString(cursor.getColumnIndex("ONLINE_URL"));
                appMenuInfo.offlineUrl = cursor.getString(cursor.getColumnIndex("OFFLINE_URL"));
                appMenuInfo.iconEtag = cursor.getString(cursor.getColumnIndex("ICON_ETAG"));
                appMenuInfo.isIconUpdate = cursor.getInt(cursor.getColumnIndex("UPDATE_ICON"));
                appMenuInfo.PackageName = cursor.getString(cursor.getColumnIndex("PACKAGE_NAME"));
                appMenuInfo.PackageVersion = cursor.getString(cursor.getColumnIndex("PACKAGE_VERSION"));
                appMenuInfo.PackageOldVersion = cursor.getString(cursor.getColumnIndex("PACKAGE_OLD_VERSION"));
                appMenuInfo.Id = cursor.getString(cursor.getColumnIndex("Id"));
                appMenuInfo.isPackageUpdate = cursor.getInt((cursor.getColumnIndex("IS_PACKAGE_UPDATE")));                                
                appMenuInfo.isOffline = cursor.getString(cursor.getColumnIndex("isoffline"));                                
                appMenuInfo.offlineDataPacketUrl = cursor.getString(cursor.getColumnIndex("offlineDataPacketUrl"));
                
                appMenuInfoList.add(appMenuInfo);
                
            }
            
        } catch (Exception ex) {
            // An exception in the middle of the loop ends it. Rows added before that point stay in
            // the returned list.
            ex.printStackTrace();
            com.tencent.bugly.crashreport.CrashReport.postCatchedException(ex);
            FileOperationThreadPool.getInstance().writeLog("ApplicationMenuInfoTableOperation getDownloadedIconOrPackage:"+ex.getMessage());
        } finally {
            // Closes the cursor on both normal and exceptional exit, before the database is closed
            // below.
            if (cursor != null) {
                cursor.close();
            }
        }
        
        // Closed only when db was obtained and is still open. If openDatabase threw, db is null
        // and this step is skipped.
        if (db != null && db.isOpen()) {
            DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).closeDatabase();
        }
        LogUtils.log("执行结束：getDownloadedIconOrPackage");
        // The list holds the rows read before any error, in APP_ORDER order.
        return appMenuInfoList;        
    }
    
   
  
    // 根据应用ID获取应用
    public synchronized AppMenuInfo getMenuByAppIdForUpdate(String appId) {
        LogUtils.log("执行开始：getDownloadPackage");
        // Stays null when no row has this APP_ID or when the query fails before a row is read.
        AppMenuInfo appMenuInfo = null;
        
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            // 获得可读或者可写的SQLiteDatabase
            db = DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).openDatabase();
        
            if (!db.isOpen()) {
                db = DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).onOpenDatabase();
            }          
            
            // Matches on APP_ID ='<escaped appId>' with no further filter on the download flags.
            cursor = DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).queryByWhere(db, 
                    "table_application_menu", "APP_ID" + " = '" + escapeSql(appId) + "'");
            
            // A new object is made per row and replaces the previous one. With duplicate APP_IDs,
            // the last row the cursor returns is the one handed back.
            while (cursor.moveToNext()) {
                appMenuInfo = new AppMenuInfo();
                
                appMenuInfo.appId = cursor.getString(cursor.getColumnIndex("APP_ID"));
                appMenuInfo.appLogo = cursor.getString(cursor.getColumnIndex("APP_LOGO"));
                appMenuInfo.appName = cursor.getString(cursor.getColumnIndex("APP_NAME"));
                appMenuInfo.appOrder = cursor.getInt(cursor.getColumnIndex("APP_ORDER"));
                appMenuInfo.appType = cursor.getInt(cursor.getColumnIndex("APP_TYPE"));
                appMenuInfo.isShowNav = cursor.getString(cursor.getColumnIndex("IS_SHOW_NAV"));  
                appMenuInfo.onlineUrl = cursor.getString(cursor.getColumnIndex("ONLINE_URL"));
                appMenuInfo.appGroupName = cursor.getString(cursor.getColumnIndex("APP_GROUPNAME"));
                appMenuInfo.offlineUrl = cursor.getString(cursor.getColumnIndex("OFFLINE_URL"));
                appMenuInfo.iconEtag = cursor.getString(cursor.getColumnIndex("ICON_ETAG"));
                appMenuInfo.isIconUpdate = cursor.getInt(cursor.getColumnIndex("UPDATE_ICON"));
                appMenuInfo.PackageName = cursor.getString(cursor.getColumnIndex("PACKAGE_NAME"));
                appMenuInfo.PackageVersion = cursor.getString(cursor.getColumnIndex("PACKAGE_VERSION"));
                appMenuInfo.PackageOldVersion = cursor.getString(cursor.getColumnIndex("PACKAGE_OLD_VERSION"));
                appMenuInfo.Id = cursor.getString(cursor.getColumnIndex("Id"));
                appMenuInfo.isPackageUpdate = cursor.getInt((cursor.getColumnIndex("IS_PACKAGE_UPDATE")));  
                appMenuInfo.isOffline = cursor.getString(cursor.getColumnIndex("isoffline"));                                
                appMenuInfo.offlineDataPacketUrl = cursor.getString(cursor.getColumnIndex("offlineDataPacketUrl"));                                
            }       
        } catch (Exception ex) {
            // If reading a column throws after the row's object was created, the method returns
            // that object with only the fields set before the error.
            ex.printStackTrace();
            com.tencent.bugly.crashreport.CrashReport.postCatchedException(ex);
            FileOperationThreadPool.getInstance().writeLog("ApplicationMenuInfoTableOperation getDownloadedIconOrPackage:"+ex.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        
        if (db != null && db.isOpen()) {
            DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).closeDatabase();
        }
        LogUtils.log("执行结束：getDownloadPackage");
        return appMenuInfo;        
    }
    
    // 获取需要下载图标或者插件的应用
    public synchronized List<AppMenuInfo> getAppMenuList(boolean isIcon, boolean includeAppTypeZero) {
        LogUtils.log("执行开始：getNeedDownloadIconOrPackage");
        // Empty when no row matches, or when the query throws before any row is added.
        List<AppMenuInfo> appMenuInfoList = new ArrayList<AppMenuInfo>();
        
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            // 获得可读或者可写的SQLiteDatabase
            db = DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).openDatabase();
        
            if (!db.isOpen()) {
                db = DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).onOpenDatabase();
            }
            
            StringBuffer sb = new StringBuffer();
            
            // Icon mode builds "UPDATE_ICON =0", and includeAppTypeZero is not read. For example,
            // (true, false) and (true, true) produce the same query.
            if (isIcon) {
                sb.append("UPDATE_ICON");
                sb.append(" =");
                sb.append(0);
            } else {
                // Package mode always filters on IS_PACKAGE_UPDATE =0. For example, (false, true)
                // gives "IS_PACKAGE_UPDATE =0 and APP_TYPE =0", and (false, false) gives
                // "IS_PACKAGE_UPDATE =0 and APP_TYPE =1".
                sb.append("IS_PACKAGE_UPDATE");
                sb.append(" =");
                sb.append(0);
                if (includeAppTypeZero) {
                    sb.append(" and ");
                    sb.append("APP_TYPE");
                    sb.append(" =");
                    sb.append(0);
                } else {
                    sb.append(" and ");
                    sb.append("APP_TYPE");
                    sb.append(" =");
                    sb.append(1);
                }
            }
            
            // 根据指定条件查询数据
            cursor = DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).queryDistinct(db, null, 
                    "table_application_menu", sb, "APP_ORDER ASC");
            
            // Rows arrive in ascending APP_ORDER, and each is copied into its own AppMenuInfo.
            while (cursor.moveToNext()) {
                AppMenuInfo appMenuInfo = new AppMenuInfo();
                
                appMenuInfo.appId = cursor.getString(cursor.getColumnIndex("APP_ID"));
                appMenuInfo.appLogo = cursor.getString(cursor.getColumnIndex("APP_LOGO"));
                appMenuInfo.appName = cursor.getString(cursor.getColumnIndex("APP_NAME"));
                appMenuInfo.appOrder = cursor.getInt(cursor.getColumnIndex("APP_ORDER"));
                appMenuInfo.appType = cursor.getInt(cursor.getColumnIndex("APP_TYPE"));
                appMenuInfo.isShowNav = cursor.getString(cursor.getColumnIndex("IS_SHOW_NAV"));  
                appMenuInfo.appGroupName = cursor.getString(cursor.getColumnIndex("APP_GROUPNAME"));  
                appMenuInfo.onlineUrl = cursor.getString(cursor.getColumnIndex("ONLINE_URL"));
                appMenuInfo.offlineUrl = cursor.getString(cursor.getColumnIndex("OFFLINE_URL"));
                appMenuInfo.iconEtag = cursor.getString(cursor.getColumnIndex("ICON_ETAG"));
                appMenuInfo.isIconUpdate = cursor.getInt(cursor.getColumnIndex("UPDATE_ICON"));
                appMenuInfo.PackageName = cursor.getString(cursor.getColumnIndex("PACKAGE_NAME"));
                appMenuInfo.PackageVersion = cursor.getString(cursor.getColumnIndex("PACKAGE_VERSION"));
                appMenuInfo.PackageOldVersion = cursor.getString(cursor.getColumnIndex("PACKAGE_OLD_VERSION"));
                appMenuInfo.Id = cursor.getString(cursor.getColumnIndex("Id"));
                appMenuInfo.isPackageUpdate = cursor.getInt((cursor.getColumnIndex("IS_PACKAGE_UPDATE")));                  
                appMenuInfo.isOffline = cursor.getString(cursor.getColumnIndex("isoffline"));                                
                appMenuInfo.offlineDataPacketUrl = cursor.getString(cursor.getColumnIndex("offlineDataPacketUrl"));    
                appMenuInfoList.add(appMenuInfo);
            }
            
        } catch (Exception ex) {
            ex.printStackTrace();
            com.tencent.bugly.crashreport.CrashReport.postCatchedException(ex);
            FileOperationThreadPool.getInstance().writeLog("ApplicationMenuInfoTableOperation getDownloadedIconOrPackage:"+ex.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        
        if (db != null && db.isOpen()) {
            DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).closeDatabase();
        }
        LogUtils.log("执行结束：getNeedDownloadIconOrPackage");
        return appMenuInfoList;        
    }
    
    // 获取指定类型的应用
    public synchronized List<AppMenuInfo> getBottomMenuList(int appType) {
        LogUtils.log("执行开始：getMenusForAppType");
        // Returned empty when no row has this APP_TYPE or the read fails before the first row.
        List<AppMenuInfo> appMenuInfoList = new ArrayList<AppMenuInfo>();
        
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            // 获得可读或者可写的SQLiteDatabase
            db = DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).openDatabase();
        
            if (!db.isOpen()) {
                db = DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).onOpenDatabase();
            }
            
            // 根据指定条件查询数据
            cursor = DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).queryByIntFieldOrder(db, 
                    "table_application_menu", "APP_TYPE", appType, "APP_ORDER");
            
            // Rows come from queryByIntFieldOrder, which is given the column APP_TYPE, the value
            // appType and the ordering column APP_ORDER.
            while (cursor.moveToNext()) {
                AppMenuInfo appMenuInfo = new AppMenuInfo();
                appMenuInfo.appId = cursor.getString(cursor.getColumnIndex("APP_ID"));
                appMenuInfo.appLogo = cursor.getString(cursor.getColumnIndex("APP_LOGO"));
                appMenuInfo.appName = cursor.getString(cursor.getColumnIndex("APP_NAME"));
                appMenuInfo.appOrder = cursor.getInt(cursor.getColumnIndex("APP_ORDER"));
                appMenuInfo.appType = cursor.getInt(cursor.getColumnIndex("APP_TYPE"));
                appMenuInfo.appGroupName = cursor.getString(cursor.getColumnIndex("APP_GROUPNAME"));
                appMenuInfo.isShowNav = cursor.getString(cursor.getColumnIndex("IS_SHOW_NAV"));  
                appMenuInfo.onlineUrl = cursor.getString(cursor.getColumnIndex("ONLINE_URL"));
                appMenuInfo.offlineUrl = cursor.getString(cursor.getColumnIndex("OFFLINE_URL"));
                appMenuInfo.iconEtag = cursor.getString(cursor.getColumnIndex("ICON_ETAG"));
                appMenuInfo.isIconUpdate = cursor.getInt(cursor.getColumnIndex("UPDATE_ICON"));
                appMenuInfo.PackageName = cursor.getString(cursor.getColumnIndex("PACKAGE_NAME"));
                appMenuInfo.PackageVersion = cursor.getString(cursor.getColumnIndex("PACKAGE_VERSION"));
                appMenuInfo.PackageOldVersion = cursor.getString(cursor.getColumnIndex("PACKAGE_OLD_VERSION"));
                appMenuInfo.Id = cursor.getString(cursor.getColumnIndex("Id"));
                appMenuInfo.isPackageUpdate = cursor.getInt((cursor.getColumnIndex("IS_PACKAGE_UPDATE")));                   
                appMenuInfo.isOffline = cursor.getString(cursor.getColumnIndex("isoffline"));                                
                appMenuInfo.offlineDataPacketUrl = cursor.getString(cursor.getColumnIndex("offlineDataPacketUrl"));   
                appMenuInfoList.add(appMenuInfo);
            }
            
        } catch (Exception ex) {
            ex.printStackTrace();
            com.tencent.bugly.crashreport.CrashReport.postCatchedException(ex);
            FileOperationThreadPool.getInstance().writeLog("ApplicationMenuInfoTableOperation getDownloadedIconOrPackage:"+ex.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        
        if (db != null && db.isOpen()) {
            DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).closeDatabase();
        }
        LogUtils.log("执行结束：getMenusForAppType");
        return appMenuInfoList;        
    }
    
    // 获取离线数据下存在的菜单
    public synchronized List<AppMenuInfo> getOfflineDataMenus() {
        // Unlike the other readers, this one writes no start log line.
        List<AppMenuInfo> appMenuInfoList = new ArrayList<AppMenuInfo>();
        
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            // 获得可读或者可写的SQLiteDatabase
            db = DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).openDatabase();
        
            if (!db.isOpen()) {
                db = DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).onOpenDatabase();
            }
            
            // 根据指定条件查询数据
            StringBuffer sb = new StringBuffer();
            // Builds "isoffline ='Y' and offlineDataPacketUrl !=''". In SQL a comparison with NULL
            // is never true, so rows whose URL is NULL are left out along with rows whose URL is
            // empty.
            sb.append("isoffline");
            sb.append(" ='Y'");
            sb.append(" and ");
            sb.append("offlineDataPacketUrl");
            sb.append(" !=''");
            // No ordering column is passed here, so this method does not request an APP_ORDER
            // sort.
            cursor = DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).queryByWhere(db, 
                    "table_application_menu", sb.toString());
            
            while (cursor.moveToNext()) {
                AppMenuInfo appMenuInfo = new AppMenuInfo();
                appMenuInfo.appId = cursor.getString(cursor.getColumnIndex("APP_ID"));
                appMenuInfo.appLogo = cursor.getString(cursor.getColumnIndex("APP_LOGO"));
                appMenuInfo.appName = cursor.getString(cursor.getColumnIndex("APP_NAME"));
                appMenuInfo.appOrder = cursor.getInt(cursor.getColumnIndex("APP_ORDER"));
                appMenuInfo.appType = cursor.getInt(cursor.getColumnIndex("APP_TYPE"));
                appMenuInfo.appGroupName = cursor.getString(cursor.getColumnIndex("APP_GROUPNAME"));
                appMenuInfo.isShowNav = cursor.getString(cursor.getColumnIndex("IS_SHOW_NAV"));  
                appMenuInfo.onlineUrl = cursor.getString(cursor.getColumnIndex("ONLINE_URL"));
                appMenuInfo.offlineUrl = cursor.getString(cursor.getColumnIndex("OFFLINE_URL"));
                appMenuInfo.iconEtag = cursor.getString(cursor.getColumnIndex("ICON_ETAG"));
                appMenuInfo.isIconUpdate = cursor.getInt(cursor.getColumnIndex("UPDATE_ICON"));
                appMenuInfo.PackageName = cursor.getString(cursor.getColumnIndex("PACKAGE_NAME"));
                appMenuInfo.PackageVersion = cursor.getString(cursor.getColumnIndex("PACKAGE_VERSION"));
                appMenuInfo.PackageOldVersion = cursor.getString(cursor.getColumnIndex("PACKAGE_OLD_VERSION"));
                appMenuInfo.Id = cursor.getString(cursor.getColumnIndex("Id"));
                appMenuInfo.isPackageUpdate = cursor.getInt((cursor.getColumnIndex("IS_PACKAGE_UPDATE")));                   
                appMenuInfo.isOffline = cursor.getString(cursor.getColumnIndex("isoffline"));                                
                appMenuInfo.offlineDataPacketUrl = cursor.getString(cursor.getColumnIndex("offlineDataPacketUrl"));   
                appMenuInfoList.add(appMenuInfo);
            }
            
        } catch (Exception ex) {
            ex.printStackTrace();
            com.tencent.bugly.crashreport.CrashReport.postCatchedException(ex);
            FileOperationThreadPool.getInstance().writeLog("ApplicationMenuInfoTableOperation getDownloadedIconOrPackage:"+ex.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        
        if (db != null && db.isOpen()) {
            DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).closeDatabase();
        }
        // The end log reuses the text from getBottomMenuList, so log lines from these two methods
        // read the same.
        LogUtils.log("执行结束：getMenusForAppType");
        return appMenuInfoList;        
    }
    
    // 获取指定组名应用
    public synchronized List<AppMenuInfo> getMenusOfGroup(String groupName, boolean isOffline) {
        LogUtils.log("执行开始：getMenusForGroupName");
        // Empty when the group has no matching rows or the read fails early.
        List<AppMenuInfo> appMenuInfoList = new ArrayList<AppMenuInfo>();
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            // 获得可读或者可写的SQLiteDatabase
            db = DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).openDatabase();
        
            if (!db.isOpen()) {
                db = DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).onOpenDatabase();
            }
            
            // A false isOffline selects rows whose isoffline column is 'Y', and true selects 'N'.
            String isOnlineValue;
            if (!isOffline) {
                isOnlineValue = "Y";
            } else {
                isOnlineValue = "N";
            }
            
            // Example: getMenusOfGroup("Work", false) builds "APP_TYPE ='1' and APP_GROUPNAME =
            // 'Work' and isoffline = 'Y'". The group name passes through escapeSql, so a quote in
            // it is doubled.
            StringBuffer sbCondition = new StringBuffer();          
            sbCondition.append("APP_TYPE");
            sbCondition.append(" ='");
            sbCondition.append(1);
            sbCondition.append("'");
            sbCondition.append(" and ");
            sbCondition.append("APP_GROUPNAME");
            sbCondition.append(" = ");
            sbCondition.append("'");
            sbCondition.append(escapeSql(groupName));
            sbCondition.append("'");
            sbCondition.append(" and ");
            sbCondition.append("isoffline");
            sbCondition.append(" = ");
            sbCondition.append("'");
            sbCondition.append(isOnlineValue);
            sbCondition.append("'");
            
            // Results come back sorted by APP_ORDER.
            cursor = DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).queryDistinct(db, null, "table_application_menu", sbCondition, "APP_ORDER");
            while (cursor.moveToNext()) {
                AppMenuInfo appMenuInfo = new AppMenuInfo();
                appMenuInfo.appId = cursor.getString(cursor.getColumnIndex("APP_ID"));
                appMenuInfo.appLogo = cursor.getString(cursor.getColumnIndex("APP_LOGO"));
                appMenuInfo.appName = cursor.getString(cursor.getColumnIndex("APP_NAME"));
                appMenuInfo.appOrder = cursor.getInt(cursor.getColumnIndex("APP_ORDER"));
                appMenuInfo.appType = cursor.getInt(cursor.getColumnIndex("APP_TYPE"));
                appMenuInfo.appGroupName = cursor.getString(cursor.getColumnIndex("APP_GROUPNAME"));
                appMenuInfo.isShowNav = cursor.getString(cursor.getColumnIndex("IS_SHOW_NAV"));  
                appMenuInfo.onlineUrl = cursor.getString(cursor.getColumnIndex("ONLINE_URL"));
                appMenuInfo.offlineUrl = cursor.getString(cursor.getColumnIndex("OFFLINE_URL"));
                appMenuInfo.iconEtag = cursor.getString(cursor.getColumnIndex("ICON_ETAG"));
                appMenuInfo.isIconUpdate = cursor.getInt(cursor.getColumnIndex("UPDATE_ICON"));
                appMenuInfo.PackageName = cursor.getString(cursor.getColumnIndex("PACKAGE_NAME"));
                appMenuInfo.PackageVersion = cursor.getString(cursor.getColumnIndex("PACKAGE_VERSION"));
                appMenuInfo.PackageOldVersion = cursor.getString(cursor.getColumnIndex("PACKAGE_OLD_VERSION"));
                appMenuInfo.Id = cursor.getString(cursor.getColumnIndex("Id"));
                appMenuInfo.isPackageUpdate = cursor.getInt((cursor.getColumnIndex("IS_PACKAGE_UPDATE")));                   
                appMenuInfo.isOffline = cursor.getString(cursor.getColumnIndex("isoffline"));                                
                appMenuInfo.offlineDataPacketUrl = cursor.getString(cursor.getColumnIndex("offlineDataPacketUrl"));   
                appMenuInfoList.add(appMenuInfo);
            }
            
        } catch (Exception ex) {
            // This catch writes the method's own name to the file log, unlike the readers around
            // it, which reuse the getDownloadedIconOrPackage text.
            ex.printStackTrace();
            com.tencent.bugly.crashreport.CrashReport.postCatchedException(ex);
            FileOperationThreadPool.getInstance().writeLog("ApplicationMenuInfoTableOperation getMenusForGroupName:"+ex.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    
        if (db != null && db.isOpen()) {
            DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).closeDatabase();
        }
        LogUtils.log("执行结束：getMenusForAppType");
        return appMenuInfoList;
    }
    
    // 获取已下载插件的应用
    public synchronized List<AppMenuInfo> getDownloadedPackage() {        
        // No start or end log lines are written for this read.
        List<AppMenuInfo> appMenuInfoList = new ArrayList<AppMenuInfo>();
        
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            // 获得可读或者可写的SQLiteDatabase
            db = DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).openDatabase();
        
            if (!db.isOpen()) {
                db = DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).onOpenDatabase();
            }           
            
            StringBuffer sb = new StringBuffer();
            
            // Builds "PACKAGE_OLD_VERSION !='' and OFFLINE_URL !=''". NULL values fail both
            // comparisons, so only rows with non-empty text in both columns are returned.
            sb.append("PACKAGE_OLD_VERSION");
            sb.append(" !=''");
            sb.append(" and ");
            
            sb.append("OFFLINE_URL");
            sb.append(" !=''");
            
            // 根据指定条件查询数据
            cursor = DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).queryDistinct(db, null, 
                    "table_application_menu", sb, "APP_ORDER ASC");
            
            // Rows are sorted by APP_ORDER ascending, and all 18 columns are copied into each
            // AppMenuInfo.
            while (cursor.moveToNext()) {
                AppMenuInfo appMenuInfo = new AppMenuInfo();
                
                appMenuInfo.appId = cursor.getString(cursor.getColumnIndex("APP_ID"));
                appMenuInfo.appLogo = cursor.getString(cursor.getColumnIndex("APP_LOGO"));
                appMenuInfo.appName = cursor.getString(cursor.getColumnIndex("APP_NAME"));
                appMenuInfo.appOrder = cursor.getInt(cursor.getColumnIndex("APP_ORDER"));
                appMenuInfo.appType = cursor.getInt(cursor.getColumnIndex("APP_TYPE"));
                appMenuInfo.isShowNav = cursor.getString(cursor.getColumnIndex("IS_SHOW_NAV"));  
                appMenuInfo.appGroupName = cursor.getString(cursor.getColumnIndex("APP_GROUPNAME"));  
                appMenuInfo.onlineUrl = cursor.getString(cursor.getColumnIndex("ONLINE_URL"));
                appMenuInfo.offlineUrl = cursor.getString(cursor.getColumnIndex("OFFLINE_URL"));
                appMenuInfo.iconEtag = cursor.getString(cursor.getColumnIndex("ICON_ETAG"));
                appMenuInfo.isIconUpdate = cursor.getInt(cursor.getColumnIndex("UPDATE_ICON"));
                appMenuInfo.PackageName = cursor.getString(cursor.getColumnIndex("PACKAGE_NAME"));
                appMenuInfo.PackageVersion = cursor.getString(cursor.getColumnIndex("PACKAGE_VERSION"));
                appMenuInfo.PackageOldVersion = cursor.getString(cursor.getColumnIndex("PACKAGE_OLD_VERSION"));
                appMenuInfo.Id = cursor.getString(cursor.getColumnIndex("Id"));
                appMenuInfo.isPackageUpdate = cursor.getInt((cursor.getColumnIndex("IS_PACKAGE_UPDATE")));           
                appMenuInfo.isOffline = cursor.getString(cursor.getColumnIndex("isoffline"));                                
                appMenuInfo.offlineDataPacketUrl = cursor.getString(cursor.getColumnIndex("offlineDataPacketUrl"));
                
                appMenuInfoList.add(appMenuInfo);
                
            }
            
        } catch (Exception ex) {
            ex.printStackTrace();
            com.tencent.bugly.crashreport.CrashReport.postCatchedException(ex);
            FileOperationThreadPool.getInstance().writeLog("ApplicationMenuInfoTableOperation getDownloadedIconOrPackage:"+ex.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        
        if (db != null && db.isOpen()) {
            DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).closeDatabase();
        }
        return appMenuInfoList;     
    }
    
    // 获取需要直接下载插件的应用
    public synchronized AppMenuInfo getMenuByAppId(String appId) {
        LogUtils.log("执行开始：getNeedDownloadPackage");
        // Null unless a row has this APP_ID and its IS_PACKAGE_UPDATE equals 0.
        AppMenuInfo appMenuInfo = null;
        
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            // 获得可读或者可写的SQLiteDatabase
            db = DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).openDatabase();
        
            if (!db.isOpen()) {
                db = DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).onOpenDatabase();
            }
            
            // Example: getMenuByAppId("a1") builds "APP_ID = 'a1' and IS_PACKAGE_UPDATE = 0". A
            // row for a1 whose flag is 1 yields null.
            StringBuffer sb = new StringBuffer();
            
            sb.append("APP_ID");
            sb.append(" = '");
            sb.append(escapeSql(appId));
            sb.append("'");
            sb.append(" and ");
            sb.append("IS_PACKAGE_UPDATE");
            sb.append(" = 0");
            
            // 根据指定条件查询数据
            cursor = DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).queryByWhere(db, 
                    "table_application_menu", sb.toString());
            // As in getMenuByAppIdForUpdate, each matching row replaces the previous one, so the
            // last match wins.
            while (cursor.moveToNext()) {

                appMenuInfo = new AppMenuInfo();
                appMenuInfo.appId = cursor.getString(cursor.getColumnIndex("APP_ID"));
                appMenuInfo.appLogo = cursor.getString(cursor.getColumnIndex("APP_LOGO"));
                appMenuInfo.appName = cursor.getString(cursor.getColumnIndex("APP_NAME"));
                appMenuInfo.appOrder = cursor.getInt(cursor.getColumnIndex("APP_ORDER"));
                appMenuInfo.appType = cursor.getInt(cursor.getColumnIndex("APP_TYPE"));
                appMenuInfo.isShowNav = cursor.getString(cursor.getColumnIndex("IS_SHOW_NAV"));  
                appMenuInfo.onlineUrl = cursor.getString(cursor.getColumnIndex("ONLINE_URL"));
                appMenuInfo.appGroupName = cursor.getString(cursor.getColumnIndex("APP_GROUPNAME"));
                appMenuInfo.offlineUrl = cursor.getString(cursor.getColumnIndex("OFFLINE_URL"));
                appMenuInfo.iconEtag = cursor.getString(cursor.getColumnIndex("ICON_ETAG"));
                appMenuInfo.isIconUpdate = cursor.getInt(cursor.getColumnIndex("UPDATE_ICON"));
                appMenuInfo.PackageName = cursor.getString(cursor.getColumnIndex("PACKAGE_NAME"));
                appMenuInfo.PackageVersion = cursor.getString(cursor.getColumnIndex("PACKAGE_VERSION"));
                appMenuInfo.PackageOldVersion = cursor.getString(cursor.getColumnIndex("PACKAGE_OLD_VERSION"));
                appMenuInfo.Id = cursor.getString(cursor.getColumnIndex("Id"));
                appMenuInfo.isPackageUpdate = cursor.getInt((cursor.getColumnIndex("IS_PACKAGE_UPDATE")));    
                appMenuInfo.offlineDataPacketUrl = cursor.getString(cursor.getColumnIndex("offlineDataPacketUrl"));
                appMenuInfo.isOffline = cursor.getString(cursor.getColumnIndex("isoffline"));   
            }
            
        } catch (Exception ex) {
            ex.printStackTrace();
            com.tencent.bugly.crashreport.CrashReport.postCatchedException(ex);
            FileOperationThreadPool.getInstance().writeLog("ApplicationMenuInfoTableOperation getDownloadedIconOrPackage:"+ex.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        
        if (db != null && db.isOpen()) {
            DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).closeDatabase();
        }
        LogUtils.log("执行结束：getNeedDownloadPackage");
        return appMenuInfo;        
    }
    // 通过是否离线获取表菜单
    public synchronized List<AppMenuInfo> getGroupInfos(boolean isOffline) {
        // Empty when no rows match or the query throws before the first row.
        List<AppMenuInfo> appMenuInfoList = new ArrayList<AppMenuInfo>();
        
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            // 获得可读或者可写的SQLiteDatabase
            db = DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).openDatabase();
        
            if (!db.isOpen()) {
                db = DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).onOpenDatabase();
            }
            
            StringBuffer sb = new StringBuffer();
            
            // Only rows with APP_TYPE =1 are considered.
            sb.append("APP_TYPE");
            sb.append(" =");
            sb.append(1);
            
            sb.append(" and ");
            sb.append("isoffline");
            // A false isOffline maps to 'Y' and true maps to 'N', the same mapping getMenusOfGroup
            // uses. For example, getGroupInfos(true) builds "APP_TYPE =1 and isoffline ='N'".
            String offlineValue;
            if (!isOffline) {
                offlineValue = "Y";
            } else {
                offlineValue = "N";
            }
            sb.append(" =");
            sb.append("'");
            sb.append(offlineValue);
            sb.append("'");

            // Queries the table directly with APP_GROUPNAME as the GROUP BY column, no HAVING
            // clause and APP_ORDER ASC as the ordering. The result has one row per distinct group
            // name. The other columns of each result row come from a single row SQLite picks
            // within that group.
            cursor = db.query("table_application_menu", 
                    null, 
                    sb.toString(), 
                    null, 
                    "APP_GROUPNAME", 
                    null, 
                    "APP_ORDER ASC");
    
            // Each group row becomes one AppMenuInfo, so callers can take appGroupName from each
            // entry to build a group list.
            while (cursor.moveToNext()) {
                AppMenuInfo appMenuInfo = new AppMenuInfo();
                appMenuInfo.appId = cursor.getString(cursor.getColumnIndex("APP_ID"));
                appMenuInfo.appLogo = cursor.getString(cursor.getColumnIndex("APP_LOGO"));
                appMenuInfo.appName = cursor.getString(cursor.getColumnIndex("APP_NAME"));
                appMenuInfo.appOrder = cursor.getInt(cursor.getColumnIndex("APP_ORDER"));
                appMenuInfo.appType = cursor.getInt(cursor.getColumnIndex("APP_TYPE"));
                appMenuInfo.appGroupName = cursor.getString(cursor.getColumnIndex("APP_GROUPNAME"));
                appMenuInfo.isShowNav = cursor.getString(cursor.getColumnIndex("IS_SHOW_NAV"));  
                appMenuInfo.onlineUrl = cursor.getString(cursor.getColumnIndex("ONLINE_URL"));
                appMenuInfo.offlineUrl = cursor.getString(cursor.getColumnIndex("OFFLINE_URL"));
                appMenuInfo.iconEtag = cursor.getString(cursor.getColumnIndex("ICON_ETAG"));
                appMenuInfo.isIconUpdate = cursor.getInt(cursor.getColumnIndex("UPDATE_ICON"));
                appMenuInfo.PackageName = cursor.getString(cursor.getColumnIndex("PACKAGE_NAME"));
                appMenuInfo.PackageVersion = cursor.getString(cursor.getColumnIndex("PACKAGE_VERSION"));
                appMenuInfo.PackageOldVersion = cursor.getString(cursor.getColumnIndex("PACKAGE_OLD_VERSION"));
                appMenuInfo.Id = cursor.getString(cursor.getColumnIndex("Id"));
                appMenuInfo.isPackageUpdate = cursor.getInt((cursor.getColumnIndex("IS_PACKAGE_UPDATE")));                
                appMenuInfo.isOffline = cursor.getString(cursor.getColumnIndex("isoffline"));                                
                appMenuInfo.offlineDataPacketUrl = cursor.getString(cursor.getColumnIndex("offlineDataPacketUrl"));   
                appMenuInfoList.add(appMenuInfo);
            }
            
        } catch (Exception ex) {
            ex.printStackTrace();
            com.tencent.bugly.crashreport.CrashReport.postCatchedException(ex);
            FileOperationThreadPool.getInstance().writeLog("ApplicationMenuInfoTableOperation getDownloadedIconOrPackage:"+ex.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        
        if (db != null && db.isOpen()) {
            DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).closeDatabase();
        }
        // The end log reuses the text from getAppMenuList(boolean, boolean).
        LogUtils.log("执行结束：getNeedDownloadIconOrPackage");
        return appMenuInfoList;        
    }
    // 清空应用菜单表数据
    public synchronized void clearAll() {
        LogUtils.log("执行开始：deleteTable");
        try {
            // Removes every row of table_application_menu through DBCipherManager. The table
            // itself is not dropped by this class.
            DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).deleteTableData("table_application_menu");
            // Reset on success, so a later saveAppMenuList is allowed to insert even if an earlier
            // delete failed.
            tableDropFailed = false;
        } catch (Exception ex) {
            // Set on failure and read by saveAppMenuList right after its own call to clearAll. The
            // flag is static, so separately built instances share it.
            tableDropFailed = true;
            ex.printStackTrace();
            com.tencent.bugly.crashreport.CrashReport.postCatchedException(ex);
            FileOperationThreadPool.getInstance().writeLog("ApplicationMenuInfoTableOperation deleteTable:"+ex.getMessage());
        }
        // Logged on both paths, because the exception is caught above and not rethrown.
        LogUtils.log("执行结束：deleteTable");
    }
}
