/*
 * Serializable state of one upload task: file, total size, amount sent so far, speed, block size,
 * status and owner. Nothing here updates finished or speed, so the code running the upload writes
 * them and keeps them in step with fileSize.
 */
package com.dalteto.zhdc_mobile.entity;

import java.io.Serializable;

public class UploadTaskInfo implements Serializable {

    /**
     * 上传文件指向的路径
     */
    public String taskEnterID;

    /**
     * 文件路径
     */
    public String filePath;

    /**
     * 文件名称
     */
    public String title;

    /**
     * 文件大小
     */
    public long fileSize;

    /**
     * 上传创建时间
     */
    public String createDate;

    /**
     * 已经上传的文件大小
     */
    public long finished;

    /**
     * 当前任务状态 1完成 0未完成
     */
    public String status;

    /**
     * 信息
     */
    public String message;

    /**
     * 速度
     */
    public long speed;

    /**
     * 任务使用的块大小
     */
    public int blockSize;

    /**
     * 任务ID
     */
    public String taskId;

    /**
     * 上传任务的扩展属性
     */
    public String extensionField;

    /**
     * 用户名称
     */
    public String userName;

    /**
     * 用户agentId
     */
    public String AgentId;


}
