/*
 * One remembered login: the user name and its password, both as text.
 */
package com.dalteto.mobile.entity;

public class LoginHistoryModel {

	/** 用户名 */
	public String loginName;

	/** 用户密码 */
	public String loginPassword;
}
