/*
 * Holds shared constant values, grouped by use into static nested classes: entry names, file and
 * directory names, URI prefixes, API names, broadcast actions, request and result codes, state
 * strings and event labels. Every field is a static final primitive or string, so Java inlines it
 * into the classes that use it. After a value changes, every user must be recompiled, not only
 * this class.
 */
package com.dalteto.mobile.base;

/**
 * 常量配置类
 */
public class Constant
{
    public static final String TAG = "com.dalteto.zhdc";
    /**
     * A page size of 10, the same number as pageSize in BasePageFratgment, but the two are
     * separate, so changing one leaves the other as it is.
     */
    public static final int LIMIT = 10;
    public static final int APPCATION_COLUMN = 3;

    //联网方式
    public static final int NETWORK_NONE = -1;
    /**
     * The three values are distinct: NETWORK_NONE is -1, so it never equals the mobile value 0 or
     * the wifi value 1.
     */
    public static final int NETWORK_MOBILE = 0;
    public static final int NETWORK_WIFI = 1;

    /**
     * The codes share one prefix and run from 001 to 004; a new code needs an unused number so
     * that entries stay distinct.
     */
    public static class LOG_CODE {
        public static final String LoginErrorCode = "A_Android_001";
        public static final String DownloadIconErrorCode = "A_Android_002";
        public static final String DownloadPackageErrorCode = "A_Android_003";
        public static final String MenuInfoErrorCode = "A_Android_004";
    }

    /**
     * 用户信息key
     */
    public static class USER
    {
        /**
         * Each value is an exact, case-sensitive string, and two constants with the same value
         * would name the same entry, so a new field needs a value not already used in this class.
         */
        public static final String TOKEN = "ifca_token";
        public static final String PROJECT_ID = "project_id";
        public static final String APPID = "app_id";
        public static final String APIKEY = "api_key";
        public static final String USERNAME = "user_name";
        public static final String BASE_URL = "base_url";
        public static final String DOWNLOAD_ID = "download_id";
        public static final String VERSION = "version";
        public static final String TOKEN_EXPIRYDATE = "token_expirydate";
        /**
         * TOKEN_REFRESH ("token_refresh") and Token_Refresh_Data ("refresh_token_date") below are
         * different strings, so they name separate entries.
         */
        public static final String TOKEN_REFRESH = "token_refresh";
        public static final String USER_ID = "user_id";
        public static final String PROJECT_NAME = "project_name";
        public static final String COMPANY_NAME = "company_name";
        public static final String HOME_APP_ID = "home_id";
        public static final String MENU_ID = "menu_id";
        public static final String PASSWORD = "password";
        public static final String DISPLANAME = "displaname";
        /**
         * The value is is_english, not a word for language; code that uses the literal string must
         * write is_english.
         */
        public static final String LANGUAGE = "is_english";
        public static final String APP_NOTICE_TEXT = "app_notice_info";
        public static final String IS_REMENBER_PASSWORD = "is_remenber_password";
        /**
         * Unlike most values here, this one is camelCase, and matching is case-sensitive, so
         * isOffline and is_offline are different strings.
         */
        public static final String IS_OFFLINE = "isOffline";
        public static final String BASE_64_DATA = "base_64_data";
        public static final String IS_FIRST_LOGIN = "is_first_login";
        public static final String IS_AGREE_PRIVACY = "is_agree_privacy";
        public static final String IS_ONLINE_UPLOAD = "is_Online_upload";
        public static final String IS_NETWORK_DOWNLOAD_FOR_MOBILE = "is_mobile_download";
        public static final String IS_NETWORK_UPLOAD_FOR_MOBILE = "is_mobile_upload";
        public static final String IS_NEED_TIP_OFFLINE_PACKAGE = "tip_offline_package";
        public static final String IS_NEED_TIP_CENTER = "tip_center";
        public static final String IS_UPDATE_SQLITE = "is_update_sqlite";
        public static final String IS_LOCATION_INFO = "is_location_info";
        public static final String REGISTER_URL = "register_url";
        public static final String IS_FORM_FOREGROUD = "is_form_foregroud";
        public static final String Token_Refresh_Data = "refresh_token_date";
        public static final String Message_Push_Setting = "message_push_setting";
        public static final String Gesture_Password = "gesture_password";
        public static final String SHOW_NOTICE_BORAD = "is_show_notice";
        public static final String JPUSH_ID = "jpush_id";
        public static final String IS_UPDATE_APP = "is_update_app";
        /**
         * These two values start with capitals, as in EnterpriseCode, and must be used exactly as
         * written.
         */
        public static final String ENTER_PRISE_CODE = "EnterpriseCode";
        public static final String SYSTEM_CODE = "SystemCode";
    }

