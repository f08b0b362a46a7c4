/*
 * Pairs an app id with a package version string.
 */
package com.dalteto.mobile.entity;

public class VersionInfoModel {
	public String AppID;
	public String packageVersion;
}
