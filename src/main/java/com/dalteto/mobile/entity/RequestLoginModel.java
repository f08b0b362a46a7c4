/*
 * Holds the fields of a login request to the internal server as private strings: enterprise code,
 * system code, user and password, device details, push id, app version, language and channel. It
 * can be built empty and filled through setters, or set all at once with the eleven-argument
 * constructor. No value is checked or transformed, and each accessor reads or writes one field as
 * given.
 */
package com.dalteto.mobile.entity;

/**
 * <p>Description:
 * 向内网服务器请求登录的JavaBean
 */
public class RequestLoginModel {

	//帐套编号
	private String EnterpriseCode;

	//系统简码
	private String SystemCode;

	//登录账号
	private String LoginName;

	// 密码
	private String Password;

	//设备号
	private String DeviceId;

	//设备机型名称
	private String DeviceModel;

	//推送Id
	private String MessagePushId;

	//应用版本号
	private String AppVersion;

	//多语言
	private String Language;

	//App渠道
	private String AppChannel;

	//设备系统版本
	private String DeviceVersion;

	public RequestLoginModel() {

	}

	/**
	 * All eleven parameters are strings, so a swapped argument still compiles. The order is login
	 * name, password, device id, device model, push id, app version, device version, enterprise
	 * code, system code, language and channel. This differs from the field order: device version
	 * comes seventh, and the enterprise and system codes come near the end.
	 */
	public RequestLoginModel(String loginname, String password, String deviceid, String deviceModel, String messagePushId, String appVersion, String deviceVersion,
			String enterpriseCode, String systemCode, String language, String appchannel) {
		this.LoginName = loginname;
		this.Password = password;
		this.DeviceId = deviceid;
		this.DeviceModel = deviceModel;
		this.MessagePushId = messagePushId;
		this.AppVersion = appVersion;
		this.EnterpriseCode = enterpriseCode;
		this.SystemCode = systemCode;
		this.Language = language;
		this.AppChannel = appchannel;
		this.DeviceVersion = deviceVersion;
	}

	public String getEnterpriseCode() {
		return this.EnterpriseCode;
	}

	public void setEnterpriseCode(String entcode) {
		this.EnterpriseCode = entcode;
	}

	public String getSystemCode() {
		return this.SystemCode;
	}

	public void setSystemCode(String syscode) {
		this.SystemCode = syscode;
	}

	public String getLoginName() {
		return this.LoginName;
	}

	public void setLoginName(String loginname) {
		this.LoginName = loginname;
	}

	public String getPassword() {
		return this.Password;
	}

	public void setPassword(String password) {
		this.Password = password;
	}

	public String getDeviceId() {
		return this.DeviceId;
	}

	public void setDeviceId(String deviceid) {
		this.DeviceId = deviceid;
	}

	public String getDeviceModel() {
		return this.DeviceModel;
	}

	public void setDeviceModel(String devicemodel) {
		this.DeviceModel = devicemodel;
	}

	public String getMessagePushId() {
		return this.MessagePushId;
	}

	public void setMessagePushId(String messagepushid) {
		this.MessagePushId = messagepushid;
	}

	public String getAppVersion() {
		return this.AppVersion;
	}

	public void setAppVersion(String appversion) {
		this.AppVersion = appversion;
	}

	public String getLanguage() {
		return this.Language;
	}

	public void setLanguage(String language) {
		this.Language = language;
	}

	public String getAppChannel() {
		return this.AppChannel;
	}

	public void setAppChannel(String appchannel) {
		this.AppChannel = appchannel;
	}

	public String getDeviceVersion() {
		return DeviceVersion;
	}

	public void setDeviceVersion(String deviceVersion) {
		DeviceVersion = deviceVersion;
	}

}
