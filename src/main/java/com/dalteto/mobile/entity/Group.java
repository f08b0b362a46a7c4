/*
 * A named menu group holding its list of ProjectDataInfo entries.
 */
package com.dalteto.mobile.entity;

import java.util.List;

public class Group {
	
	public String GroupName;
	public List<ProjectDataInfo> Menus;

}
