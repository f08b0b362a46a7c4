package com.dalteto.zhdc_mobile.entity;

import java.io.Serializable;

public class ProjectDataInfo implements Serializable {

	public String url; // 离线项目 的 offlinedatapacketurl

	public int isDownloaded;

	public String dataUrl; // 非离线项目，离线应用的下载地址

	public String menuDataETag; // 离线项目，离线应用的包内容etag

	public String projectName; // 项目名称

	public String projectId; // 项目id

	public String iconETag; // 离线应用的icon的etag

	public String showNavBar;//0,1

	public String menuName; // 应用名称

	public String fileUrl; // 离线应用的icon地址

	public String menuId; // 离线应用包的id

}
