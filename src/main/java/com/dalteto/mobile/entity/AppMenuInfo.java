/*
 * Holds one app menu entry as public mutable fields, alongside string constants that name its
 * database columns so code reading or writing rows can use fixed keys. Nothing here checks or
 * converts values, so codes such as appType and the update flags are stored exactly as given.
 */
package com.dalteto.mobile.entity;

public class AppMenuInfo {

	/*APP数据库列标识*/
	public final String TAG_APP_ID = "APPID";
	/**
	 * These keys are final instance fields rather than static ones, so reading one needs an
	 * AppMenuInfo object. Their spelling does not always match the paired field, for example
	 * iconETag against iconEtag and isoffline against isOffline.
	 */
	public final String TAG_APP_LOGO = "AppLogo";
	public final String TAG_APP_NAME = "AppName";
	public final String TAG_APP_ORDER = "AppOrder";
	public final String TAG_IS_SHOWNAV = "isShowNav";
	public final String TAG_APP_TYPE = "AppType";
	public final String TAG_ONLINE_URL = "onlineUrl";
	public final String TAG_OFFLINE_URL = "offlineUrl";
	public final String TAG_ICON_ETAG = "iconETag";
	public final String TAG_PACKAGE_NAME = "PackageName";
	public final String TAG_PACKAGE_VERSION = "PackageVersion";
	public final String TAG_ID = "Id";
	public final String TAG_APP_GROUP_NAME = "AppGroupName";
	public final String TAG_OFFLINE_DATAPACKET_URL = "offlineDataPacketUrl";
	public final String TAG_ISOFFLINE = "isoffline";

	/**
	 * 应用类型:<br/>
	 * 1：内网
	 * 2：外网
	 * 3：手机内网
	 * 4：手机外网
	 */
	public int appType;

	/** 应用编号 */
	public String appId;

	/** 应用名称 */
	public String appName;

	/** 应用在手机上显示的图标URL网络地址 */
	public String appLogo;

	/** 应用在手机上显示的图标URL网络地址的ETag值 */
	public String iconEtag;

	/** 应用在菜单中的排序号 */
	public int appOrder;

	/** 菜单记录Id */
	public String Id;
	//0:否 1:是
	public String isShowNav;

	/** 服务端选择配置为【在线】后使用的URL地址 */
	public String onlineUrl;
	/** 服务端选择配置为【离线】后使用的URL地址 */
	public String offlineUrl;
	/** 服务端选择配置为【离线】后使用的离线数据URL地址 */
	public String offlineDataPacketUrl;

	/** 服务端应用图标是否有更新：1是  0否*/
	public int isIconUpdate;

	/*以下配置用于离线应用*/
	/** 服务端应用包是否有更新：1是  0否*/
	public int isPackageUpdate;

	/** 应用所属的组名 */
	public String appGroupName;

	/** 在服务器端选择的运行方式：在线、离线 */
	public String isOffline;

	/** 离线应用的包名，如ImageMobile.com */
	public String PackageName;
	/** 离线应用的包本地版本号，如：4.2.5 */
	public String PackageVersion;
	/** 离线应用的旧包版本号 */
	public String PackageOldVersion;

	/**
	 * 是否强制客户端升级应用（使用新的线上版本或最新离线版本）：
	 * 1：是，强制升级应用
	 * 0：否，不强制升级
	 */
	public String isMustUpdate;

}
