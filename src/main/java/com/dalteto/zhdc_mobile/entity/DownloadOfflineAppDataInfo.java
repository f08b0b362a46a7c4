/*
 * Serializable record of one project's offline data package: ids, name, package URL, download date
 * as text and an int update state.
 */
package com.dalteto.zhdc_mobile.entity;

import java.io.Serializable;

public class DownloadOfflineAppDataInfo implements Serializable {

    /**
     * 项目编号
     */
    public String projectId;

    /**
     * 应用的ID
     */
    public String  appID;

    /**
     * 应用的名称
     */
    public String  appName;

    /**
     * 离线包地址
     */
    public String  offlineDataPacketUrl;

    /**
     * 离线包下载日期
     */
    public String  downloadDate;

    /**
     * 离线包状态
     */
    public int  updateState;


}
