/*
 * Pairs an app name with its stored data size, both as text.
 */
package com.dalteto.mobile.entity;

	public class ClearCacheListModel {
	    /** 应用名称 */
	    public String appName;

	    /** 该应用存储的数据大小 */
	    public String dataSize;
	}
