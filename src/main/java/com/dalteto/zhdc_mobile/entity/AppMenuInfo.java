/*
 * Holds one app menu entry as public fields with no behaviour, filled and read directly by other
 * code. Whether an entry is a web page or a package shows in onlineUrl and offlineUrl, and the
 * field notes say one of them is null depending on the type. Flags such as isShowNav, isOffline
 * and isMustUpdate are strings, so callers compare text, while appType, appOrder and the two
 * update markers are ints.
 */
package com.dalteto.zhdc_mobile.entity;

/**
 * 应用菜单类
 */

public class AppMenuInfo {
    /**
     * 应用程序的ID
     */
    public String appId;

    /**
     * 应用程序的Logo(应用程序图标的url地址)
     */
    public String appLogo;

    /**
     * 应用名称
     */
    public String appName;

    /**
     * 应用组名称（应用程序所分组的名称）
     */
    public String appGroupName;

    /**
     * 应用的类型(web页面,还是应用包)
     */
    public int appType;


    /**
     * 应用的排序 等用于null
     */
    public int appOrder;


    /**
     * 是否展示导航栏 true 展示 ，false 不展示 等用于null
     */
    public String isShowNav;

    /**
     * 在线地址（如果是web页面，这里就是web地址的url，如果是应用包，这里为null）
     */
    public String onlineUrl;

    /**
     * 离线下载地址(如果是web页面，这里就是null，如果是应用包，这里为应用包压缩文件的下载地址)
     */
    public String offlineUrl;


    /**
     * 图标etag
     */
    public String iconEtag;

    /**
     * PackageName
     */
    public String PackageName;

    /**
     * Id
     */
    public String Id;

    /**
     * Version string of the app package, held apart from PackageOldVersion below.
     */
    public String PackageVersion;

    public String PackageOldVersion;//服务端传过来的旧版本

    public int isPackageUpdate; // 0 不是最新 1更新
    public int isIconUpdate; // 0 不是最新 包图标 1 更新

    /**
     * 是否离线可用，1:不可离线，0:可离线
     */
    public String isOffline;

    /**
     * 离线业务数据包下载地址
     */
    public String offlineDataPacketUrl;

    /**
     * 是否是最新版本的应用，true：是，false, 不是
     */
    public String isMustUpdate;

    /**
     * Fixed key names, each matching the field it is named after; as non-static finals, every
     * instance carries its own copy of the same strings.
     */
    public final String TAG_APP_ID="APPID";
    public final String TAG_APP_LOGO="AppLogo";
    public final String TAG_APP_NAME="AppName";

    public final String TAG_APP_ORDER="AppOrder";
    public final String TAG_IS_SHOWNAV="isShowNav";
    public final String TAG_APP_TYPE="AppType";
    public final String TAG_ONLINE_URL="onlineUrl";
    public final String TAG_OFFLINE_URL="offlineUrl";
    public final String TAG_ICON_ETAG="iconETag";
    public final String TAG_PACKAGE_NAME="PackageName";
    public final String TAG_PACKAGE_VERSION="PackageVersion";
    public final String TAG_ID="Id";
    public final String TAG_APP_GROUP_NAME="AppGroupName";
    public final String TAG_OFFLINE_DATAPACKET_URL="offlineDataPacketUrl";
    public final String TAG_ISOFFLINE="isoffline";

}
