/*
 * Carries the single sign-on target window and an authorization code as two strings, passed to the
 * login screen. Both come from the constructor and can be reset by setters.
 */
package com.dalteto.mobile.entity;

/**
 * 跳转到本地LoginActivity界面的隐式Intent带过去参数类型
 */
public class SSOLinkParam {

	/**
	 * @describe SSO自动登录显示的窗口 ：
	 * 邮件=”MAIL”
	 * 内网=”LOCALNET”(系统默认)
	 * 后台执行=”BACKGROUND”
	 * ------------------------------------------------
	 */
	private String From;

	/**
	 * @Describe id=授权码
	 * ------------------------------------------------
	 */
	private String Id;
	
	public SSOLinkParam(String from, String id) {
		From = from;
		Id = id;
	}
	
	public String getFrom() {
		return From;
	}
	public void setFrom(String from) {
		From = from;
	}
	public String getId() {
		return Id;
	}
	public void setId(String id) {
		Id = id;
	}
	
	
}