    public static class ShareFileName
    {
        /**
         * The two names are different strings, so nothing stored under one is found under the
         * other.
         */
        public static final String NATIVE_SHARE_NAME = "ifca_share_data";
        public static final String WEB_SHARE_NAME = "ifca_webview_share_data";
    }

    public static class FileName
    {
        public static final String CORDOVA_JS_PROTOCOL = "ifcaapp://";
        public static final String CORDOVA_IMG_PROTOCOL = "ifcaimg://";
        public static final String CORDOVA_AUDIO_PROTOCOL = "ifcaaudio://";
        public static final String CORDOVA_VIDEO_PROTOCOL = "ifcavideo://";
        /**
         * Starts with a slash, so it can be appended directly to a directory path that has no
         * trailing slash.
         */
        public static final String MAIN_PACKAGE_INDEX = "/index.html";
        public static final String APP_MENU_NAME = "MenuIcon";
        public static final String USER_HEADER = "UserHeader.jpg";
        public static final String LAUNCH_IMAGE_NAME = "launchimage.png";
        /**
         * Has no leading slash and no scheme, so the caller must supply whatever comes before
         * android_asset.
         */
        public static final String HELP_NATIVE_URL = "android_asset/help/index.html";
        public static final String LOG_TEXT = "app_log.txt";
        public static final String EVENT_LOG_TEXT = "event_log.txt";
        public static final String LOG_UPLOAD_TEXT = "upload_log_text.txt";
    }

    //文件夹名称
    public static class FileDirName {

        /**
         * All of these except DIR_TEMP end in a slash, so a file name can be appended directly;
         * after DIR_TEMP a separator must be added first, as in "Temp" + "/" + name.
         */
        public static final String DIR_OFF_LIVE = "packages/";
        public static final String DIR_TEMP = "Temp";
        public static final String DIR_RES = "res/";
        public static final String DIR_UPLOAD = "upload/";
        public static final String DIR_LOG = "log/";
    }

    public static class Api_Name{
        /**
         * The values are exact names with mixed casing, such as getVersion beside UploadFileTask,
         * so they must be sent exactly as written.
         */
        public static final String GET_VERSION = "getVersion";
        public static final String GET_COMPANY_PROJECT = "getProjectList";
        public static final String CHECK_UPDATE = "compareAppVersion";
        public static final String DOWNLOAD_OFFLINE_PACKAGE = "downloadPackage";
        public static final String CHECK_PACKAGE_UPDATE = "checkAppPackageUpdate";
        public static final String GET_MENU_LIST = "getMenuList";
        public static final String DOWNLOAD_MENU_ICON = "downloadImage";
        public static final String SSO_LINK = "ssolink";
        public static final String CHECK_PROJECT_DATA = "checkProjectData";
        public static final String GET_APP_URL = "getAppurl";
        public static final String UPLOAD_TASK_PACKAGE = "UploadFileTask";
        public static final String GET_TODO_LIST = "GetTodoList";
        public static final String GET_TODO_BYRECEIVEUSER = "GetTodoByReceiveUser";
        public static final String NOTICE_BOARD = "getAppNotice";
        public static final String LOGIN_AUTH = "login";
        public static final String GET_USER_INFO = "getUserInfo";
        public static final String LOGOUT = "signout";
        public static final String REFRESH_TOKEN = "RefreshToken";
        public static final String GET_REGISTER = "getRegisterUrl";
    }
    /**
     * Action strings: a sender and a receiver only match when both use the same value.
     */
    public static class Broadcast {
        //刷新公司信息
        public static final String REFRESH_COMPANY_INFO = "refresh_company_info";
        //刷新SalesFunction
        public static final String REFRESH_SALES_FUNCTION_VIEW = "refresh_function_view";
        //刷新H5完成之后
        public static final String REFRESH_H5 = "refresh_H5";
        //待办更新通知
        public static final String TODO_UPDATE_NOTINATION = "todo_update";
        //退出登录
        public static final String RETRUN_LOGIN = "return_login";
        public static final String REFRESH_NOT_DOWNLOAD_LIST = "refresh_not_download_list";
        public static final String REFRESH_DOWNLOADED_LIST = "refresh_download_list";
        public static final String REFRESH_UPLOADING_LIST = "refresh_uploading_list";
        public static final String UPLOADING_COMPLETE = "uploading_complete";
        public static final String WORK_NEWS_MESSAGE_FOR_JPUSH = "work_new_message_for_jpush";
    }

