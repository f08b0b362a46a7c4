/*
 * Login request carrying credentials, device details, push id, app version, enterprise and system
 * codes, language and channel as private strings. It is filled either by the eleven-argument
 * constructor or by the empty constructor followed by setters, and each getter returns its field
 * unchanged. No value is checked, so nulls and empty strings pass straight through.
 */
package com.dalteto.zhdc_mobile.entity;

public class RequestLoginModel {

    /**
     * 登录名
     */
    private String LoginName;

    /**
     * 密码
     */
    private String Password;

    /**
     * androidId
     */
    private String DeviceId;

    /**
     * 设备型号
     */
    private String DeviceModel;

    /**
     * 推送的IRegristrationId
     */
    private String MessagePushId;

    /**
     * 应用版本号
     */
    private String AppVersion;

    /**
     * 设备的系统版本
     */
    private String DeviceVersion;

    /**
     * 企业编号
     */
    private String EnterpriseCode;

    /**
     * 系统代码
     */
    private String SystemCode;

    /**
     * 客户端语言信息
     */
    private String Language;
    /**
     * app渠道标识
     */
    private String AppChannel;

    /**
     * Leaves every field null until the setters run.
     */
    public RequestLoginModel() {
    }

    /**
     * All eleven parameters are strings, so swapping two in a call still compiles and quietly
     * fills the wrong fields; deviceVersion sits seventh in the list though it is assigned last,
     * with enterpriseCode and systemCode after it.
     */
    public RequestLoginModel(String loginName, String password, String deviceId, String deviceModel, String messagePushId, String appVersion,
                             String deviceVersion, String enterpriseCode, String systemCode, String Language, String appChannel) {
        LoginName = loginName;
        Password = password;
        DeviceId = deviceId;
        DeviceModel = deviceModel;
        MessagePushId = messagePushId;
        AppVersion = appVersion;
        EnterpriseCode = enterpriseCode;
        SystemCode = systemCode;
        // The parameter Language has the same name as the field, so this. is needed; without it
        // the parameter would be assigned to itself and the field would stay null.
        this.Language = Language;
        AppChannel = appChannel;
        DeviceVersion = deviceVersion;
    }
    public String getEnterpriseCode() {
        return EnterpriseCode;
    }

    public void setEnterpriseCode(String enterpriseCode) {
        EnterpriseCode = enterpriseCode;
    }

    public String getSystemCode() {
        return SystemCode;
    }

    public void setSystemCode(String systemCode) {
        SystemCode = systemCode;
    }

    public String getLoginName() {
        return LoginName;
    }

    public void setLoginName(String loginName) {
        LoginName = loginName;
    }

    public String getPassword() {
        return Password;
    }

    public void setPassword(String password) {
        Password = password;
    }

    public String getDeviceId() {
        return DeviceId;
    }

    public void setDeviceId(String deviceId) {
        DeviceId = deviceId;
    }

    public String getDeviceModel() {
        return DeviceModel;
    }

    public void setDeviceModel(String deviceModel) {
        DeviceModel = deviceModel;
    }

    public String getMessagePushId() {
        return MessagePushId;
    }

    public void setMessagePushId(String messagePushId) {
        MessagePushId = messagePushId;
    }

    public String getAppVersion() {
        return AppVersion;
    }

    public void setAppVersion(String appVersion) {
        AppVersion = appVersion;
    }

    public String getLanguage() {
        return Language;
    }

    /**
     * The parameter is lowercase, so unlike the constructor no this. qualifier is needed to reach
     * the field.
     */
    public void setLanguage(String language) {
        Language = language;
    }

    public String getAppChannel() {
        return AppChannel;
    }

    public void setAppChannel(String appChannel) {
        AppChannel = appChannel;
    }

    public String getDeviceVersion() {
        return DeviceVersion;
    }

    public void setDeviceVersion(String deviceVersion) {
        DeviceVersion = deviceVersion;
    }
}
