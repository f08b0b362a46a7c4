/*
 * Stateless facade over the app's shared preferences: the signed-in user's session, codes,
 * settings and flags, each read and written under its own key through SpUtils.
 */
package com.dalteto.mobile.base;

import android.os.Build;

import cn.jpush.android.api.JPushInterface;

import com.dalteto.mobile.entity.RequestLoginModel;
import com.dalteto.mobile.util.AppUtils;
import com.dalteto.mobile.util.LogUtils;
import com.dalteto.mobile.util.SpUtils;

/**
 * 保存用户信息
 */
public class UserBaseInfo {


    /**
     * Returns a new object on every call rather than a shared one. The class has no fields, and
     * every method goes through SpUtils with the application context, so all instances read and
     * write the same stored values.
     */
    public static UserBaseInfo getInstance() {
        return new UserBaseInfo();
    }

    /**
     * Builds the login request. A null name or pwd falls back to the stored "user_name" and
     * "password" values, so getUserLoginInfo(null, null, "E1", "S1") sends whatever was saved
     * earlier. An empty string is not null and is sent as given. The enterprise and system codes
     * always come from the arguments, never from storage.
     */
    public RequestLoginModel getUserLoginInfo(String name, String pwd, String enterpriseCode, String systemCode) {
        String username = name == null ? getUserName() : name;
        String password = pwd == null ? getPassword() : pwd;
        RequestLoginModel model = new RequestLoginModel();
        model.setLoginName(username);
        model.setAppVersion(AppUtils.getVersionName(BaseApplication.getInstance().getContext()));
        // The device id is derived from the username resolved above, so it follows the stored name
        // whenever name was null.
        model.setDeviceId(AppUtils.getJPushId(BaseApplication.getInstance().getContext(), username));
        model.setEnterpriseCode(enterpriseCode);
        model.setSystemCode(systemCode);
        // The brand and model are joined with an underscore: brand B and model M give "B_M".
        model.setDeviceModel(AppUtils.getDeviceBrand() + "_" + Build.MODEL);
        // Uses getJPushId, which returns the saved "jpush_id" when one exists and otherwise the id
        // JPush reports at call time.
        model.setMessagePushId(getJPushId());
        model.setPassword(password);
        model.setAppChannel("Enterprise");
        model.setDeviceVersion(AppUtils.getDeviceVersion());
        // The stored language flag is mapped to the code sent to the server. true gives "EN";
        // false, which is also the default when nothing is saved, gives "CN". getLanguageText
        // applies the same mapping.
        if (getLanguage()) {
            model.setLanguage("EN");
        } else {
            model.setLanguage("CN");
        }
        return model;
    }


    //保存登录成功后返回的信息
    public void savaLoginResultInfo(String userName, String displayName,
                                    String tokenExpiryDate, String apiKey, String refreshToken, String base64Data, String enterpriseCode, String systemCode) {
        // Each value goes to its own key through a separate write. The apiKey argument is stored
        // through saveToken under "ifca_token", so it is read back by getToken, not by getApiKey,
        // which reads "api_key".
        this.saveUserName(userName);
        this.saveDisplayName(displayName);
        this.saveToken(apiKey);
        this.saveTokenExpiryDate(tokenExpiryDate);
        this.save64DataBase(base64Data);
        this.saveEnterpriseCode(enterpriseCode);
        this.saveSystemCode(systemCode);
        this.saveTokenRefresh(refreshToken);
    }

    /**
     * Returns the refresh token written by savaLoginResultInfo, or "" when none has been stored.
     * clearLoginInfo leaves this key in place.
     */
    public String getTokenRefresh() {
        return (String) SpUtils.get(BaseApplication.getInstance().getContext(), "token_refresh", "");
    }

    public void saveTokenRefresh(String token_refresh) {
        SpUtils.put(BaseApplication.getInstance().getContext(), "token_refresh", token_refresh);
    }

    public String getVersion() {
        return (String) SpUtils.get(BaseApplication.getInstance().getContext(), "version", "");
    }