    public static class Request_Code {
        /**
         * The literals are hexadecimal, so the codes are not consecutive in decimal: 0x119 is 281
         * and 0x120 is 288. All of them are distinct and fit in the low 16 bits that
         * FragmentActivity allows for a request code.
         */
        public static final int Request_Take_Photo = 0x111;
        public static final int Request_Select_Photo = 0x112;
        public static final int Request_Crop_Photo = 0x113;
        public static final int Request_Edit_Photo = 0x114;
        public static final int Request_Scan_Code = 0x115;
        public static final int Request_FILECHOOSER_RESULTCODE = 0x117;
        public static final int Request_H5_Take_Photo= 0x118;
        public static final int Request_Take_Video= 0x119;
        public static final int Request_Install= 0x120;
    }

    public static class Result_Code {
        /**
         * 0x121 is 289, which does not equal any Request_Code value above.
         */
        public static final int Result_Edit_Photo = 0x121;
    }

    public static class UploadCompleteState{
        /**
         * These states are numeric strings running from -2 to 1; being strings, they only match
         * text, so "0" matches Processing but the int 0 does not.
         */
        public static final String Process_Error = "-2";//头处理错误
        public static final String Process_Invalid= "-1";//轮询处理无效
        public static final String Processing = "0";//正在处理中
        public static final String Process_Complete= "1"; //处理结束
    }

    public static class SettingsType{
        /**
         * Field names and values do not always match: Modify_Password is "ModifyPassword" and
         * Message_Push is "Push", so always use the value.
         */
        public static final String Gesture = "Gesture";
        public static final String Modify_Password = "ModifyPassword";
        public static final String Message_Push = "Push";
        public static final String Cache = "Cache";
        public static final String Language = "Language";
        public static final String PackageInfo = "PackageInfo";
    }

    public static class BitmapAsycType{
        public static final String User_Header_Photo = "UserHeaderPhoto";
        public static final String Upload_Select_Photo = "UploadSelectPhoto";
        public static final String Upload_Take_Photo = "UploadTakePhoto";
    }

    public static class SSOLinkFormType{
        /**
         * The values are case-sensitive PascalCase strings.
         */
        public static final String Project_Data="ProjectData";
        public static final String Message = "Message";
        public static final String Message_Data = "MessageData";
        public static final String App_Menu = "AppMenu";
    }

    public static class UploadPackagerState{
        /**
         * Each state is identified by its string value, not by its field name.
         */
        public static final String Uploading = "Uploading";
        public static final String Pause= "Pause";
        public static final String Error = "Error";
        public static final String Complete = "Compete";
    }

    /**
     * These labels are Chinese text rather than identifiers; anything matched against them must
     * use the exact characters, and editing a constant changes the label itself.
     */
    public static class EventNames {

        //语言
        public static final String LANGUAGE_CHINA = "设置语言中文";
        public static final String LANGUAGE_ENGLISH = "设置语言英文";

        //登录按钮
        public static final String LOGIN_BTN_CLICK_LOGIN = "登录";

        //主页面
        public static final String BOTTOM_CLICK_MAIN = "打开首页";
        public static final String BOTTOM_CLICK_APPLICATION = "打开应用";
        public static final String BOTTOM_CLICK_ME = "我";

        //回退
        public static final String BACK_CLICK = "回退";

        //设置
        public static final String SYSTEM_SETTING_PACKAGE_LIST = "查看离线包版本";
        public static final String SYSTEM_SETTING_LANGUAGE = "设置切换语言";
        public static final String SYSTEM_SETTING_GESTURE = "手势设置";
        public static final String SYSTEM_SETTING_MESSAGE_PUSH = "设置消息推送";
        public static final String SYSTEM_SETTING_MODIFY_PASSWORD = "设置修改密码";
        public static final String SYSTEM_SETTING_CLEAR_CACHE = "设置清除缓存";
        public static final String SYSTEM_SETTING_LOGOUT = "退出登录成功";

        //头像
        public static final String CENTER_CLICK_USER_HEADER = "更换头像";
        public static final String POPUP_SELECT_TAKE_PHOTO = "选择拍照";
        public static final String POPUP_SELECT_PHOTO = "选择相册";
        public static final String POPUT_SELECT_CANCEL = "取消选择图片";

        //个人中心
        public static final String CENTER_CLICK_TASK_LIST = "上传任务列表";
        public static final String CENTER_CLICK_SYSTEM_SETTINGS = "系统设置";
        public static final String CENTER_CLICK_FEEL_BACK = "意见反馈";

        public static final String MODIFY_PASSWORD_SUCCESS = "修改密码成功";

        //缓存清理
        public static final String CLEAR_CACHE_CLICK = "点击缓存清理";

        //app前台后台切换
        public static final String APP_ON_FOREGROUD = "进入前台";
        /**
         * Foreground and background each have their own label, so the two transitions can be told
         * apart.
         */
        public static final String APP_ON_BACKGROUD = "进入后台";

    }

}
