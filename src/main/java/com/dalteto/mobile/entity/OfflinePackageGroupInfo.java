package com.dalteto.mobile.entity;

/**
 * @description 应用分组名称
 */
public class OfflinePackageGroupInfo {

	/**
	 * 应用GroupId，用于定义每个应用包所归属的分组
	 */
	public int GroupId;

	/**
	 * 应用GroupName，用于定义每个应用包所归属的分组名称
	 */
	public String GroupName;

	/**
	 * 应用GroupOrder，用于定义每个应用包所依次排列分组的顺序
	 */
	public int GroupOrder;

}