    public void setVersion(String versionName) {
        SpUtils.put(BaseApplication.getInstance().getContext(), "version", versionName);
    }

    public String getBaseUrl() {
        //网络基地址
        return (String) SpUtils.get(BaseApplication.getInstance().getContext(), "base_url", "");
    }

    /**
     * clearLoginInfo removes "base_url", so after it runs getBaseUrl returns "" until this setter
     * is called again.
     */
    public void setBaseUrl(String url) {
        SpUtils.put(BaseApplication.getInstance().getContext(), "base_url", url);
    }

    public String getRegisterUrl() {
        //注册地址
        return (String) SpUtils.get(BaseApplication.getInstance().getContext(), "register_url", "");
    }

    public void setRegisterUrl(String url) {
        SpUtils.put(BaseApplication.getInstance().getContext(), "register_url", url);
    }


    /**
     * 获取用户账号
     */
    public String getUserName() {
        return (String) SpUtils.get(BaseApplication.getInstance().getContext(), "user_name", "");

    }

    /**
     * getUserLoginInfo reads this when it gets no password argument. clearLoginInfo removes the
     * key, after which this returns "".
     */
    public String getPassword() {
        return (String) SpUtils.get(BaseApplication.getInstance().getContext(), "password", "");
    }

    /**
     * Defaults to true, so remembering is on until saveIsRemenberPassword(false) is called.
     * clearLoginInfo removes the key, so after logout it reads true again.
     */
    public boolean getRemenberPassword() {
        return (boolean) SpUtils.get(BaseApplication.getInstance().getContext(), "is_remenber_password", true);
    }

    public void saveIsRemenberPassword(boolean isRemenber) {
        SpUtils.put(BaseApplication.getInstance().getContext(), "is_remenber_password", isRemenber);
    }

    /**
     * 获取 极光id
     */
    public String getJPushId() {
        //极光推送ID
        return (String) SpUtils.get(BaseApplication.getInstance().getContext(), "jpush_id", JPushInterface.getRegistrationID(BaseApplication.getInstance().getContext()));
    }

    /**
     * 获取语言类型
     */
    public boolean getLanguage() {
        //用户语言
        return (boolean) SpUtils.get(BaseApplication.getInstance().getContext(), "is_english", false);
    }

    /**
     * Reads the same "is_english" flag as getLanguage and turns it into the "EN"/"CN" code that
     * getUserLoginInfo also uses.
     */
    public String getLanguageText() {
        //用户语言
        return (boolean) SpUtils.get(BaseApplication.getInstance().getContext(), "is_english", false) ? "EN" : "CN";
    }

    public void saveUserName(String userName) {
        SpUtils.put(BaseApplication.getInstance().getContext(), "user_name", userName);
    }


    /**
     * Holds the base64 value passed to savaLoginResultInfo. get64DataBase returns "" until it is
     * set.
     */
    public void save64DataBase(String imgage) {
        SpUtils.put(BaseApplication.getInstance().getContext(), "base_64_data", imgage);
    }

    public String get64DataBase() {
        return (String) SpUtils.get(BaseApplication.getInstance().getContext(), "base_64_data", "");
    }

    /**
     * Once a value is saved here, getJPushId returns it in place of the id JPush would report.
     */
    public void saveJPushId(String revId) {
        SpUtils.put(BaseApplication.getInstance().getContext(), "jpush_id", revId);

    }

    /**
     * true makes getLanguage return true and getLanguageText return "EN".
     */
    public void saveLanguage(boolean isEnglish) {
        SpUtils.put(BaseApplication.getInstance().getContext(), "is_english", (isEnglish));
    }

    /**
     * 获取用户显示姓名
     */
    public String getDisplayName() {
        // The key is spelled "displaname" here, in saveDisplayName and in clearLoginInfo, so all
        // three must change together or the name will no longer be found or cleared.
        return (String) SpUtils.get(BaseApplication.getInstance().getContext(), "displaname", "");

    }

