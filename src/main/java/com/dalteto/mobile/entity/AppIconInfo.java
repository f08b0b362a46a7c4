package com.dalteto.mobile.entity;

/**
 * 与服务端数据库中的表字段一致，用于更新APP图标的信息
 * 对应的数据表为AppIconInfo
 */
public class AppIconInfo {

	/** 与表AppMenuInfo的Id对应 */
	public String menuId;
	/** 与表AppMenuInfo的IconEtag对应 */
	public String iconETag;
	/** 应用名称，与表AppMenuInfo的AppName对应 */
	public String Name;
	/** 应用图标的下载地址，与表AppMenuInfo的AppLogo对应 */
	public String Url;

}
