/*
 * Holds a login name, a token and an expiry date as strings. Build it empty and use the setters,
 * or pass all three to the constructor.
 */
package com.dalteto.mobile.entity;

/**
 * <p>Description:
 * 自动重新刷新token的JavaBean
 */
public class RefreshTokenModel {
	private String LoginName;

	private String TokenExpiryDate;

	private String token;

	public RefreshTokenModel() {
		
	}
	
	/**
	 * Arguments go login name, token, then expiry date, which is not the field order.
	 */
	public RefreshTokenModel(String loginName, String token, String tokenExpiryDate) {
		this.LoginName = loginName;
		this.token = token;
		this.TokenExpiryDate = tokenExpiryDate;
	}

	public String getLoginName() {
		return LoginName;
	}

	public void setLoginName(String loginname) {
		this.LoginName = loginname;
	}

	public String getTokenExpiryDate() {
		return this.TokenExpiryDate;
	}

	public void setTokenExpiryDate(String tokenexpirydate) {
		this.TokenExpiryDate = tokenexpirydate;
	}

	public String getToken() {
		return this.token;
	}

	public void setToken(String t) {
		this.token = t;
	}
}
