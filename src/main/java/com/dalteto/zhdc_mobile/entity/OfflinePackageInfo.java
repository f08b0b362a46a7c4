package com.dalteto.zhdc_mobile.entity;

public class OfflinePackageInfo {

    /**
     * 您的离线包的ID，方便去管理
     该app在这里的位置/id
     */
    public String PackageId;

    /**
     * 第三方应用的app的ID
     */
    public String AppID;

    /**
     * App的名称
     */
    public String AppName;

    /**
     * App的分组，用于放在哪一个组
     */
    public int AppGroupId;


    /**
     * 排序的内容
     */
    public int AppOrder;


    /**
     * 包的大小
     */
    public String PackageSize;

    /**
     * 离线包文件解压后计算的MD5值
     */
    public String PackageETag;

    /**
     * 是否下载 0未下载 1已下载
     */
    public int IsDownloaded;

}
