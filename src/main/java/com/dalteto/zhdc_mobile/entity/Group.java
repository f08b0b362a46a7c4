/*
 * Pairs a group name with its list of project menu entries.
 */
package com.dalteto.zhdc_mobile.entity;

import java.util.List;

public class Group {
	
	public String GroupName;
	public List<ProjectDataInfo> Menus;

}
