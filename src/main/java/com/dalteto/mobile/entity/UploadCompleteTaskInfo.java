/*
 * Record of a finished upload: task ids, status, title, agent, user, saved file path, tip text,
 * file size and upload date.
 */
package com.dalteto.mobile.entity;

public class UploadCompleteTaskInfo {

	public String taskId;

	public String taskEnterId;

	public String status;

	public String title;

	public String taskExtensionField;

	public String AgentId;

	public String userName;

	/** 文件保存路径 */
	public String filePath;

	/** 根据状态或是自定义，提示信息 */
	public String strTip;
	
	/** 文件大小 */
	public long fileSize;
	
	public String UploadDate;

}
