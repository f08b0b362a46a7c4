package com.dalteto.mobile.entity;

/**
 * @description 离线应用信息
 */
public class OfflinePackageInfo {

	/**
	 * 离线应用名称
	 */
	public String AppName;

	/**
	 * 离线应用包本身的ETag值
	 */
	public String PackageETag;

	/**
	 * 离线应用所属的主应用ID
	 */
	public String AppID;

	/**
	 * 离线应用包ID
	 */
	public String PackageId;

	/**
	 * 离线应用包的大小，以M为单位
	 */
	public String PackageSize;

	/**
	 * 离线应用包是否还在更新中（主要用于首次安装离线应用包提示）：
	 * 0：默认值，未下载
	 * 1：已下载
	 * 客户端根据该字段在列表中显示不同的UI界面
	 */
	public int IsDownloaded;

	/**
	 * 离线应用包所属的Group组
	 */
	public int AppGroupId;

	/**
	 * 离线应用在该分组中的排序号
	 */
	public int AppOrder;

}
