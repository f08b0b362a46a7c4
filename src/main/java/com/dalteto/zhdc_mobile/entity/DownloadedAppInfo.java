package com.dalteto.zhdc_mobile.entity;

/**
 * 下载的app的数据
 */

public class DownloadedAppInfo {

    /**
     * 压缩包的名称
     */
    public String fileName;
    /**
     * 压缩包的Url地址
     */
    public String urlPath;

    /**
     * 文件的总的长度
     */
    public long totalLenght;

    /**
     * 解压后的md5值
     */
    public String packageETag;

    /**
     * 文件大小
     */
    public String strFileSize;

    /**
     * 文件路径 下载的地址
     */
    public String filePath;

}
