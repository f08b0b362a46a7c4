package com.dalteto.zhdc_mobile.database;

import com.dalteto.zhdc_mobile.base.BaseApplication;
import com.dalteto.zhdc_mobile.service.BaseRequestDataThreadPool;

public class OfflineMessageTableOperation {
    /**
     * 清空表记录
     */
    public static void deleteOfflineMessages(){
        try {
            DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).deleteTableData("table_offline_message");
        } catch (Exception e) {
            e.printStackTrace();
            com.tencent.bugly.crashreport.a.a(e);
            BaseRequestDataThreadPool.getInstance().writeLog("OfflineMessageTableOperation deleteTableInfo:" + e.getMessage());
        }
    }
}
