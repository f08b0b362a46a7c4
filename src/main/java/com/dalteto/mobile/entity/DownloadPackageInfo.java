/*
 * Describes one offline app package download: its ids, group, size, file name and source URL,
 * ETag, download time and local path. The date here is a long, not text.
 */
package com.dalteto.mobile.entity;

import java.io.Serializable;

public class DownloadPackageInfo implements Serializable{

	/**
	 * 应用包ID
	 */
	public String packageId;
	
	/**
	 * 应用ID
	 */
	public String appID;
	
	/**
	 * 应用名称
	 */
	public String appName;
	
	/**
	 * 应用所属项目组ID
	 */
	public int groupId;
	
	/**
	 * 应用当前是否已下载
	 */
	public int isDownloadStatus;
	
	/**
	 * 应用包的大小
	 */
	public String packageSize;
	
	/**
	 * 应用包的名称
	 */
	public String fileName;
	
	/**
	 * 应用包的下载路径
	 */
	public String url;
	
	/**
	 * 应用包本身的ETag值
	 */
	public String packageETag;
	
	/**
	 * 应用包下载日期
	 */
	public long date;
	
	/**
	 * 应用包下载在本地保存的路径
	 */
	public String filepath;
	
}
