/*
 * Serializable state of one upload: task ids, block size, speed, total and finished sizes, plus
 * status, message, title, date, user and file path.
 */
package com.dalteto.mobile.entity;

import java.io.Serializable;

public class UploadTaskInfo implements Serializable {

	public String taskId;

	public String taskEnterID;

	/** 每块的大小**/
	public int blockSize;

	/** 速度**/
	public long speed;

	/** 文件大小**/
	public long fileSize;

	/** 已完成大小**/
	public long finished;

	public String AgentId;

	/** 附件提交状态**/
	public String status;

	public String message;

	public String title;

	public String createDate;

	public String extensionField;
	
	public String userName;
	
	public String filePath;
}