    public void saveDisplayName(String displayName) {
        SpUtils.put(BaseApplication.getInstance().getContext(), "displaname", displayName);
    }

    /**
     * 获取家id
     */
    public String getHomeId() {
        // Returns "" when no home id has been saved.
        return (String) SpUtils.get(BaseApplication.getInstance().getContext(), "home_id", "");
    }

    public void saveHomeId(String homeid) {
        SpUtils.put(BaseApplication.getInstance().getContext(), "home_id", homeid);
    }

    public String getAppID() {
        //app id
        return (String) SpUtils.get(BaseApplication.getInstance().getContext(), "app_id", "");
    }

    /**
     * "user_id" is a separate key from "user_name". savaLoginResultInfo does not write it, and
     * clearLoginInfo does not remove it.
     */
    public void saveUserId(String userId) {
        SpUtils.put(BaseApplication.getInstance().getContext(), "user_id", userId);
    }

    /**
     * 获取user id
     */

    public String getUserId() {
        return (String) SpUtils.get(BaseApplication.getInstance().getContext(), "user_id", "");
    }

    /**
     * 获取api key
     */
    public String getApiKey() {
        // Reads "api_key", which is a different key from "ifca_token", where savaLoginResultInfo
        // stores its apiKey argument.
        return (String) SpUtils.get(BaseApplication.getInstance().getContext(), "api_key", "");
    }

    /**
     * Returns the expiry exactly as the string given at login. Nothing here parses or compares it,
     * and clearLoginInfo removes it.
     */
    public String getTokenExpiryDate() {
        return (String) SpUtils.get(BaseApplication.getInstance().getContext(), "token_expirydate", "");
    }

    public void saveTokenExpiryDate(String tokenExpiryDate) {
        SpUtils.put(BaseApplication.getInstance().getContext(), "token_expirydate", tokenExpiryDate);
    }

    public String getMenuId() {
        // Defaults to "10000" rather than "", so callers get a menu id even before saveMenuId has
        // run.
        return (String) SpUtils.get(BaseApplication.getInstance().getContext(), "menu_id", "10000");
    }

    public void saveMenuId(String menuId) {
        SpUtils.put(BaseApplication.getInstance().getContext(), "menu_id", menuId);
    }


    /**
     * The key "SystemCode" is capitalised, unlike most keys here. Preference keys are
     * case-sensitive, so the getter below must use the same spelling.
     */
    public void saveSystemCode(String systemCode) {
        SpUtils.put(BaseApplication.getInstance().getContext(), "SystemCode", systemCode);
    }

    public String getSystemCode() {
        return (String) SpUtils.get(BaseApplication.getInstance().getContext(), "SystemCode", "");
    }


    /**
     * "EnterpriseCode" follows the same capitalised spelling as "SystemCode" and must match
     * getEnterpriseCode exactly.
     */
    public void saveEnterpriseCode(String enterpriseCode) {
        SpUtils.put(BaseApplication.getInstance().getContext(), "EnterpriseCode", enterpriseCode);
    }

    public String getEnterpriseCode() {
        return (String) SpUtils.get(BaseApplication.getInstance().getContext(), "EnterpriseCode", "");
    }


    /**
     * 下载网络
     */
    public boolean getDownloadNetworkForMobile() {
        // Defaults to true, so downloads over mobile data are allowed until
        // putDownloadNetworkForMobile(false) is called. clearLoginInfo leaves this setting alone.
        return (boolean) SpUtils.get(BaseApplication.getInstance().getContext(), "is_mobile_download", true);
    }

    /**
     * 下载网络
     */
    public void putDownloadNetworkForMobile(boolean boo) {
        SpUtils.put(BaseApplication.getInstance().getContext(), "is_mobile_download", boo);
    }


    /**
     * 上传网络
     */
    public boolean getUploadNetworkForMobile() {
        // Defaults to true, like the download setting, and clearLoginInfo does not remove it
        // either.
        return (boolean) SpUtils.get(BaseApplication.getInstance().getContext(), "is_mobile_upload", true);
    }

