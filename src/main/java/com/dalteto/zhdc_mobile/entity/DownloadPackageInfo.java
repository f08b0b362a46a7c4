/*
 * Serializable record of one offline package download, tracking its state and where it was saved.
 * isDownloadStatus is an int flag and date a long time value, while packageSize stays text, so any
 * arithmetic on size needs parsing first. fileName and filepath together locate the saved file.
 */
package com.dalteto.zhdc_mobile.entity;

import java.io.Serializable;

public class DownloadPackageInfo implements Serializable {

    /**
     * 离线包的ID号
     */
    public String packageId;

    /**
     * 第三方应用的app的ID
     */
    public String appID;

    /**
     * 下载地址的URL
     */
    public String url;

    /**
     * 离线包文件的大小
     */
    public String packageSize;

    /**
     * app的名称
     */
    public String appName;

    /**
     * app包解压后的md5值
     */
    public String packageETag;

    /**
     * 是否已下载了 1 已下载 0 未下载
     */
    public int isDownloadStatus;

    /**
     * 下载成功的时间记录，为长整型类型
     */
    public long date;

    /**
     * 下载的文件名
     */
    public String fileName;

    /**
     * 文件保存的路径
     */
    public String filepath;

    /**
     * 离线包分组ID
     */
    public int groupId;

}
