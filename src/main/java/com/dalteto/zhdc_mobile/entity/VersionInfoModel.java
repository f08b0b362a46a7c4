/*
 * Pairs an app id with its package version string.
 */
package com.dalteto.zhdc_mobile.entity;

public class VersionInfoModel {

    /**
     * AppID
     */
    public String AppID;

    /**
     * packageVersion
     */
    public String packageVersion;

}