    /**
     * 上传网络
     */
    public void putUploadNetworkForMobile(boolean boo) {
        SpUtils.put(BaseApplication.getInstance().getContext(), "is_mobile_upload", boo);
    }

    /**
     * 手势密码
     */
    public String getGesturePassword() {
        // Returns "" when no gesture password has been saved. clearLoginInfo keeps this key; only
        // clearUserData goes beyond the seven session keys.
        return (String) SpUtils.get(BaseApplication.getInstance().getContext(), "gesture_password", "");

    }

    /**
     * 手势密码
     */
    public void putGesturePassword(String gesturePassword) {
        SpUtils.put(BaseApplication.getInstance().getContext(), "gesture_password", gesturePassword);

    }

    /**
     * Returns "" when unset. The key is one of those clearLoginInfo removes.
     */
    public String getCompanyName() {
        return (String) SpUtils.get(BaseApplication.getInstance().getContext(), "company_name", "");
    }


    /**
     * The log line records only that a save happened, not the token value.
     */
    public void saveToken(String value) {
        SpUtils.put(BaseApplication.getInstance().getContext(), "ifca_token", value);
        LogUtils.log("saveToken");
    }

    public String getToken() {
        // Logs every read before returning. Returns "" when no token was saved or after
        // clearLoginInfo has removed "ifca_token".
        LogUtils.log("getToken");
        return (String) SpUtils.get(BaseApplication.getInstance().getContext(), "ifca_token", "");
    }


    public boolean getIsTipOfflinePackage() {
        return (boolean) SpUtils.get(BaseApplication.getInstance().getContext(), "tip_offline_package", false);
    }

    public void setIsTipOfflinePackage(boolean value) {
        SpUtils.put(BaseApplication.getInstance().getContext(), "tip_offline_package", value);
    }


    public boolean getIsFirstLogin() {
        // Defaults to true, so a fresh install counts as a first login until
        // setIsFirstLogin(false) is called. clearLoginInfo does not reset it.
        return (boolean) SpUtils.get(BaseApplication.getInstance().getContext(), "is_first_login", true);
    }

    public void setIsFirstLogin(boolean value) {
        SpUtils.put(BaseApplication.getInstance().getContext(), "is_first_login", value);
    }


    public boolean getIsAgreePrivacy() {
        // Defaults to false, so consent reads as not given until saveIsAgreePrivacy(true) is
        // stored.
        return (boolean) SpUtils.get(BaseApplication.getInstance().getContext(), "is_agree_privacy", false);
    }

    public void saveIsAgreePrivacy(boolean value) {
        SpUtils.put(BaseApplication.getInstance().getContext(), "is_agree_privacy", value);
    }

    /**
     * Download URL of a newer app version, or "" when there is none
     */
    public String getUpdateAppStatus() {
        return (String) SpUtils.get(BaseApplication.getInstance().getContext(), "is_update_app", "");
    }

    /**
     * Storing "" marks that no update is pending, because getUpdateAppStatus treats "" as none.
     */
    public void setUpdateAppStatus(String url) {
        SpUtils.put(BaseApplication.getInstance().getContext(), "is_update_app", url);
    }


    public boolean getIsTipCenter() {
        return (boolean) SpUtils.get(BaseApplication.getInstance().getContext(), "tip_center", false);
    }

    public void setIsTipCenter(boolean value) {
        SpUtils.put(BaseApplication.getInstance().getContext(), "tip_center", value);
    }

    /**
     * Defaults to false; the offline flag is kept only as long as it is explicitly set.
     */
    public boolean getIsOffline() {
        return (boolean) SpUtils.get(BaseApplication.getInstance().getContext(), "isOffline", false);
    }

    public void setIsOffline(boolean value) {
        SpUtils.put(BaseApplication.getInstance().getContext(), "isOffline", value);
    }

