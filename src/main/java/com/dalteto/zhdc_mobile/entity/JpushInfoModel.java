/*
 * Bundles a push registration id, an app id and a device id, set through the constructor and then
 * read or changed through the accessors.
 */
package com.dalteto.zhdc_mobile.entity;

public class JpushInfoModel {

	private String MESSAGEPUSHID; //推送获取的IRegristration Id
	private String AppID;
	private String DEVICEID; // 当前手机的AndroidId

	/**
	 * There is no no-arg constructor, so every instance is built with all three values, any of
	 * which may be null.
	 */
	public JpushInfoModel(String messagepushid, String appId, String deviceId) {
		this.MESSAGEPUSHID = messagepushid;
		this.AppID = appId;
		this.DEVICEID = deviceId;
	}

	public String getMESSAGEPUSHID() {
		return MESSAGEPUSHID;
	}

	public void setMESSAGEPUSHID(String MESSAGEPUSHID) {
		this.MESSAGEPUSHID = MESSAGEPUSHID;
	}

	public String getAppID() {
		return AppID;
	}

	public void setAppID(String appID) {
		AppID = appID;
	}

	public String getDEVICEID() {
		return DEVICEID;
	}

	public void setDEVICEID(String DEVICEID) {
		this.DEVICEID = DEVICEID;
	}


}
