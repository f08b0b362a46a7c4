package com.dalteto.mobile.entity;

/**
 * <p>Description: 
 * 离线应用已下载的任务信息
 */
public class DownloadedAppInfo {
	/** 文件名称 */
	public String fileName;
	
	/** 文件路径 */
	public String filePath;
	
	/** 文件大小 */
	public String strFileSize;
	
	/** 文件完整原始大小 */
	public long totalLenght;

	/** 文件唯一标识 */	
	public String packageETag;

	/** 文件路由链接 */	
	public String urlPath;
}
