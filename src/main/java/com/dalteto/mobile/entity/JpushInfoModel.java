/*
 * Carries a push registration as three strings: the push id from the push service, the app id and
 * the device id.
 */
package com.dalteto.mobile.entity;

public class JpushInfoModel {

	private String MESSAGEPUSHID; //极光返回的推送编号

	private String AppID;

	private String DEVICEID;//设备ID

	/**
	 * No no-argument constructor exists, so all three values must be given up front.
	 */
	public JpushInfoModel(String messagepushid, String appid, String deviceid) {
		this.MESSAGEPUSHID = messagepushid;
		this.AppID = appid;
		this.DEVICEID = deviceid;
	}

	public String getMESSAGEPUSHID() {
		return this.MESSAGEPUSHID;
	}

	public void setMESSAGEPUSHID(String messagepushid) {
		this.MESSAGEPUSHID = messagepushid;
	}

	public String getAppID() {
		return this.AppID;
	}

	public void setAppID(String appid) {
		this.AppID = appid;
	}

	public String getDEVICEID() {
		return this.DEVICEID;
	}

	public void setDEVICEID(String deviceid) {
		this.DEVICEID = deviceid;
	}
}
