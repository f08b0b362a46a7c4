/*
 * Clears the offline message table (table_offline_message) when the local data is wiped.
 */
package com.dalteto.mobile.dao;

import com.dalteto.mobile.base.BaseApplication;
import com.dalteto.mobile.service.FileOperationThreadPool;

/**
 * Its one method is static and is called on the class directly.
 */
public class SqliteCleaner {
    /**
     * 清空表记录
     */
    public static void clean(){
        // Removes all rows from table_offline_message through the manager. Any exception is
        // printed, sent to the crash reporter and passed to writeLog, and the caller is not told
        // of it.
        try {
            DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).deleteTableData("table_offline_message");
        } catch (Exception e) {
            e.printStackTrace();
            com.tencent.bugly.crashreport.CrashReport.postCatchedException(e);
            FileOperationThreadPool.getInstance().writeLog("OfflineMessageTableOperation deleteTableInfo:" + e.getMessage());
        }
    }
}
