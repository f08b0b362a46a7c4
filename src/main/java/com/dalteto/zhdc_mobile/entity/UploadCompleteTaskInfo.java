/*
 * Holds one finished upload task's record: ids, user, size, status text, title, upload date, file
 * path and an extension field, with no behaviour.
 */
package com.dalteto.zhdc_mobile.entity;

/**
 * fileSize is a long, while status and UploadDate stay strings.
 */
public class UploadCompleteTaskInfo {

    /**
     * 异常信息
     */
    public String strTip;

    /**
     * 任务ID
     */
    public String taskId;

    /**
     * 任务进入ID
     */
    public String taskEnterId;

    /**
     * 用户名
     */
    public String userName;

    /**
     * 用户AgentId
     */
    public String AgentId;

    /**
     * 文件大小
     */
    public long fileSize;

    /**
     * 上传进度状态
     */
    public String status;

    /**
     * 任务标题
     */
    public String title;

    /**
     * 上传时间
     */
    public String UploadDate;

    /**
     * 文件存放路径
     */
    public String filePath;

    /**
     * 上传进度的扩展字段
     */
    public String taskExtensionField;


}
