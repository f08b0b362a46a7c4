/*
 * Groups a project's name, ID and GUID with its menu groups.
 */
package com.dalteto.zhdc_mobile.entity;

import java.util.List;

public class ProjectMenu {
	
	public String ProjectName;
	public String ProjectID;

	public String ProjectGuid;
	public List<Group> Groups;

}
