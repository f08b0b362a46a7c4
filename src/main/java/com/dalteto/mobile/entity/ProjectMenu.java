/*
 * Root of a project's menu tree: project ids, name, and Groups of ProjectDataInfo entries.
 */
package com.dalteto.mobile.entity;

import java.util.List;

public class ProjectMenu {
	
	/** 系统简码 */
	public String ProjectID;
	
	/** 项目组GUID */
	public String ProjectGuid;
	
	/** 系统名称 */
	public String ProjectName;
	
	/** 菜单分组 */
	public List<Group> Groups;
}
