/*
 * One file download: its name, URL, save path and a typed payload.
 */
package com.dalteto.mobile.entity;

public class DownLoadFileModel<T> {
	
	/** 下载的文件名称 */
	public String fileName;
	/** 下载的文件链接 */
	public String fileUrl;
	/** 下载的文件保存的路径 */
	public String writeToPath;
	
	public T data;
}