    public String getProjecId() {
        // Returns "" when no project is stored. The id and the name are written by separate calls,
        // so set both to keep them paired.
        String projectId = (String) SpUtils.get(BaseApplication.getInstance().getContext(), "project_id", "");
        return projectId;
    }

    public void saveProjectId(String projectId) {
        SpUtils.put(BaseApplication.getInstance().getContext(), "project_id", projectId);
    }

    public String getProjecName() {
        return (String) SpUtils.get(BaseApplication.getInstance().getContext(), "project_name", "");
    }

    public void saveProjectName(String projectName) {
        SpUtils.put(BaseApplication.getInstance().getContext(), "project_name", projectName);
    }

    public String getMsgJsonStr() {
        //消息json
        return (String) SpUtils.get(BaseApplication.getInstance().getContext(), "app_notice_info", "");

    }

    /**
     * Stores the notice JSON text exactly as given. Nothing in this class parses or checks it.
     */
    public void saveMsgJsonStr(String msgJsonStr) {
        SpUtils.put(BaseApplication.getInstance().getContext(), "app_notice_info", msgJsonStr);

    }

    public boolean getShowNoticeBoard() {
        return (boolean) SpUtils.get(BaseApplication.getInstance().getContext(), "is_show_notice", false);
    }

    public void saveShowNoticeBoard(boolean show) {
        SpUtils.put(BaseApplication.getInstance().getContext(), "is_show_notice", show);

    }

    public void setIsOnlineUpload(boolean isOnlineUpload) {
        // The mixed-case key "is_Online_upload" must match getIsOnlineUpload exactly.
        SpUtils.put(BaseApplication.getInstance().getContext(), "is_Online_upload", isOnlineUpload);
    }

    public boolean getIsOnlineUpload() {
        return (boolean) SpUtils.get(BaseApplication.getInstance().getContext(), "is_Online_upload", false);
    }


    /**
     * Defaults to true, so the first check reports an update as needed until
     * saveIsUpdateSqlite(false) is stored.
     */
    public boolean getIsUpdateSqlite() {
        return (boolean) SpUtils.get(BaseApplication.getInstance().getContext(), "is_update_sqlite", true);
    }

    public void saveIsUpdateSqlite(boolean isUpdateSqlite) {
        SpUtils.put(BaseApplication.getInstance().getContext(), "is_update_sqlite", isUpdateSqlite);
    }

    /**
     * Stored as a String even though most "is_" keys here hold booleans. getIsLocationInfo returns
     * "" when unset.
     */
    public void saveIsLocationInfo(String isLocationInfo) {
        SpUtils.put(BaseApplication.getInstance().getContext(), "is_location_info", isLocationInfo);
    }

    public String getIsLocationInfo() {
        return (String) SpUtils.get(BaseApplication.getInstance().getContext(), "is_location_info", "");
    }

    /**
     * 清除用户数据
     */
    public void clearUserData() {
        // Delegates to SpUtils.clearAll. clearLoginInfo, by contrast, removes only the seven keys
        // it lists.
        SpUtils.clearAll(BaseApplication.getInstance().getContext());
    }

    /**
     * 清除登录信息
     */
    public void clearLoginInfo() {
        // Removes only these seven keys. The account name, user id, codes, refresh token, language
        // and network settings remain. Because "is_remenber_password" is removed, it reads as the
        // default true afterwards.
        SpUtils.remove(BaseApplication.getInstance().getContext(), "token_expirydate");
        SpUtils.remove(BaseApplication.getInstance().getContext(), "displaname");
        SpUtils.remove(BaseApplication.getInstance().getContext(), "ifca_token");
        SpUtils.remove(BaseApplication.getInstance().getContext(), "company_name");
        SpUtils.remove(BaseApplication.getInstance().getContext(), "password");
        SpUtils.remove(BaseApplication.getInstance().getContext(), "is_remenber_password");
        // After this removal, getBaseUrl returns "" until setBaseUrl runs again.
        SpUtils.remove(BaseApplication.getInstance().getContext(), "base_url");
    }
}
