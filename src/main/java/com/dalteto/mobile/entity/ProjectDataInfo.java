package com.dalteto.mobile.entity;

import java.io.Serializable;

/**
 * @description 项目对应的表信息
 */
public class ProjectDataInfo implements Serializable {

	/**
	 * 项目管理打包的ID
	 */
	public String projectId;

	/**
	 * 项目管理应用名称
	 */
	public String projectName;

	/**
	 * 菜单ID
	 */
	public String menuId;

	/**
	 * 菜单名称
	 */
	public String menuName;

	/**
	 * 图标的ETag
	 */
	public String iconETag;

	/**
	 * 菜单在手机上显示的URI网络地址
	 */
	public String url;

	/**
	 * 数据的ETag
	 */
	public String menuDataETag;
	/**
	 * 数据的URI网络地址
	 */
	public String dataUrl;
	
	/**
	 * 该菜单是否下载了菜单数据
	 */
	public int isDownloaded;
	
	/**
	 * 外网跳转显示导航栏的标识
	 */
	public String showNavBar;
	
	/**
	 * 文件下载路径
	 */
	public String fileUrl;

}
