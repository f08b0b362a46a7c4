/*
 * Holds one row of cache usage: a name and its size as display text.
 */
package com.dalteto.zhdc_mobile.entity;

public class ClearCacheListModel {
    /**
     * app的名称或者离线的项目名称
     */
    public String appName;

    /**
     * 占用的大小
     */
    public String dataSize;
}
