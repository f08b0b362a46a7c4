/*
 * One row of the upload task manager: an app's id and name and how many of its upload tasks are
 * still pending.
 */
package com.dalteto.mobile.entity;

/**
 * 任务管理列表数据
 */
public class TaskManagerListData {
    private String appid;
    private String appName;
    private int uploadingCount;

    public TaskManagerListData(String appid, String appName, int uploadingCount) {
        this.appid = appid;
        this.appName = appName;
        this.uploadingCount = uploadingCount;
    }

    public String getAppid() {
        return appid;
    }

    public String getAppName() {
        return appName;
    }

    public int getUploadingCount() {
        return uploadingCount;
    }
}
