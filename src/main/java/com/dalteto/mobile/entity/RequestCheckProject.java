/*
 * A request carrying a user, a system code, a project id and a list of app versions.
 */
package com.dalteto.mobile.entity;

import java.util.List;

public class RequestCheckProject {
	public String userId;
	public String SystemCode;
	public String Projectid;
	public List<VersionInfoModel> data;

}
