/*
 * Tracks one offline app's data packet download: owning app and project, packet URL, a 0 to 4
 * state code and the date, and is Serializable so it can be passed whole.
 */
package com.dalteto.mobile.entity;

import java.io.Serializable;

public class DownloadOfflineAppDataInfo implements Serializable{

	/**
	 * 应用名称
	 */
	public String appName;
	
	/**
	 * 应用的ID
	 */
	public String appID;
	
	/**
	 * 应用所属的projectId
	 */
	public String projectId;
	
	/**
	 * 离线应用数据packet的下载地址
	 */
	public String offlineDataPacketUrl;
	
	/**
	 * 应用的最新数据更新状态：
	 * 	 0：未更新
	 * 	 1：更新中
	 * 	 2：更新成功
	 * 	 3：更新失败
	 * 	 4：更新完成，重启应用。
	 */
	public int updateState;
	
	/**
	 * 应用离线数据下载日期
	 */
	public String downloadDate;
	
}
