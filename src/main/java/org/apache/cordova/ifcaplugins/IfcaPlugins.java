package org.apache.cordova.ifcaplugins;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.Toast;

import com.dalteto.mobile.ydzj.shop.R;
import com.dalteto.mobile.activity.CordovaWebActivity;
import com.dalteto.mobile.activity.EditPhotoActivity;
import com.dalteto.mobile.activity.center.TaskManagerActivity;
import com.dalteto.mobile.activity.main.HomeActivity;
import com.dalteto.mobile.base.BaseActivity;
import com.dalteto.mobile.base.BaseApplication;
import com.dalteto.mobile.base.Constant;
import com.dalteto.mobile.base.UserBaseInfo;
import com.dalteto.mobile.listener.BitmapResultListener;
import com.dalteto.mobile.dao.TodoDao;
import com.dalteto.mobile.dao.UploadTaskDao;
import com.dalteto.mobile.download.BatchDownloader;
import com.dalteto.mobile.download.DownloadTask2;
import com.dalteto.mobile.entity.DownLoadFileModel;
import com.dalteto.mobile.entity.TodoInfo;
import com.dalteto.mobile.entity.UploadTaskInfo;
import com.dalteto.mobile.service.BaseRequestDataThreadPool;
import com.dalteto.mobile.service.FileOperationThreadPool;
import com.dalteto.mobile.service.BitmapAsyc;
import com.dalteto.mobile.service.uploadTask.UploadTaskManager;
import com.dalteto.mobile.upload.UploadTask;
import com.dalteto.mobile.util.AppBadgeUtils;
import com.dalteto.mobile.util.ActivityStack;
import com.dalteto.mobile.util.AppUtils;
import com.dalteto.mobile.util.ImageUtils;
import com.dalteto.mobile.util.TimeUtils;
import com.dalteto.mobile.util.DisplayUtils;
import com.dalteto.mobile.util.FileOpenUtils;
import com.dalteto.mobile.util.FileUtils;
import com.dalteto.mobile.util.LogUtils;
import com.dalteto.mobile.util.NetworkUtils;
import com.dalteto.mobile.util.SpUtils;
import com.dalteto.mobile.widget.photoAlbum.ui.activity.PhotosSelectActivity;
import com.obbelix.mobile.recordacc.RecordAudioDialog;
import com.obbelix.record_video.RecordVideoActivity;
import com.rexkell.zxinglib.CaptureActivity;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.uploadpicture.BottomPopupWindow;
import org.apache.cordova.uploadpicture.UploadPhotoInfo;
import org.apache.cordova.uploadpicture.ZipUploadPackage;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * One instance serves every action, so the fields below carry the options of the latest camera
 * call and the pending callbacks across calls.
 */
public class IfcaPlugins extends CordovaPlugin {

    /**
     * Set to this on every execute and passed to setCordovaPlugin and startActivityForResult, so
     * results of launched activities come back to onActivityResult of this instance.
     */
    public IfcaPlugins plugin;
    /**
     * Holds at most one pending callback per key. Keys are mostly the action names, but
     * uploadFileOnlineFunc shares "uploadFileFunc" and getTodoByReceiveUserFunc shares
     * "getTodolistFunc", so a second call before the first is answered replaces the earlier
     * callback, which then never gets a reply.
     */
    ConcurrentHashMap<String, CallbackContext> callbackContextHashMap = new ConcurrentHashMap<>();
    /**
     * Created empty by the take-photo listener and read in onActivityResult for request code 273;
     * it is only assigned when the user picks the camera, so that branch relies on this order.
     */
    private File tempImageFile;//文件地址
    private BottomPopupWindow bottomPopupWindow;
    /**
     * Content Uri of tempImageFile, handed to the camera app as MediaStore.EXTRA_OUTPUT so the
     * picture is written into that file.
     */
    private Uri takePhotoUri;

    /**
     * This flag and the option fields below are reset to these defaults at the start of getCamera
     * and then overwritten from the JSON options; onActivityResult reads them once the chosen
     * activity returns.
     */
    private boolean isImageEdit = false;//是否编辑
    private boolean isTimeWaterMark = false;//照片是否带时间水印
    private boolean enabledcamera = true;
    private boolean enabledphoto = true;
    private boolean enableVideo = false;
    /**
     * Passed to RecordVideoActivity as "maxTime".
     */
    private int videoTime = 60;//视频时间
    private boolean isLocation = false;//是否有位置信息
    private String strLocation = "";//地址信息
    /**
     * Watermark text; onActivityResult appends location text to it with a newline, which is why
     * getCamera clears it on every call.
     */
    private String strWaterMark;
    private boolean enabledphotoLocation = false;
    private boolean enabledphotoTimeWaterMark = false;
    private boolean enabledphotoMarkText = false;
    private boolean thumbnailbase64=false;
    /**
     * Unlike the other options, getCamera does not reset this, so a "count" from an earlier call
     * stays in force until another call sends a new one.
     */
    private int photoCount = 9;

    /**
     * Answers true for every URL, so this plugin never vetoes a request.
     */
    @Override
    public Boolean shouldAllowRequest(String url) {
        return true;
    }

    /**
     * Answers true for every URL, so this plugin never vetoes bridge access.
     */
    @Override
    public Boolean shouldAllowBridgeAccess(String url) {
        return true;
    }

    /**
     * Runs on the thread Cordova calls plugins on; handlers that touch views post to the UI thread
     * themselves. Every handler here returns true, and an unknown action falls to the default
     * branch with success still true, so Cordova treats it as handled even though no reply is ever
     * sent.
     */
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // Refreshed on every call before any handler runs, because the launch paths pass plugin to
        // startActivityForResult.
        plugin = this;
        LogUtils.log(action);
        boolean success = true;
        switch (action) {
            case "callCameraFunc":
                callbackContextHashMap.put("callCameraFunc", callbackContext);
                success = getCamera(args);
                break;
            case "getAppInfoFunc":
                callbackContextHashMap.put("getAppInfoFunc", callbackContext);
                success = getAppInfo();
                break;
            case "setNavigationHiddenFunc":
                callbackContextHashMap.put("setNavigationHiddenFunc", callbackContext);
                success = setNavigationHidden(args);
                break;
            case "goBackFunc":
                success = goBack();
                break;
            case "uploadFileFunc":
                // The offline upload runs on Cordova's thread pool; the callback is stored inside
                // the task, so it is registered only when the task starts, and the handler's
                // return value is dropped while execute returns true at once.
                cordova.getThreadPool().execute(() -> {
                    FileOperationThreadPool.getInstance().writeLog("\u8c03\u7528\u4e0a\u4f20\u4efb\u52a1\u5305\u63a5\u53e3");
                    callbackContextHashMap.put("uploadFileFunc", callbackContext);
                    uploadFilePackage(args, false);
                });
                break;
            case "uploadFileOnlineFunc":
                // Stored under "uploadFileFunc" rather than the action name because
                // uploadFilePackage, zipFileHandler, upload and the upload broadcast receiver all
                // read that key.
                callbackContextHashMap.put("uploadFileFunc", callbackContext);
                success = uploadFilePackage(args, true);
                break;
            case "networkStatusFunc":
                callbackContextHashMap.put("networkStatusFunc", callbackContext);
                success = networkStatusFunc();
                break;
            case "scanCodeFunc":
                callbackContextHashMap.put("scanCodeFunc", callbackContext);
                success = scanCodeFunc();
                break;
            case "fileopenFunc":
                callbackContextHashMap.put("fileopenFunc", callbackContext);
                success = openFile(args);
                break;
            case "setbrowsertitleFunc":
                success = setBrowsertitleFunc(args);
                break;
            case "hiddenclosebtnFunc":
                success = setHiddenClosebtnFunc(args);
                break;
            case "setrightbtnFunc":
                success = setRightBtnFun(args);
                break;
            case "deletefolderFunc":
                callbackContextHashMap.put("deletefolderFunc", callbackContext);
                success = deleteFileDir(args);
                break;
            case "createfolderFunc":
                callbackContextHashMap.put("createfolderFunc", callbackContext);
                success = createFileFunc(args);
                break;
            case "writetoFileFunc":
                callbackContextHashMap.put("writetoFileFunc", callbackContext);
                success = writetoFileFunc(args);
                break;
            case "enabledsystembackFunc":
                callbackContextHashMap.put("enabledsystembackFunc", callbackContext);
                success = enabledsystembackFunc(args);
                break;
            case "setStatusBarColorFunc":
                success = execSetSystemBarFunc(args);
                break;
            case "attachmentPreview":
                callbackContextHashMap.put("attachmentPreview", callbackContext);
                success = execAttachmentPreview(args);
                break;
            case "setHiddenTabbarFunc":
                callbackContextHashMap.put("setHiddenTabbarFunc", callbackContext);
                success = execHiddenTabbarFunc(args);
                break;
            case "openWebviewFunc":
                success = execOpenWebViewFunc(args);
                break;
            case "nativeStorage":
                callbackContextHashMap.put("nativeStorage", callbackContext);
                success = execNativeStorage(args);
                break;
            case "eventTracking":
                success = execEventTracking(args);
                break;
            case "getStatusBarHeight":
                callbackContextHashMap.put("getStatusBarHeight", callbackContext);
                success = execStatusBarHeight();
                break;
            case "readFileFunc":
                callbackContextHashMap.put("readFileFunc", callbackContext);
                success = execReadFile(args);
                break;
            case "setAppBadgeFunc":
                callbackContextHashMap.put("setAppBadgeFunc", callbackContext);
                success = execSetAppBadge(args);
                break;
            case "refreshTokenFunc":
                callbackContextHashMap.put("refreshTokenFunc", callbackContext);
                success = execRefreshToken(args);
                break;
            case "setHorizontalScreenFunc":
                callbackContextHashMap.put("setHorizontalScreenFunc",callbackContext);
                success=execScreenOrientation(args);
                break;
            case "getTodolistFunc":
                callbackContextHashMap.put("getTodolistFunc",callbackContext);
                success=executeGetTodoByReceiveUser(args);
                break;
            case "getTodoByReceiveUserFunc":
                // executeGetTodoByReceiveUser answers through the "getTodolistFunc" callback
                callbackContextHashMap.put("getTodolistFunc",callbackContext);
                success=executeGetTodoByReceiveUser(args);
                break;
            case "updateTodoStatusFunc":
                callbackContextHashMap.put("updateTodoStatusFunc",callbackContext);
                success=executeUpdateTodoUserStatus(args);
                break;
            case "refreshTodoListFunc":
                callbackContextHashMap.put("refreshTodoListFunc",callbackContext);
                success=executeRefreshTodoUserListFunc(args);
                break;
            case "getofflinestatusFunc":
                callbackContextHashMap.put("getofflinestatusFunc",callbackContext);
                success=exeGetofflinestatus();
                break;
            case "setofflineDataSyncFunc":
                callbackContextHashMap.put("setofflineDataSyncFunc",callbackContext);
                success=exeSetofflineDataSyncFunc(args);
                break;
            case "getUploadTasklistFunc":
                callbackContextHashMap.put("getUploadTasklistFunc",callbackContext);
                success=exeGetUploadTasklistFunc(args);
                break;
            case "callAudioFunc":
                callbackContextHashMap.put("callAudioFunc",callbackContext);
                success=exeCallAudioFunc(args);
                break;
            case "deleteMediaFunc":
                callbackContextHashMap.put("deleteMediaFunc",callbackContext);
                success=exeDeleteMediaFunc(args);
                break;
            default:
                break;
        }
        return success;
    }

    /**
     * 删除媒体文件
     * @param args
     * @return
     */
    private boolean exeDeleteMediaFunc(JSONArray args) {
        // Builds the path from the media root: type "audio" gives root + "audio/" + id + ".mp3",
        // "video" gives root + "video/" + id + ".mp4", and "image" gives root + id + ".jpg"; any
        // other type leaves the bare root. For example id "a1" with type "video" resolves to root
        // + "video/a1.mp4". A missing "id" or "type" is only printed, and the callback is then
        // removed without a reply.
        try {
            JSONObject obj=args.getJSONObject(0);
            String audioid=obj.getString("id");
           String type= obj.getString("type");
            StringBuffer stringBuffer=new StringBuffer(FileUtils.getMediaRootPath());
            if(type.equals("audio")){
                stringBuffer.append(type);
                stringBuffer.append("/");
                stringBuffer.append(audioid);
                stringBuffer.append(".mp3");
            }else if(type.equals("video")){
                stringBuffer.append(type);
                stringBuffer.append("/");
                stringBuffer.append(audioid);
                stringBuffer.append(".mp4");
            }else if(type.equals("image")){
                stringBuffer.append(audioid);
                stringBuffer.append(".jpg");
            }
            // isInside resolves the path first, so an id such as "../x" that points outside the
            // media root is reported as a missing file instead of being deleted.
            if(isInside(FileUtils.getMediaRootPath(), stringBuffer.toString()) && FileUtils.isFileExists(stringBuffer.toString())){
                FileUtils.deleteFile(stringBuffer.toString());
                callbackContextHashMap.get("deleteMediaFunc").success("\u6587\u4ef6\u5220\u9664\u6210\u529f\uff01");
            }else{
                callbackContextHashMap.get("deleteMediaFunc").error("\u4e0d\u5b58\u5728\u8be5\u6587\u4ef6\uff01");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callbackContextHashMap.remove("deleteMediaFunc");
        return true;
    }

    /**
     * 调取录音
     * @param jsonArray
     * @return
     */
    private boolean exeCallAudioFunc(JSONArray jsonArray) {
        // Needs RECORD_AUDIO. With it, a RecordAudioDialog records into the audio directory;
        // without it, the call answers an error immediately, asks for the permission with request
        // code 0X123 and drops the callback, so the page has to call again after the user grants
        // it.
        if(EasyPermissions.hasPermissions(cordova.getActivity(), Manifest.permission.RECORD_AUDIO)) {
            RecordAudioDialog audioDialog = new RecordAudioDialog(cordova.getActivity());
            audioDialog.setOwnerActivity(cordova.getActivity());
            audioDialog.setUp(cordova.getActivity(), FileUtils.getAudioDir(), new RecordAudioDialog.RecordCallback() {
                @Override
                public void onSuccess(File file) {
                    String uuid = UUID.randomUUID().toString();
                    boolean b = FileUtils.renameFile(file, uuid + ".mp3");
                    // A failed rename means the file is not at the expected UUID path, so an error
                    // is sent instead of an id.
                    if (!b) {
                        callbackContextHashMap.get("callAudioFunc").error("\u97f3\u9891\u6587\u4ef6\u635f\u574f\uff01");
                    } else {
                        File audioFile = new File(FileUtils.getAudioDir() + uuid + ".mp3");
                        FileUtils.getUriForFile(cordova.getActivity(), audioFile);
                        JSONObject obj = new JSONObject();
                        try {
                            obj.put("audioUrl", "ifcaaudio://" + uuid + ".mp3");
                            obj.put("audioId", uuid);
                            LogUtils.log(obj.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        callbackContextHashMap.get("callAudioFunc").success(obj);
                    }
                    LogUtils.log(file.getName());
                }

                @Override
                public void onError(String errorMsg) {
                    // A recording error is only logged; no reply is sent and the callback stays in
                    // the map.
                    LogUtils.log(errorMsg);
                }
            });
            audioDialog.show();
        }else{
            callbackContextHashMap.get("callAudioFunc").error("\u5f55\u97f3\u6743\u9650\u6ca1\u5f00\u542f\uff01");
            EasyPermissions.requestPermissions(cordova.getActivity(), "\u8bf7\u5f00\u542f\u5f55\u97f3\u6743\u9650", 0X123,Manifest.permission.RECORD_AUDIO);
            callbackContextHashMap.remove("callAudioFunc");
        }

        return  true;
    }

    /**
     * 获取用户的上传任务列表
     *
     * @param args
     * @return
     */
    private boolean exeGetUploadTasklistFunc(JSONArray args) {
        // Looks up upload tasks by the AppID value, compared with the AgentId that startUpload
        // stores, and answers a JSON array of their taskEnterID values. Both branches send the
        // same array, so no tasks gives an empty array rather than an error; a missing AppID gives
        // an error whose text ends with the exception message.
        try {
            JSONObject object = args.getJSONObject(0);
            String AppID = object.getString("AppID");
            List<UploadTaskInfo> taskInfos = UploadTaskDao.getInstance().queryTaskInfoByAgentId(AppID);
            JSONArray array = new JSONArray();
            if (taskInfos.size() > 0) {
                for (UploadTaskInfo taskInfo : taskInfos) {
                    array.put(taskInfo.taskEnterID);
                }
                callbackContextHashMap.get("getUploadTasklistFunc").success(array);
            } else {
                callbackContextHashMap.get("getUploadTasklistFunc").success(array);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            callbackContextHashMap.get("getUploadTasklistFunc").error("\u5fc5\u8981\u53c2\u6570\u7f3a\u5931\uff1a" + e.toString());
        }
        callbackContextHashMap.remove("getUploadTasklistFunc");
        return true;
    }

    /**
     * 设置离线数据同步状态
     * {  "offlineDataStatus":true,
     * "AppID":""
     * }
     *
     * @param args
     * @return
     */
    private boolean exeSetofflineDataSyncFunc(JSONArray args) {
        // Stores the offlineDataStatus flag in SpUtils under the AppID string itself as the key,
        // so each app id has its own flag; the reply follows the boolean returned by SpUtils.put.
        try {
            JSONObject object = args.getJSONObject(0);
            boolean isOfflineDataStatus = object.getBoolean("offlineDataStatus");
            String appId = object.getString("AppID");
            boolean isSave = SpUtils.put(cordova.getActivity(), appId, isOfflineDataStatus);
            if (isSave) {
                callbackContextHashMap.get("setofflineDataSyncFunc").success("\u8bbe\u7f6e\u6210\u529f");
            } else {
                callbackContextHashMap.get("setofflineDataSyncFunc").error("\u8bbe\u7f6e\u5931\u8d25");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            callbackContextHashMap.get("setofflineDataSyncFunc").error("\u5fc5\u8981\u53c2\u6570\u7f3a\u5931\uff1a" + e.toString());
        }
        callbackContextHashMap.remove("setofflineDataSyncFunc");
        return true;
    }

    /**
     * 是否离线
     *
     * @return
     */
    private boolean exeGetofflinestatus() {
        // Answers the integer 1 or 0 rather than a JSON boolean.
        boolean result = UserBaseInfo.getInstance().getIsOffline();
        if (result) {
            callbackContextHashMap.get("getofflinestatusFunc").success(1);
        } else {
            callbackContextHashMap.get("getofflinestatusFunc").success(0);
        }
        callbackContextHashMap.remove("getofflinestatusFunc");
        return true;
    }

    /**
     * 待办刷新
     *
     * @param args
     * @return
     */
    private boolean executeRefreshTodoListFunc(JSONArray args) {
        try {
            JSONObject object = args.getJSONObject(0);
            int pageIndex = object.getInt("PageIndex");
            int pageSize = object.getInt("PageSize");
            String keyWord = object.getString("Keyword");
            int status = object.getInt("Status");
            BaseRequestDataThreadPool.getInstance().getRefreshTodoInfo((isSuccess, result) -> {
                List<TodoInfo> todoInfos = TodoDao.getInstance().queryPage(pageIndex, pageSize, keyWord, status);
                int count=TodoDao.getInstance().count();
                try {
                    JSONObject result1=new JSONObject();
                    JSONArray array = new JSONArray();
                    for (TodoInfo todoInfo : todoInfos) {
                        JSONObject obj = new JSONObject(todoInfo.toString);
                        obj.put("Status",todoInfo.Status);
                        obj.put("ModifyDatetime",todoInfo.ModifyDatetime);
                        array.put(obj);
                    }
                    result1.put("Total",count);
                    result1.put("Content",array);
                    cordova.getActivity().runOnUiThread(() -> {
                            callbackContextHashMap.get("refreshTodoListFunc").success(result1);
                            callbackContextHashMap.remove("refreshTodoListFunc");
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                    cordova.getActivity().runOnUiThread(() -> {
                        callbackContextHashMap.get("refreshTodoListFunc").error(e.toString());
                        callbackContextHashMap.remove("refreshTodoListFunc");
                    });
                }
            });
        } catch (JSONException e) {
            // Reached when any of PageIndex, PageSize, Keyword or Status is missing or of the
            // wrong type; the refresh is then never requested.
            e.printStackTrace();
            callbackContextHashMap.get("refreshTodoListFunc").error(e.toString());
        }
        return true;
    }

    /**
     * 待办刷新
     *
     * @param args
     * @return
     */
    private boolean executeRefreshTodoUserListFunc(JSONArray args) {
        // Same flow as executeRefreshTodoListFunc, but Status and ModifyDatetime are written into
        // the nested Extras object instead of the top level; this is the handler execute calls for
        // refreshTodoListFunc.
        try {
            JSONObject object = args.getJSONObject(0);
            int pageIndex = object.getInt("PageIndex");
            int pageSize = object.getInt("PageSize");
            String keyWord = object.getString("Keyword");
            int status = object.getInt("Status");
            BaseRequestDataThreadPool.getInstance().getRefreshTodoInfo((isSuccess, result) -> {
                List<TodoInfo> todoInfos = TodoDao.getInstance().queryPage(pageIndex, pageSize, keyWord, status);
                int count=TodoDao.getInstance().count();
                try {
                    JSONObject result1=new JSONObject();
                    JSONArray array = new JSONArray();
                    for (TodoInfo todoInfo : todoInfos) {
                        JSONObject obj = new JSONObject(todoInfo.toString);
                        JSONObject Notification=obj.getJSONObject("Notification");
                        JSONObject messageContent=new JSONObject(Notification.getString("MessageContent")) ;
                        JSONObject Extras=messageContent.getJSONObject("Extras");
                        Extras.put("Status",todoInfo.Status);
                        Extras.put("ModifyDatetime",todoInfo.ModifyDatetime);
                        Notification.put("MessageContent",messageContent.toString());
                        array.put(obj);
                    }

                    result1.put("Total",count);
                    result1.put("Content",array);
                    cordova.getActivity().runOnUiThread(() -> {
                        callbackContextHashMap.get("refreshTodoListFunc").success(result1);
                        callbackContextHashMap.remove("refreshTodoListFunc");
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                    cordova.getActivity().runOnUiThread(() -> {
                        callbackContextHashMap.get("refreshTodoListFunc").error(e.toString());
                        callbackContextHashMap.remove("refreshTodoListFunc");
                    });
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            callbackContextHashMap.get("refreshTodoListFunc").error(e.toString());
        }
        return true;
    }

    /**
     * 更新一条待办状态
     *
     * @param args
     * @return
     */
    private boolean executeUpdateTodoStatus(JSONArray args) {
        try {
            JSONObject object = args.getJSONObject(0);
            String thirdpartyKey = object.getString("Thirdpartykey");
            int status = object.getInt("Status");
            boolean isSuccess = TodoDao.getInstance().updateStatus(thirdpartyKey, status);
            if (isSuccess) {
                callbackContextHashMap.get("updateTodoStatusFunc").success("\u66f4\u65b0\u72b6\u6001\u6210\u529f");
                callbackContextHashMap.remove("updateTodoStatusFunc");
            } else {
                callbackContextHashMap.get("updateTodoStatusFunc").error("\u66f4\u65b0\u72b6\u6001\u5931\u8d25");
                callbackContextHashMap.remove("updateTodoStatusFunc");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            callbackContextHashMap.get("updateTodoStatusFunc").error(e.toString());
            callbackContextHashMap.remove("updateTodoStatusFunc");
        }
        return true;
    }

    /**
     * 更新一条待办状态
     *
     * @param args
     * @return
     */
    private boolean executeUpdateTodoUserStatus(JSONArray args) {
        try {
            JSONObject object = args.getJSONObject(0);
            String thirdpartyKey = object.getString("Thirdpartykey");
            int status = object.getInt("Status");
            boolean isSuccess = TodoDao.getInstance().updateStatus(thirdpartyKey, status);
            if (isSuccess) {
                callbackContextHashMap.get("updateTodoStatusFunc").success("\u66f4\u65b0\u72b6\u6001\u6210\u529f");
                callbackContextHashMap.remove("updateTodoStatusFunc");
            } else {
                callbackContextHashMap.get("updateTodoStatusFunc").error("\u66f4\u65b0\u72b6\u6001\u5931\u8d25");
                callbackContextHashMap.remove("updateTodoStatusFunc");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            callbackContextHashMap.get("updateTodoStatusFunc").error(e.toString());
            callbackContextHashMap.remove("updateTodoStatusFunc");
        }
        return true;
    }

    /**
     * 获取待办列表
     *
     * @param args
     * @return
     */
    private boolean executeGetTodoList(JSONArray args) {
        // Synchronous page read that puts Status and ModifyDatetime at the top level of each item,
        // with Total from the unfiltered count() and the reply under "getTodolistFunc".
        LogUtils.log("\u83b7\u53d6\u5f85\u529e");
        try {
            JSONObject object = args.getJSONObject(0);
            int pageIndex = object.getInt("PageIndex");
            int pageSize = object.getInt("PageSize");
            String keyWord = object.getString("Keyword");
            int status = object.getInt("Status");
            List<TodoInfo> todoInfos = TodoDao.getInstance().queryPage(pageIndex, pageSize, keyWord, status);
            int count=TodoDao.getInstance().count();
            JSONObject result=new JSONObject();
            JSONArray array = new JSONArray();
            for (TodoInfo todoInfo : todoInfos) {
                JSONObject obj = new JSONObject(todoInfo.toString);
                obj.put("Status",todoInfo.Status);
                obj.put("ModifyDatetime",todoInfo.ModifyDatetime);
                array.put(obj);
            }
            result.put("Total",count);
            result.put("Content",array);
            callbackContextHashMap.get("getTodolistFunc").success(result);

        } catch (JSONException e) {
            e.printStackTrace();
            callbackContextHashMap.get("getTodolistFunc").error(e.toString());
        }
        callbackContextHashMap.remove("getTodolistFunc");
        return true;
    }

    /**
     * 获取待办列表
     *
     * @param args
     * @return
     */
    private boolean executeGetTodoByReceiveUser(JSONArray args) {
        try {
            JSONObject object = args.getJSONObject(0);
            int pageIndex = object.getInt("PageIndex");
            int pageSize = object.getInt("PageSize");
            String keyWord = object.getString("Keyword");
            int status = object.getInt("Status");
            List<TodoInfo> todoInfos = TodoDao.getInstance().queryPage(pageIndex, pageSize, keyWord, status);
            int count=TodoDao.getInstance().count();
            JSONObject result=new JSONObject();
            JSONArray array = new JSONArray();
            for (TodoInfo todoInfo : todoInfos) {
                JSONObject obj = new JSONObject(todoInfo.toString);
                JSONObject Notification=obj.getJSONObject("Notification");
                JSONObject messageContent=new JSONObject(Notification.getString("MessageContent")) ;
                JSONObject Extras=messageContent.getJSONObject("Extras");
                Extras.put("Status",todoInfo.Status);
                Extras.put("ModifyDatetime",todoInfo.ModifyDatetime);
                Notification.put("MessageContent",messageContent.toString());
                array.put(obj);
            }
            result.put("Total",count);
            result.put("Content",array);
            callbackContextHashMap.get("getTodolistFunc").success(result);

        } catch (JSONException e) {
            e.printStackTrace();
            callbackContextHashMap.get("getTodolistFunc").error(e.toString());
        }
        callbackContextHashMap.remove("getTodolistFunc");
        return true;
    }

    /**
     * 设置屏幕方向
     *
     * @param args
     * @return
     */
    private boolean execScreenOrientation(final JSONArray args) {
        // Applies the boolean at index 0 on the UI thread to HomeActivity or CordovaWebActivity;
        // any other host activity is ignored. A reply is only sent when the argument cannot be
        // read, so on success the callback stays in the map.
        cordova.getActivity().runOnUiThread(() -> {
            try {
                boolean isScreenOrientation = args.getBoolean(0);
                if (cordova.getActivity() instanceof HomeActivity) {
                    ((HomeActivity) cordova.getActivity()).setScreenOrientation(isScreenOrientation);
                } else if (cordova.getActivity() instanceof CordovaWebActivity) {
                    ((CordovaWebActivity) cordova.getActivity()).setScreenOrientation(isScreenOrientation);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                callbackContextHashMap.get("setHorizontalScreenFunc").error("\u5fc5\u8981\u53c2\u6570\u7f3a\u5c11");
                callbackContextHashMap.remove("setHorizontalScreenFunc");
            }
        });
        return true;
    }


    /**
     * 刷新Token
     *
     * @param args
     * @return
     */
    private boolean execRefreshToken(JSONArray args) {
        // The reply comes from refreshTokenFunc's callback: on success the page receives the token
        // now held by UserBaseInfo, otherwise a fixed error message.
        BaseRequestDataThreadPool.getInstance().refreshTokenFunc((isSuccess, result) -> {
            if (isSuccess){
                callbackContextHashMap.get("refreshTokenFunc").success(UserBaseInfo.getInstance().getToken());
            }else{
                callbackContextHashMap.get("refreshTokenFunc").error("\u5237\u65b0Token\u5931\u8d25");
            }
            callbackContextHashMap.remove("refreshTokenFunc");
        });
        return true;
    }

    /**
     * 设置桌面角标
     *
     * @param args
     * @return
     */
    private boolean execSetAppBadge(JSONArray args) {
        // Passes the integer at index 0 to AppBadgeUtils; a valid count sends no success reply,
        // only a bad argument gets an error, and the callback is removed either way.
        try {
            int count = args.getInt(0);
            new AppBadgeUtils().setBadgeCount(count, cordova.getActivity());
        } catch (JSONException e) {
            e.printStackTrace();
            callbackContextHashMap.get("setAppBadgeFunc").error("\u4f20\u5165\u53c2\u6570\u9519\u8bef\uff1a" + e.toString());
        }
        callbackContextHashMap.remove("setAppBadgeFunc");
        return true;
    }

    /**
     * 获取状态栏高度
     *
     * @return
     */
    private boolean execStatusBarHeight() {
        // The status-bar height is converted from pixels with DisplayUtils.px2dip, so the page
        // receives the value in dp.
        int statuBarHeight = AppUtils.getStatusBarHeight(cordova.getActivity());
        int heightDp = DisplayUtils.px2dip(cordova.getActivity(), statuBarHeight);
        callbackContextHashMap.get("getStatusBarHeight").success(heightDp);
        callbackContextHashMap.remove("getStatusBarHeight");
        LogUtils.log("\u9ad8\u5ea6\uff1a----------" + heightDp);
        return true;
    }

    /**
     * 页面操作，提交到事件跟踪接口List<eventTrackingModel>
     *
     * @param args {'PageName':'Menus','EventName':'OnClick',Version:'',ProjectID:'','Duration':100}
     * @return
     */
    private boolean execEventTracking(JSONArray args) {
        // Forwards the JSON text at index 0 unchanged to writeEventTrackingFunc; no callback is
        // stored, and a missing argument is only printed.
        try {
            String json = args.getString(0);
            BaseRequestDataThreadPool.getInstance().writeEventTrackingFunc(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * 数据存储
     *
     * @param args  //测试代码
     *  <pre>
     *      {@code
     *      cordova.exec(function(result) {
     *      alert(result); // 操作成功后的返回
     *      },
     *      function (err) {
     *      alert(err); // 操作失败后的返回
     *      },
     *      "IfcaPlugins", "nativeStorage", [
     *      {'action':'setItem','key':'Hello',value:'aaaa'}
     *      ]);
     *      }
     *  </pre>
     * @return
     */
    private boolean execNativeStorage(JSONArray args) {
        // The SpUtils objects built here and at the end are discarded, so these lines matter only
        // through what the constructor does with the store name; the static SpUtils calls in
        // between run after the web-view store name is passed in, and the closing line passes
        // Constant.ShareFileName.NATIVE_SHARE_NAME. The two early returns below leave before that
        // closing line.
        new SpUtils("ifca_webview_share_data");
        JSONObject obj = null;
        try {
            // A missing or non-object first argument returns without any reply.
            obj = args.getJSONObject(0);
        } catch (JSONException e) {
            return true;
        }
        int actionCode = -1;
        String action = "";
        try {
            action = obj.getString("action");
        } catch (JSONException e) {
            callbackContextHashMap.get("nativeStorage").error("\u5fc5\u987b\u4f20\u5165action \u53c2\u6570\uff01");
            LogUtils.log("\u5fc5\u987b\u4f20\u5165action \u53c2\u6570\uff01");
            return true;
        }

        // The action string is first mapped to a code, and an unknown action keeps -1 and reaches
        // the default error branch.
        switch (action) {
            case "setItem":
                actionCode = 1;
                break;
            case "getItem":
                actionCode = 0;
                break;
            case "keys":
                actionCode = 2;
                break;
            case "clear":
                actionCode = 3;
                break;
            case "remove":
                actionCode = 4;
                break;
        }

        switch (actionCode) {
            case 0: //getItem
                String key = "";
                try {
                    key = obj.getString("key");
                } catch (JSONException e) {
                    callbackContextHashMap.get("nativeStorage").error("\u5fc5\u987b\u4f20\u5165key \u503c");
                    LogUtils.log("\u5fc5\u987b\u4f20\u5165key \u503c");
                    break;
                }

                if (TextUtils.isEmpty(key)) {
                    callbackContextHashMap.get("nativeStorage").error("\u4f20\u5165key \u7684\u503c\u4e0d\u80fd\u4e3a\u7a7a");
                    LogUtils.log("\u4f20\u5165key \u7684\u503c\u4e0d\u80fd\u4e3a\u7a7a");
                    break;
                }

                // A key that has never been stored yields null from SpUtils.get, and the page then
                // receives an empty string rather than an error.
                String result = SpUtils.get(cordova.getActivity(), key, null);
                if (result == null) {
                    callbackContextHashMap.get("nativeStorage").success("");
                } else {
                    callbackContextHashMap.get("nativeStorage").success(result);
                }
                break;
            case 1: //存储
                String key1 = "";
                String value = "";
                try {
                    key1 = obj.getString("key");
                    value = obj.getString("value");
                } catch (JSONException e) {
                    callbackContextHashMap.get("nativeStorage").error("\u5fc5\u987b\u4f20\u5165\u6b63\u786e\u7684key\u3001value \u53c2\u6570");
                    break;
                }

                if (TextUtils.isEmpty(key1)) {
                    callbackContextHashMap.get("nativeStorage").error("\u4f20\u5165key \u7684\u503c\u4e0d\u80fd\u4e3a\u7a7a");
                    break;
                }

                // Android's org.json getString turns a JSON null into the text "null", so
                // {"value":null} is rejected here, and so is the literal string "null".
                if (value.equals("null")) {
                    callbackContextHashMap.get("nativeStorage").error("value \u7684\u503c\u4e0d\u80fd\u4e3a\u7a7a");
                    break;
                }
                SpUtils.put(cordova.getActivity(), key1, value);
                callbackContextHashMap.get("nativeStorage").success(value);
                break;
            case 2:
                // Answers every stored key as a JSON array.
                callbackContextHashMap.get("nativeStorage").success(new JSONArray(SpUtils.getAllKeys(cordova.getActivity())));
                break;
            case 3:
                // Clearing answers only on failure; a successful clear sends no success reply.
                try {
                    SpUtils.clearAll(cordova.getActivity());
                } catch (Exception e) {
                    e.printStackTrace();
                    callbackContextHashMap.get("nativeStorage").error(e.getMessage());
                }
                break;
            case 4:
                String key2 = "";
                try {
                    key2 = obj.getString("key");
                } catch (JSONException e) {
                    callbackContextHashMap.get("nativeStorage").error("\u5fc5\u987b\u4f20\u5165key \u503c");
                    break;
                }
                if (TextUtils.isEmpty(key2)) {
                    callbackContextHashMap.get("nativeStorage").error("\u4f20\u5165key \u7684\u503c\u4e0d\u80fd\u4e3a\u7a7a");
                    break;
                }
                // A removal sends no success reply; only a missing or empty key gets an error.
                SpUtils.remove(cordova.getActivity(), key2);
                break;
            default:
                callbackContextHashMap.get("nativeStorage").error("action \u4f20\u5165\u64cd\u4f5c\u65b9\u6cd5\u540d\u4e0d\u6b63\u786e\uff01");
                break;
        }
        new SpUtils(Constant.ShareFileName.NATIVE_SHARE_NAME);
        callbackContextHashMap.remove("nativeStorage");
        return true;
    }

    /**
     * 打开一个浏览器网页
     *
     * @param args
     * @return
     */
    private boolean execOpenWebViewFunc(JSONArray args) {
        // A Url containing "http" anywhere is opened as remote; anything else is treated as a path
        // under the root directory and opened as local. For example "app/index.html" becomes root
        // + "app/index.html" with isLocal true, while "../x" resolves outside the root and nothing
        // is opened. No callback is stored or answered.
        cordova.getActivity().runOnUiThread(() -> {
            boolean isLocal = false;
            String url = "";
            try {
                url = args.getJSONObject(0).getString("Url");
                if (!url.contains("http")) {
                    isLocal = true;
                    url = FileUtils.getRootPath() + url;
                    if (!isInside(FileUtils.getRootPath(), url)) {
                        return;
                    }
                }
                CordovaWebActivity.launchCordovaWeb(cordova.getActivity(), url, "", isLocal);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
        return true;
    }

    /**
     * 隐藏底部tabbar
     *
     * @param args
     * @return
     */
    private boolean execHiddenTabbarFunc(JSONArray args) {
        // Only HomeActivity has the bottom bar here: true at index 0 hides it, false shows it, and
        // other host activities are left unchanged. A missing argument is the only case that
        // replies.
        cordova.getActivity().runOnUiThread(() -> {
            try {
                boolean isHidden = args.getBoolean(0);
                if (!isHidden) {
                    if (cordova.getActivity() instanceof HomeActivity) {
                        ((HomeActivity) cordova.getActivity()).showBottomView(true);
                    }
                } else {
                    if (cordova.getActivity() instanceof HomeActivity) {
                        ((HomeActivity) cordova.getActivity()).showBottomView(false);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                callbackContextHashMap.get("setHiddenTabbarFunc").error("\u5fc5\u8981\u53c2\u6570\u7f3a\u5c11");
                callbackContextHashMap.remove("setHiddenTabbarFunc");
            }
        });
        return true;
    }

    /**
     * Built with the no-argument Handler constructor, so it runs on the Looper of the thread that
     * creates the plugin. It receives results from BatchDownloader in writetoFileFunc and
     * DownloadTask2 in showAttachment: what 1 and -1 answer writetoFileFunc, while 2 and -2 answer
     * attachmentPreview and expect msg.obj to be the target file path.
     */
    private Handler writeFileHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LogUtils.log("handler");
            switch (msg.what) {
                case 1:
                    callbackContextHashMap.get("writetoFileFunc").success(1);
                    callbackContextHashMap.remove("writetoFileFunc");
                    break;
                case -1:
                    callbackContextHashMap.get("writetoFileFunc").error(0);
                    callbackContextHashMap.remove("writetoFileFunc");
                    break;
                // After a successful preview download the loading dialog is closed and the
                // downloaded file is handed to FileOpenUtils to open.
                case 2:
                    callbackContextHashMap.get("attachmentPreview").success(1);
                    callbackContextHashMap.remove("attachmentPreview");
                    closeDialog();
                    String filePath = (String) msg.obj;
                    FileOpenUtils.openFile(cordova.getActivity(), new File(filePath));
                    break;
                // On a failed preview download the file at msg.obj is deleted, so the next preview
                // of the same name downloads again instead of opening an incomplete file.
                case -2:
                    callbackContextHashMap.get("attachmentPreview").error(0);
                    callbackContextHashMap.remove("attachmentPreview");
                    String delPath = (String) msg.obj;
                    FileUtils.deleteFile(delPath);
                    closeDialog();
                    break;
            }
        }
    };

    /**
     * upload and uploadOnline send what 0 here when zipping the package fails. what 1 shows a tip
     * dialog on the host activity whose button opens TaskManagerActivity; CordovaWebActivity is
     * matched first, and any other host is cast to BaseActivity.
     */
    private Handler zipFileHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    callbackContextHashMap.get("uploadFileFunc").error("\u538b\u7f29\u6587\u4ef6\u5931\u8d25");
                    FileOperationThreadPool.getInstance().writeLog("\u4efb\u52a1\u5305\u538b\u7f29\u5931\u8d25\uff0c\u9519\u8bef\u56de\u8c03");
                    break;
                case 1:
                    cordova.getActivity().runOnUiThread(() -> {
                        //弹出对话框提示用户
                        if (cordova.getActivity() instanceof CordovaWebActivity) {
                            ((CordovaWebActivity) cordova.getActivity()).showUploadTipDialog(cordova.getActivity().getString(R.string.tip_upload_package), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    TaskManagerActivity.launch(cordova.getActivity());
                                }
                            });
                        } else {
                            ((BaseActivity) cordova.getActivity()).showUploadTipDialog(cordova.getActivity().getString(R.string.tip_upload_package), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    TaskManagerActivity.launch(cordova.getActivity());
                                }
                            });
                        }
                    });
                    break;
            }
        }
    };
    /**
     * Created and registered by uploadOnline only while it is still null, so one receiver serves
     * all online uploads; onDestroy unregisters it.
     */
    private BroadcastReceiver broadcastReceiver;

    /**
     * 写入指定文件
     *
     * @param args [{"downloadFileUrl":"app_local/index.html","saveFilePath":"threebuilding/606/1508230507541/57458dea6f4d49cca8d8598d5394af17/1508230692698/"}]
     * @return
     */
    private boolean writetoFileFunc(JSONArray args) {
        // Downloads downloadFileUrl into root + saveFilePath + "/" under the fixed name
        // "file.zip"; for saveFilePath "a/b" the target directory is root + "a/b/". The reply
        // arrives later through writeFileHandler with what 1 or -1; only a path outside the root
        // and a bad argument are answered here.
        try {
            JSONObject obj = args.getJSONObject(0);
            String url = obj.getString("downloadFileUrl");
            String strFilePath = obj.getString("saveFilePath"); //相对根路径的文件名称
            List<DownLoadFileModel> downLoadFileModelList = new ArrayList<>();
            DownLoadFileModel downLoadFile = new DownLoadFileModel();
            downLoadFile.fileUrl = url;
            downLoadFile.fileName = "file.zip";
            downLoadFile.writeToPath = FileUtils.getRootPath() + strFilePath + "/";
            if (!isInside(FileUtils.getRootPath(), downLoadFile.writeToPath)) {
                callbackContextHashMap.get("writetoFileFunc").error(0);
                callbackContextHashMap.remove("writetoFileFunc");
                return true;
            }
            downLoadFileModelList.add(downLoadFile);
            new BatchDownloader(writeFileHandler, downLoadFileModelList).startDownloads();
        } catch (JSONException e) {
            CrashReport.postCatchedException(e);
            e.printStackTrace();
            FileOperationThreadPool.getInstance().writeLog("json\u9519\u8bef\uff1a" + args.toString() + "  " + e.toString());
            callbackContextHashMap.get("writetoFileFunc").error("\u4f20\u5165\u53c2\u6570\u7f3a\u5c11");
            callbackContextHashMap.remove("writetoFileFunc");
        }
        return true;
    }

    /**
     * @param args {"fileType":"image","filePath":"threebuilding/606/1508230507541/57458dea6f4d49cca8d8598d5394af17/1508230692698/file1508230692698.zip"}
     * @return
     */
    private boolean execReadFile(JSONArray args) {

        try {
            JSONObject obj = args.getJSONObject(0);
            String fileType = obj.getString("fileType");
            String filePath = obj.getString("filePath");
            File file = new File(FileUtils.getRootPath() + filePath);
            if (isInside(FileUtils.getRootPath(), file.getPath()) && FileUtils.isFileExists(file)) {
                if (fileType.equals("image")) {
                    callbackContextHashMap.get("readFileFunc").success("ifcaimg://packages/" + filePath);
                } else {
                    String result = FileUtils.readFileToString(file.getPath());
                    if (TextUtils.isEmpty(result)) {
                        callbackContextHashMap.get("readFileFunc").error("\u6587\u4ef6\u8bfb\u53d6\u5931\u8d25");
                        FileOperationThreadPool.getInstance().writeLog("\u8bfb\u53d6\u5931\u8d25:" + result);
                    } else {
                        callbackContextHashMap.get("readFileFunc").success(result);
                    }
                }
            } else {
                callbackContextHashMap.get("readFileFunc").error("\u6ca1\u6709\u6b64\u6587\u4ef6");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            CrashReport.postCatchedException(e);
            FileOperationThreadPool.getInstance().writeLog("json\u9519\u8bef\uff1a" + args.toString());
            callbackContextHashMap.get("readFileFunc").error("\u53c2\u6570\u9519\u8bef");
        }

        callbackContextHashMap.remove("readFileFunc");

        return true;

    }

    /**
     * 打开文件
     *
     * @param args
     * @return
     */
    private boolean openFile(JSONArray args) {
        try {
            // The name at index 0 is resolved under root + menuId + "/Temp/", the folder that
            // deleteFileDir and createFileFunc also use; the menu id is the one last saved, for
            // example by uploadFilePackage.
            String filePath = FileUtils.getRootPath() + UserBaseInfo.getInstance().getMenuId() + "/Temp/" + args.getString(0);
            boolean isOpen = isInside(FileUtils.getRootPath() + UserBaseInfo.getInstance().getMenuId() + "/Temp/", filePath) && FileOpenUtils.openFile(cordova.getActivity(), filePath);
            // Only a failure is answered; when FileOpenUtils opens the file, the callback is
            // removed without a success reply.
            if (!isOpen) {
                callbackContextHashMap.get("fileopenFunc").error(cordova.getActivity().getString(R.string.tip_open_file_error));
            }
        } catch (Exception e) {
            e.printStackTrace();
            callbackContextHashMap.get("fileopenFunc").error(e.getMessage().toString());
        }
        callbackContextHashMap.remove("fileopenFunc");
        return true;
    }

    /**
     * 删除文件夹
     *
     * @param args
     * @return
     */
    private boolean deleteFileDir(JSONArray args) {
        // Each argument is a name under root + menuId + "/Temp/", and a directory or a file is
        // deleted depending on what the path is. Every entry reports 1 or 0 through success, an
        // entry outside that folder included, but a Cordova callback is finished by its first
        // non-kept result, so the page only sees the first entry's outcome.
        for (int i = 0; i < args.length(); i++) {
            try {
                String directoryName = FileUtils.getRootPath() + UserBaseInfo.getInstance().getMenuId() + "/Temp/" + args.getString(i);
                if (!isInside(FileUtils.getRootPath() + UserBaseInfo.getInstance().getMenuId() + "/Temp/", directoryName)) {
                    callbackContextHashMap.get("deletefolderFunc").success(0);
                    continue;
                }
                if (FileUtils.isDirectory(directoryName)) {
                    if (FileUtils.deleteDirectory(directoryName)) {
                        callbackContextHashMap.get("deletefolderFunc").success(1);
                    } else {
                        callbackContextHashMap.get("deletefolderFunc").success(0);
                    }
                } else {
                    if (FileUtils.deleteFile(directoryName)) {
                        callbackContextHashMap.get("deletefolderFunc").success(1);
                    } else {
                        callbackContextHashMap.get("deletefolderFunc").success(0);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        callbackContextHashMap.remove("deletefolderFunc");
        return true;
    }

    /**
     * 创建文件夹
     *
     * @param args
     * @return
     */
    private boolean createFileFunc(JSONArray args) {
        // Mirrors deleteFileDir: createDirectory is used only when the path already is a
        // directory, so any path that does not yet exist is created as a file. Outcomes are 1
        // through success and 0 through error, and as there only the first entry's result reaches
        // the page.
        for (int i = 0; i < args.length(); i++) {
            try {
                String directoryName = FileUtils.getRootPath() + UserBaseInfo.getInstance().getMenuId() + "/Temp/" + args.getString(i);
                if (!isInside(FileUtils.getRootPath() + UserBaseInfo.getInstance().getMenuId() + "/Temp/", directoryName)) {
                    callbackContextHashMap.get("createfolderFunc").error(0);
                    continue;
                }
                if (FileUtils.isDirectory(directoryName)) {
                    if (FileUtils.createDirectory(directoryName)) {
                        callbackContextHashMap.get("createfolderFunc").success(1);
                    } else {
                        callbackContextHashMap.get("createfolderFunc").error(0);
                    }
                } else {
                    if (FileUtils.createFile(directoryName)) {
                        callbackContextHashMap.get("createfolderFunc").success(1);
                    } else {
                        callbackContextHashMap.get("createfolderFunc").error(0);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        callbackContextHashMap.remove("createfolderFunc");
        return true;
    }

    /**
     * 设置标题名
     *
     * @param args 标题名称
     * @return
     */
    private boolean setBrowsertitleFunc(JSONArray args) {
        // The title is applied on the UI thread, and only when the host is a CordovaWebActivity;
        // no callback is stored.
        try {
            String title = args.getString(0);
            cordova.getActivity().runOnUiThread(() -> {
                if (cordova.getActivity() instanceof CordovaWebActivity) {
                    ((CordovaWebActivity) cordova.getActivity()).setToolbarTitleFunc(title);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * 设置状态栏、导航栏颜色
     *
     * @param args
     * @return
     */
    private boolean execSetSystemBarFunc(JSONArray args) {
        // Expects red, green and blue as integers at indexes 0 to 2; a host that is not a
        // CordovaWebActivity is cast to HomeActivity inside the UI runnable, outside this try
        // block.
        try {
            int RED = args.getInt(0);
            int GREEN = args.getInt(1);
            int BLUE = args.getInt(2);
            cordova.getActivity().runOnUiThread(() -> {
                if (cordova.getActivity() instanceof CordovaWebActivity) {
                    ((CordovaWebActivity) cordova.getActivity()).setSystemBarColor(RED, GREEN, BLUE);
                } else {
                    ((HomeActivity) cordova.getActivity()).setSystemBarColor(RED, GREEN, BLUE);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * 隐藏关闭按钮
     *
     * @param args
     * @return
     */
    private boolean setHiddenClosebtnFunc(JSONArray args) {
        // The boolean at index 0 is passed unchanged to setToolbarCloseBtnVisiable on a
        // CordovaWebActivity; nothing is answered.
        try {
            boolean isHidden = args.getBoolean(0);
            cordova.getActivity().runOnUiThread(() -> {
                if (cordova.getActivity() instanceof CordovaWebActivity) {
                    ((CordovaWebActivity) cordova.getActivity()).setToolbarCloseBtnVisiable(isHidden);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * 设置右上角按钮
     *
     * @param args [{"name":"Chrome-Chrome11","script":"ifca-Broadcast('CHROME')"}]
     * @return
     */
    private boolean setRightBtnFun(JSONArray args) {
        // Each entry becomes a map with "name" and "script". An entry missing either is skipped
        // while the others are kept, and an empty argument array clears the buttons by passing an
        // empty list with false.
        List list = new ArrayList<>();
        if (args.length() > 0) {
            for (int i = 0; i < args.length(); i++) {
                HashMap map = new HashMap<>();
                try {
                    JSONObject js = args.getJSONObject(i);
                    map.put("name", js.getString("name"));
                    map.put("script", js.getString("script"));
                    list.add(map);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            cordova.getActivity().runOnUiThread(() -> {
                if (cordova.getActivity() instanceof CordovaWebActivity) {
                    ((CordovaWebActivity) cordova.getActivity()).setRightBtnFunc(list, true);
                }
            });

        } else {
            cordova.getActivity().runOnUiThread(() -> {
                if (cordova.getActivity() instanceof CordovaWebActivity) {
                    ((CordovaWebActivity) cordova.getActivity()).setRightBtnFunc(list, false);
                }
            });
        }
        return true;
    }

    /**
     * 禁用返回键
     *
     * @param args true
     * @return
     */
    private boolean enabledsystembackFunc(JSONArray args) {
        // The success reply is sent before the posted runnable changes the activity, so the page
        // may be answered before the back-key setting takes effect.
        try {
            boolean isEnabledback = args.getBoolean(0);
            cordova.getActivity().runOnUiThread(() -> {
                if (cordova.getActivity() instanceof CordovaWebActivity) {
                    ((CordovaWebActivity) cordova.getActivity()).setEnableSystemBackFunc(isEnabledback);
                }
            });
            callbackContextHashMap.get("enabledsystembackFunc").success(1);
        } catch (JSONException e) {
            e.printStackTrace();
            callbackContextHashMap.get("enabledsystembackFunc").error(0);
        }
        callbackContextHashMap.remove("enabledsystembackFunc");
        return true;
    }

    /**
     * 获取网络状态
     *
     * @return
     */
    private boolean networkStatusFunc() {
        // A network type of -1 is answered as 0 and every other type as 1.
        if (NetworkUtils.getNetworkType(BaseApplication.getInstance().getContext()) != -1) {
            callbackContextHashMap.get("networkStatusFunc").success(1);
        } else {
            callbackContextHashMap.get("networkStatusFunc").success(0);
        }
        callbackContextHashMap.remove("networkStatusFunc");
        return true;
    }

    /**
     * Both branches finish the current activity through ActivityStack, then a local "refresh_H5"
     * broadcast is sent from the same UI runnable, after the finish call; no callback is used.
     */
    private boolean goBack() {
        cordova.getActivity().runOnUiThread(() -> {
            if (cordova.getActivity() instanceof CordovaWebActivity) {
                ActivityStack.getInstance().finishActivity(cordova.getActivity());
            } else {
                ActivityStack.getInstance().finishActivity(cordova.getActivity());
            }
            //发送本地广播，刷新数据
            Intent intent = new Intent();
            intent.setAction("refresh_H5");
            LocalBroadcastManager.getInstance(cordova.getActivity()).sendBroadcast(intent);
        });
        return true;
    }

    /**
     * Registers this plugin on the host activity and starts CaptureActivity with request code 277;
     * the scan text is answered from onActivityResult. A host that is not a CordovaWebActivity is
     * cast to HomeActivity.
     */
    private boolean scanCodeFunc() {

        if (cordova.getActivity() instanceof CordovaWebActivity) {
            ((CordovaWebActivity) cordova.getActivity()).setCordovaPlugin(plugin);
            cordova.startActivityForResult(plugin, new Intent(cordova.getActivity(),
                    CaptureActivity.class), 277);
        } else {
            ((HomeActivity) cordova.getActivity()).setCordovaPlugin(plugin);
            cordova.startActivityForResult(plugin, new Intent(cordova.getActivity(),
                    CaptureActivity.class), 277);
        }
        return true;
    }

    /**
     * 拍照、选择照片或录制视频
     *
     * @param options {'imageEdit':true,'isTimeWaterMark':true,'waterMarkText':'水印文字','enabledcamera':false,'enabledphoto':true}
     * @return
     */
    private boolean getCamera(JSONArray options) {
        // Resetting every option first stops a value from an earlier call leaking into this one;
        // photoCount is the one exception.
        isImageEdit = false;
        isTimeWaterMark = false;
        enabledcamera = true;
        enabledphoto = true;
        enableVideo = false;
        videoTime = 60;
        isLocation = false;
        strLocation = "";
        strWaterMark = "";
        enabledphotoLocation = false;
        enabledphotoTimeWaterMark = false;
        enabledphotoMarkText = false;
        thumbnailbase64=false;

        try {
            if (options.length() > 0) {
                // getString on a JSONArray element also returns an object element as JSON text, so
                // the options may arrive either as an object or as a JSON string. A value of the
                // wrong type ends the loop, keeping the keys already read and skipping the rest.
                String arr = options.getString(0);
                JSONObject json = new JSONObject(arr);
                Iterator<String> iterator = json.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    switch (key) {
                        case "imageEdit":
                            isImageEdit = json.getBoolean(key);
                            break;
                        case "isTimeWaterMark":
                            isTimeWaterMark = json.getBoolean(key);
                            break;
                        case "waterMarkText":
                            strWaterMark = json.getString(key);
                            break;
                        case "enabledcamera":
                            enabledcamera = json.getBoolean(key);
                            break;
                        case "enabledphoto":
                            enabledphoto = json.getBoolean(key);
                            break;
                        case "enabledvideo":
                            enableVideo = json.getBoolean(key);
                            break;
                        case "isLocation":
                            isLocation = json.getBoolean(key);
                            break;
                        case "enabledphotoLocation":
                            enabledphotoLocation = json.getBoolean(key);
                            break;
                        case "enabledphotoTimeWaterMark":
                            enabledphotoTimeWaterMark = json.getBoolean(key);
                            break;
                        case "enabledphotoMarkText":
                            enabledphotoMarkText = json.getBoolean(key);
                            break;
                        case "count":
                            photoCount = json.getInt("count");
                            break;
                        case "thumbnailbase64":
                            thumbnailbase64=json.getBoolean("thumbnailbase64");
                            break;
                        case "videoTime":
                            videoTime = json.getInt("videoTime");
                            break;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Starts a location lookup; onActivityResult later reads UserBaseInfo.getIsLocationInfo()
        // when isLocation or enabledphotoLocation is set.
        if (isLocation || enabledphotoLocation) {
            BaseRequestDataThreadPool.getInstance().getLocationInfo(BaseApplication.getInstance().getContext());
        }
        //选择照片的方式：拍照、从相册中取、视频录制
        bottomPopupWindow = new BottomPopupWindow(cordova.getActivity(), enabledcamera, enabledphoto, enableVideo);
        // Restores full window opacity when the popup closes, undoing the 0.7 dim applied when it
        // is shown.
        bottomPopupWindow.setOnDismissListener(() -> {
            WindowManager.LayoutParams lp = cordova.getActivity().getWindow().getAttributes();
            lp.alpha = 1f;
            cordova.getActivity().getWindow().setAttributes(lp);
        });
        bottomPopupWindow.setOnTakePhotoListenter(() -> { //直接拍照的方式
            // Creates an empty UUID-named .jpg in the media root before launching the camera; if
            // the file cannot be created, nothing happens and no reply is sent.
            String fileName = UUID.randomUUID().toString();
            tempImageFile = new File(FileUtils.getMediaRootPath() + fileName + ".jpg");
            if (FileUtils.createFile(tempImageFile)) {
                takePhotoUri = FileUtils.getUriForFile(cordova.getActivity(), tempImageFile);
                Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // Without an activity that handles ACTION_IMAGE_CAPTURE, a toast is shown instead
                // of launching, and the callback gets no reply.
                if (i.resolveActivity(cordova.getActivity().getPackageManager()) != null) {// 防止拍照功能被禁用后程序崩溃
                    i.putExtra(MediaStore.EXTRA_OUTPUT, takePhotoUri);
                    //这里要通过外围的activity或者fragment去执行回调
                    //将对应activity中的onActivityResult执行返回的result回调给自定义的类中去
                    if (cordova.getActivity() instanceof CordovaWebActivity) {
                        ((CordovaWebActivity) cordova.getActivity()).setCordovaPlugin(plugin);
                    } else {
                        ((HomeActivity) cordova.getActivity()).setCordovaPlugin(plugin);
                    }
                    cordova.startActivityForResult(plugin, i, 273);
                } else {
                    Toast.makeText(cordova.getActivity(), "\u7cfb\u7edf\u62cd\u7167\u529f\u80fd\u88ab\u7981\u7528", Toast.LENGTH_SHORT).show();
                }
            }
        });
        bottomPopupWindow.setOnSelectedPhotoListenter(() -> {
            //这里要通过外围的activity或者fragment去执行回调
            //将对应activity中的onActivityResult执行返回的result回调给自定义的类中去
            if (cordova.getActivity() instanceof CordovaWebActivity) {
                ((CordovaWebActivity) cordova.getActivity()).setCordovaPlugin(plugin);
            } else {
                ((HomeActivity) cordova.getActivity()).setCordovaPlugin(plugin);
            }
            // The gallery starts with an empty preselection and a limit of photoCount images,
            // using request code 274.
            Intent galleryIntent = new Intent(cordova.getActivity(), PhotosSelectActivity.class);
            galleryIntent.putExtra("IMAGES", (Serializable) new ArrayList<String>());
            galleryIntent.putExtra("COUNT", photoCount);
            cordova.startActivityForResult(plugin, galleryIntent, 274);
        });
        bottomPopupWindow.setOnTakeVideoListenter(() -> {
            //视频录制的方式
            if (cordova.getActivity() instanceof CordovaWebActivity) {
                ((CordovaWebActivity) cordova.getActivity()).setCordovaPlugin(plugin);
            } else {
                ((HomeActivity) cordova.getActivity()).setCordovaPlugin(plugin);
            }
            // Creates the output file as videoDir + uuid + ".mp4" and passes that path and
            // videoTime to the recorder with request code 281; onActivityResult later takes the
            // video id from the returned file name.
            String name = UUID.randomUUID().toString();
            name = name + ".mp4";
            Intent intent = new Intent(cordova.getActivity(), RecordVideoActivity.class);
            FileUtils.createFile(FileUtils.getVideoDir() + name);
            intent.putExtra("outFilePath", FileUtils.getVideoDir() + name);
            intent.putExtra("maxTime", videoTime); //最大拍摄时间
            cordova.startActivityForResult(plugin, intent, 281);
        });

        // Shown on the UI thread, with the window dimmed to 0.7 alpha before the popup appears.
        cordova.getActivity().runOnUiThread(() -> {
            if (null != bottomPopupWindow && bottomPopupWindow.isShowing()) {
                bottomPopupWindow.dismiss();
            } else {
                WindowManager.LayoutParams lp = cordova.getActivity().getWindow().getAttributes();
                lp.alpha = 0.7f;
                cordova.getActivity().getWindow().setAttributes(lp);
                bottomPopupWindow.showAtLocation(cordova.getActivity().getWindow().getDecorView(),
                        81, 0, 0);
            }
        });

        return true;
    }

    /**
     * 通过JS获取AppInfo
     *
     * @return {"language":"String","menuid":"String","projectId":"String","projectName":"String","username":"String"}
     */
    private boolean getAppInfo() {
        // Answers the current user and project values from UserBaseInfo; jwtToken is the stored
        // token with "Bearer " in front.
        try {
            JSONObject object = new JSONObject();
            object.put("username", UserBaseInfo.getInstance().getUserName());
            object.put("projectId", UserBaseInfo.getInstance().getProjecId());
            object.put("projectName", UserBaseInfo.getInstance().getProjecName());
            object.put("menuid", UserBaseInfo.getInstance().getMenuId());
            object.put("language", UserBaseInfo.getInstance().getLanguageText());
            object.put("Base64Data", UserBaseInfo.getInstance().get64DataBase());
            object.put("jwtToken", "Bearer " + UserBaseInfo.getInstance().getToken());
            callbackContextHashMap.get("getAppInfoFunc").success(object);
            callbackContextHashMap.remove("getAppInfoFunc");
        } catch (JSONException e) {
            e.printStackTrace();
            callbackContextHashMap.get("getAppInfoFunc").error("get appInfo:" + e.toString());
            callbackContextHashMap.remove("getAppInfoFunc");
        }

        return true;
    }

    /**
     * @param options 是否隐藏导航栏
     * @return
     */
    private boolean setNavigationHidden(JSONArray options) {
        // Runs on the thread execute was called on, not posted to the UI thread. The cast sits
        // inside the catch-all block, so a host that is not a CordovaWebActivity ends in the error
        // reply too. Success sends no reply.
        try {
            boolean isNavi = options.getBoolean(0);
            ((CordovaWebActivity) cordova.getActivity()).setToolbarHidden(isNavi);
        } catch (Exception e) {
            e.printStackTrace();
            callbackContextHashMap.get("setNavigationHiddenFunc").error("\u5fc5\u8981\u53c2\u6570\u7f3a\u5931");
            callbackContextHashMap.remove("setNavigationHiddenFunc");
        }
        return true;
    }

    /**
     * 上传任务包数据  (离线和在线)
     *
     * @param: options [{"TaskTitle":"yes","AppId":"app","BizData":"","ImageCollection":["1111","22222"]}]
     * @return
     */
    private synchronized boolean uploadFilePackage(JSONArray options, boolean isOnline) {
        // synchronized so that two package requests do not interleave. The first argument must be
        // JSON text holding TaskTitle, ImageCollection, BizData, AppId and Taskid;
        // AudioCollection, VideoCollection and ExtensionField are optional. Each failed check
        // answers an error under "uploadFileFunc" and stops. On success, media files are queued
        // first, then the images are zipped on the offline or online path.
        LogUtils.log(options.toString());
        String arr = "";
        JSONObject jsonPackage = null; //JSONObject、JSONArray对象存放字段值
        try {
            arr = options.getString(0);
            jsonPackage = new JSONObject(arr);
        } catch (JSONException e) {
            CrashReport.postCatchedException(e);
            e.printStackTrace();
            callbackContextHashMap.get("uploadFileFunc").error("\u8bf7\u4f20\u9012\u6b63\u786e\u7684\u53c2\u6570");
            FileOperationThreadPool.getInstance().writeLog("\u4e0a\u4f20\u4efb\u52a1\u5305\u63a5\u53e3\uff0c\u9519\u8bef\u56de\u8c03\uff1a\u8bf7\u4f20\u9012\u6b63\u786e\u53c2\u6570");
            return true;
        }
        JSONArray arrayImg = null;
        JSONObject bizData = null;
        String strTaskTitle = "";
        String taskEnterID = "";
        String extensionField = "";

        try {
            strTaskTitle = jsonPackage.getString("TaskTitle");
            arrayImg = jsonPackage.getJSONArray("ImageCollection");
            bizData = jsonPackage.getJSONObject("BizData");
            String menuId = jsonPackage.getString("AppId");
            // AppId becomes the global menu id, used in later paths such as the zip folder and the
            // Temp folder; it is saved before Taskid and the images are checked, so it stays
            // changed even when the call then fails.
            UserBaseInfo.getInstance().saveMenuId(menuId);
        } catch (JSONException e) {
            e.printStackTrace();
            CrashReport.postCatchedException(e);
            callbackContextHashMap.get("uploadFileFunc").error("\u5fc5\u8981\u53c2\u6570\u7f3a\u5931");
            FileOperationThreadPool.getInstance().writeLog("\u4e0a\u4f20\u4efb\u52a1\u5305\u63a5\u53e3\uff0c\u9519\u8bef\u56de\u8c03\uff1a\u5fc5\u8981\u53c2\u6570\u7f3a\u5931");
            return true;
        }

        try {
            taskEnterID = jsonPackage.getString("Taskid");
        } catch (JSONException e) {
            e.printStackTrace();
            callbackContextHashMap.get("uploadFileFunc").error("Taskid \u53c2\u6570\u7f3a\u5c11\uff01");
            return true;
        }

        JSONArray audioArray = null;
        try {
            audioArray = jsonPackage.getJSONArray("AudioCollection");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONArray videoArray = null;
        try {
            videoArray = jsonPackage.getJSONArray("VideoCollection");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            extensionField = jsonPackage.getString("ExtensionField");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        List<UploadPhotoInfo> listPath = null;
        try {
            listPath = new ArrayList<>();
            for (int i = 0; i < arrayImg.length(); i++) {
                // Every image name is resolved under the media root, and the first one that is
                // outside it or missing aborts the whole package; for example "a.jpg" must exist
                // as mediaRoot + "a.jpg".
                boolean isExists = isInside(FileUtils.getMediaRootPath(), FileUtils.getMediaRootPath() + arrayImg.getString(i))
                        && FileUtils.isFileExists(FileUtils.getMediaRootPath() + arrayImg.getString(i));
                if (!isExists) {
                    callbackContextHashMap.get("uploadFileFunc").error("\u56fe\u7247\u4e0d\u5b58\u5728!");
                    return true;
                } else {
                    UploadPhotoInfo uploadPhotoInfo = new UploadPhotoInfo();
                    uploadPhotoInfo.name = arrayImg.getString(i);
                    uploadPhotoInfo.path = FileUtils.getMediaRootPath() + arrayImg.getString(i);
                    LogUtils.log("----path", uploadPhotoInfo.path);
                    listPath.add(uploadPhotoInfo);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            CrashReport.postCatchedException(e);
            callbackContextHashMap.get("uploadFileFunc").error("\u56fe\u7247\u53c2\u6570\u683c\u5f0f\u9519\u8bef");
            FileOperationThreadPool.getInstance().writeLog("\u4e0a\u4f20\u4efb\u52a1\u5305\u63a5\u53e3\uff0c\u9519\u8bef\u56de\u8c03\uff1a\u56fe\u7247\u53c2\u6570\u683c\u5f0f\u9519\u8bef");
            return true;
        }

        // Audio and video are queued as separate upload tasks before the image zip is made, so
        // they go ahead even if zipping later fails.
        uploadMedia(audioArray, videoArray, strTaskTitle, taskEnterID, extensionField);

        //是否在线模式
        if (isOnline) {
            uploadOnline(bizData, listPath, strTaskTitle, taskEnterID);
        } else {
            upload(bizData, listPath, strTaskTitle, taskEnterID);
        }

        return true;
    }

    /**
     * Each audio id maps to audioDir + id + ".mp3" and each video id to videoDir + id + ".mp4"; an
     * id outside its directory or without a file is skipped silently. Every file gets its own
     * random task id but shares taskEnterID and extensionField, and startUpload is posted to the
     * UI thread.
     */
    private void uploadMedia(JSONArray audioArray, JSONArray videoArray, String strTaskTitle, String taskEnterID, String extensionField) {
        //上传音频文件
        if (audioArray != null && audioArray.length() > 0) {
            for (int i = 0; i < audioArray.length(); i++) {
                try {
                    String taskId = UUID.randomUUID().toString();
                    String idd = audioArray.getString(i);
                    File zipFile = new File(FileUtils.getAudioDir() + idd + ".mp3");
                    if (isInside(FileUtils.getAudioDir(), zipFile.getPath()) && FileUtils.isFileExists(zipFile)) {
                        cordova.getActivity().runOnUiThread(() -> startUpload(zipFile, strTaskTitle, taskId, taskEnterID, extensionField));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        //上传视频文件
        if (videoArray != null && videoArray.length() > 0) {
            for (int i = 0; i < videoArray.length(); i++) {
                try {
                    String taskId = UUID.randomUUID().toString();
                    String uuid = videoArray.getString(i);
                    File zipFile = new File(FileUtils.getVideoDir() + uuid + ".mp4");
                    if (isInside(FileUtils.getVideoDir(), zipFile.getPath()) && FileUtils.isFileExists(zipFile)) {
                        cordova.getActivity().runOnUiThread(() -> startUpload(zipFile, strTaskTitle, taskId, taskEnterID, extensionField));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * 附件预览
     *
     * @param options
     * @return
     */
    private boolean execAttachmentPreview(JSONArray options) {
        // The fileName must resolve inside the root. The reply comes from writeFileHandler when a
        // download is needed; when the file already exists, showAttachment opens it directly and
        // this callback is not answered.
        String arr = "";
        try {
            arr = options.getString(0);
            JSONObject json = new JSONObject(arr);
            String fileName = json.getString("fileName");
            if (!isInside(FileUtils.getRootPath(), FileUtils.getRootPath() + fileName)) {
                callbackContextHashMap.get("attachmentPreview").error(0);
                callbackContextHashMap.remove("attachmentPreview");
                return true;
            }
            showAttachment(fileName, json.getString("fileUrl"));
        } catch (JSONException e) {
            e.printStackTrace();
            callbackContextHashMap.get("attachmentPreview").error("json \u53c2\u6570\u683c\u5f0f\u9519\u8bef\uff01");
            callbackContextHashMap.remove("attachmentPreview");
        }
        return true;
    }

    //初始化 广播接受器
    private void initBroadCastFunc() {
        // Handles only "uploading_complete". Success answers {statusCode 200, statusMessage,
        // zipName, appID}, with appID read from UserBaseInfo at the moment of the broadcast;
        // failure answers {statusCode 500, statusMessage} as an error. The broadcast is sent to
        // whatever callback is stored under "uploadFileFunc" at that moment, whichever upload
        // produced it.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action.equals("uploading_complete")) {
                    boolean result = intent.getBooleanExtra("isSuccess", false);
                    if (result) { //成功
                        JSONObject object = new JSONObject();
                        try {
                            object.put("statusCode", 200);
                            object.put("statusMessage", "upload task packages success");
                            object.put("zipName", intent.getStringExtra("fileName"));
                            object.put("appID", UserBaseInfo.getInstance().getMenuId());
                        } catch (JSONException e) {
                            e.printStackTrace();
                            callbackContextHashMap.get("uploadFileFunc").error(e.toString());
                        }
                        callbackContextHashMap.get("uploadFileFunc").success(object);
                    } else { //失败
                        JSONObject object = new JSONObject();
                        try {
                            object.put("statusCode", 500);
                            object.put("statusMessage", "upload task packages error");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        callbackContextHashMap.get("uploadFileFunc").error(object);
                    }
                }
            }
        };
    }

    /**
     * 执行离线模式上传
     *
     * @param json       图片数据(json、image)
     * @param listImages 图片路径源
     * @param title      任务包标题
     * @param taskId     任务ID
     */
    private synchronized void upload(JSONObject json, List<UploadPhotoInfo> listImages, String title, String taskId) {
        // Offline path: the zip is built on FileOperationThreadPool under mediaRoot + menuId + "/"
        // + uuid + ".zip". The page is answered "upload success" once zipping succeeds, before the
        // transfer starts, and the file is then handed to startUpload so the task manager can
        // upload it later; a failed zip sends what 0 to zipFileHandler.
        LogUtils.log("\u751f\u6210\u4efb\u52a1\u5305------");
        FileOperationThreadPool.getInstance().zipTaskPackage(() -> {
            //先本地压缩图片，提交至任务管理统一上传
            String strZipId = UUID.randomUUID().toString();
            LogUtils.log("\u4efb\u52a1Id:" + strZipId);
            String fileName = strZipId + ".zip";
            boolean isSuccess = ZipUploadPackage.getInstance().zipPackage(json, listImages, fileName, FileUtils.getMediaRootPath() + UserBaseInfo.getInstance().getMenuId() + "/");
            Message msg = Message.obtain();
            if (isSuccess) { //压缩完成，提交上传任务
                callbackContextHashMap.get("uploadFileFunc").success("upload success");
                FileOperationThreadPool.getInstance().writeLog("\u4e0a\u4f20\u4efb\u52a1\uff1a\u751f\u6210\u4efb\u52a1\u5305\u5b8c\u6210\uff0c\u6210\u529f\u56de\u8c03"
                );
                File file = new File(FileUtils.getMediaRootPath() + UserBaseInfo.getInstance().getMenuId() + "/" + fileName);
                cordova.getActivity().runOnUiThread(() -> startUpload(file, title, strZipId, taskId, ""));
            } else {
                msg.what = 0;
                zipFileHandler.sendMessage(msg);
            }
        });
    }

    /**
     * 执行在线模式上传
     *
     * @param json       图片数据(json、image)
     * @param listImages 图片路径源
     * @param title      任务包标题
     * @param taskId     任务ID
     */
    private void uploadOnline(JSONObject json, List<UploadPhotoInfo> listImages, String title, String taskId) {
        // Online path: the receiver is registered once, so the page gets its reply from the
        // "uploading_complete" broadcast instead of right after zipping. setIsOnlineUpload(true)
        // is set on the UI thread just before the upload task is created.
        if (broadcastReceiver == null) {
            initBroadCastFunc();
            IntentFilter intentFilter = new IntentFilter("uploading_complete");
            LocalBroadcastManager.getInstance(cordova.getActivity()).registerReceiver(broadcastReceiver, intentFilter);
        }
        FileOperationThreadPool.getInstance().zipTaskPackage(() -> {
            String strZipId = UUID.randomUUID().toString();
            String fileName = strZipId + ".zip";
            boolean isSuccess = ZipUploadPackage.getInstance().zipPackage(json, listImages, fileName, FileUtils.getMediaRootPath() + UserBaseInfo.getInstance().getMenuId() + "/");
            Message msg = Message.obtain();
            if (isSuccess) { //压缩完成，开始上传
                FileOperationThreadPool.getInstance().writeLog("\u4e0a\u4f20\u4efb\u52a1\uff1a\u751f\u6210\u4efb\u52a1\u5305\u5b8c\u6210\uff0c\u6210\u529f\u56de\u8c03"
                );
                File file = new File(FileUtils.getMediaRootPath() + UserBaseInfo.getInstance().getMenuId() + "/" + fileName);
                cordova.getActivity().runOnUiThread(() -> {
                    UserBaseInfo.getInstance().setIsOnlineUpload(true);
                    startUpload(file, title, strZipId, taskId, "");
                });
            } else {
                msg.what = 0;
                zipFileHandler.sendMessage(msg);
            }
        });
    }

    /**
     * Records the file as an UploadTaskInfo with status "Uploading", zero progress and a
     * createDate of 17 digits from year to millisecond, and inserts it; a failed insert is only
     * printed. With no network (type -1) the stored task is switched to "Pause" instead of
     * starting the upload loader.
     */
    private void startUpload(File file, String title, String strZipId, String taskId, String strExtension) {
        UploadTaskInfo taskInfo = new UploadTaskInfo();
        taskInfo.filePath = file.getPath();
        taskInfo.fileSize = file.length();
        taskInfo.finished = 0l;
        taskInfo.AgentId = UserBaseInfo.getInstance().getMenuId();
        taskInfo.title = title;
        taskInfo.taskId = strZipId;
        taskInfo.taskEnterID = taskId;
        taskInfo.speed = 0l;
        taskInfo.blockSize = 0;
        taskInfo.extensionField = strExtension;
        taskInfo.status = "Uploading";
        taskInfo.userName = UserBaseInfo.getInstance().getUserName();
        taskInfo.createDate = TimeUtils.formatDate(new Date(), new SimpleDateFormat("yyyyMMddHHmmssSSS"));
        try {
            //创建上传数据
            UploadTaskDao.getInstance().insertTaskInfo(taskInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (NetworkUtils.getNetworkType(BaseApplication.getInstance().getContext()) != -1) {
            //启动上传
            UploadTask uploadTask = new UploadTask();
            uploadTask.taskInfo = taskInfo;
            UploadTaskManager.getInstance(BaseApplication.getInstance().getContext()).startUploadLoader(uploadTask);
        } else {
            taskInfo.status = "Pause";
            UploadTaskDao.getInstance().updateTaskInfo(taskInfo);
        }
    }

    //打开附件(JS调用)
    public void showAttachment(final String fileName, String fileUrl) {
        // A missing local file is downloaded to root + fileName while a loading dialog is shown,
        // and writeFileHandler opens it or deletes it when the download ends; an existing file is
        // opened directly without a reply.
        LogUtils.log(fileUrl);
        File file = new File(FileUtils.getRootPath() + fileName);
        if (!FileUtils.isFileExists(file)) { //无文件情况下，下载远程文件
            List<DownLoadFileModel> fileModelList = new ArrayList<>();
            DownLoadFileModel downLoadFileModel = new DownLoadFileModel();
            downLoadFileModel.fileUrl = fileUrl;
            downLoadFileModel.fileName = fileName;
            downLoadFileModel.writeToPath = FileUtils.getRootPath() + fileName;
            fileModelList.add(downLoadFileModel);

            if (cordova.getActivity() instanceof CordovaWebActivity) {
                ((CordovaWebActivity) cordova.getActivity()).showLoading(cordova.getActivity().getString(R.string.tip_loading_more), false);
            } else if (cordova.getActivity() instanceof HomeActivity) {
                ((HomeActivity) cordova.getActivity()).showLoading(cordova.getActivity().getString(R.string.tip_loading_more), false);
            }

            //下载writeFileHandler
            new DownloadTask2(writeFileHandler, fileModelList).start();

        } else {
            //执行打开操作
            FileOpenUtils.openFile(cordova.getActivity(), file);
        }
    }

    /**
     * Dispatches on request and result codes: 273 with Activity.RESULT_OK (-1) passes the photo to
     * EditPhotoActivity; 274 with result code 2 processes gallery picks; result code 289 from any
     * request finishes an edited photo; 277 returns a scan; 281 returns a recorded video.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The camera result is not answered here: EditPhotoActivity gets the photo path and
        // options, and the page is answered later in the resultCode 289 branch.
        if (requestCode == 273 && resultCode == -1) {
            Bundle bundle = new Bundle();
            LogUtils.debug("ImagePick tempImageFile:", tempImageFile.getPath());
            bundle.putString("File_Url", tempImageFile.getPath());
            bundle.putBoolean("IS_WATER_MARK", isTimeWaterMark);
            bundle.putBoolean("editable", isImageEdit);
            // With location on, the lookup text is appended to the watermark after a newline, so
            // "Site A" with location "Road 1" gives "Site A\nRoad 1".
            if (isLocation) {
                String strInfo = UserBaseInfo.getInstance().getIsLocationInfo();
                strWaterMark += "\n" + strInfo;
                bundle.putString("Water_text", strWaterMark);
                EditPhotoActivity.launch(cordova.getActivity(), bundle);
            } else {
                bundle.putString("Water_text", strWaterMark);
                EditPhotoActivity.launch(cordova.getActivity(), bundle);
            }

        } else if (requestCode == 274 && resultCode == 2) {
            List imgList = (List) intent.getSerializableExtra("IMAGES");
            cordova.getActivity().runOnUiThread(() -> {
                if (cordova.getActivity() instanceof CordovaWebActivity) {
                    ((CordovaWebActivity) cordova.getActivity()).showLoading(cordova.getActivity().getString(R.string.tip_bitmap_create), true);
                } else if (cordova.getActivity() instanceof HomeActivity) {
                    ((HomeActivity) cordova.getActivity()).showLoading(cordova.getActivity().getString(R.string.tip_bitmap_create), true);
                }
            });
            // In the location branch the watermark text is kept whatever enabledphotoMarkText
            // says; in the other branch it is cleared unless enabledphotoMarkText is true.
            // BitmapAsyc then builds the image array and its listener answers and closes the
            // loading dialog on the UI thread.
            if (enabledphotoLocation) { //带位置信息
                String strInfo = UserBaseInfo.getInstance().getIsLocationInfo();
                strWaterMark += "\n" + strInfo;
                new BitmapAsyc(imgList, enabledphotoTimeWaterMark, strWaterMark, "UploadSelectPhoto", thumbnailbase64, new BitmapResultListener() {
                    @Override
                    public void onSuccess(JSONArray imgArray) {
                        cordova.getActivity().runOnUiThread(() -> {
                            callbackContextHashMap.get("callCameraFunc").success(imgArray);
                            callbackContextHashMap.remove("callCameraFunc");
                            closeDialog();
                        });
                    }

                    @Override
                    public void onError(final String result) {
                        cordova.getActivity().runOnUiThread(() -> {
                            callbackContextHashMap.get("callCameraFunc").error(result);
                            callbackContextHashMap.remove("callCameraFunc");
                            closeDialog();
                        });
                    }
                }).execute();
            } else { //无位置信息
                if (!enabledphotoMarkText)
                    strWaterMark = "";

                new BitmapAsyc(imgList, enabledphotoTimeWaterMark, strWaterMark, "UploadSelectPhoto", thumbnailbase64, new BitmapResultListener() {
                    @Override
                    public void onSuccess(final JSONArray imgArray) {
                        cordova.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                callbackContextHashMap.get("callCameraFunc").success(imgArray);
                                callbackContextHashMap.remove("callCameraFunc");
                                closeDialog();
                            }
                        });

                    }

                    @Override
                    public void onError(final String result) {
                        cordova.getActivity().runOnUiThread(() -> {
                            callbackContextHashMap.get("callCameraFunc").error(result);
                            callbackContextHashMap.remove("callCameraFunc");
                            closeDialog();
                        });
                    }
                }).execute();
            }

        } else if (resultCode == 289) {
            try {
                String fileUrl = intent.getStringExtra("File_Url");
                //把文件插入到系统图库
                try {
                    // Adds the photo to the system gallery and sends a media-scan broadcast; a
                    // failure here is only printed so the page still gets its result.
                    MediaStore.Images.Media.insertImage(cordova.getActivity().getContentResolver(), fileUrl, "title", "description");
                    Uri uri = FileUtils.getUriForFile(cordova.getActivity(), new File(fileUrl));
                    //通知图库更新
                    cordova.getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                File file = new File(fileUrl);
                // String.replace swaps every dot, not just the extension's, so "a.jpg" becomes
                // "a_min.jpg" and "a.b.jpg" becomes "a_min.b_min.jpg".
                String path = file.getParent() + File.separator + file.getName().replace(".", "_min.");
                File file2 = new File(path);
                FileUtils.copyFile(file, file2); //复制图片
                // The copy is decoded with a 100 by 100 target and saved over itself at quality
                // 70, giving the small image; the same bitmap is also returned as base64 text.
                Bitmap bitmap = ImageUtils.decodeSampledBitmap(path, 100, 100);
                ImageUtils.saveBitmap(bitmap, file2, 70);
                JSONArray jsonArray = new JSONArray();
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("bigimageUrl", "ifcaimg://upload/" + file.getName());
                jsonObject.put("imageUrl", "ifcaimg://upload/" + file2.getName());
                jsonObject.put("imageId", file.getName());
                jsonObject.put("thumbnailbase64Url", ImageUtils.bitmapToBase64(bitmap));
                jsonArray.put(jsonObject);
                callbackContextHashMap.get("callCameraFunc").success(jsonArray);
                callbackContextHashMap.remove("callCameraFunc");
            } catch (JSONException e) {
                e.printStackTrace();
                callbackContextHashMap.get("callCameraFunc").error("take image info:" + e.toString());
                callbackContextHashMap.remove("callCameraFunc");
            }
        } else if (requestCode == 277 && resultCode == -1) {
            LogUtils.log("ScanCode_Result:" + intent.getStringExtra("result"));//扫描结果，直接返回给JS
            callbackContextHashMap.get("scanCodeFunc").success(intent.getStringExtra("result"));
            callbackContextHashMap.remove("scanCodeFunc");
        } else if (requestCode == 281 && resultCode == RecordVideoActivity.RESULT_RECORD_VIDEO) {
            String videoPath = intent.getStringExtra("videoPath");
            if (FileUtils.isFileExists(videoPath)) {
                File file = new File(videoPath);
                String fileId = file.getName().substring(0, file.getName().indexOf(".mp4"));
                JSONArray jsonArray = null;
                try {
                    jsonArray = new JSONArray();
                    JSONObject obj = new JSONObject();
                    obj.put("videoUrl", "ifcavideo://" + file.getName());
                    obj.put("videoId", fileId);
                    jsonArray.put(obj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callbackContextHashMap.get("callCameraFunc").success(jsonArray);
            } else {
                callbackContextHashMap.get("callCameraFunc").error("\u89c6\u9891\u5f55\u5236\u9519\u8bef\uff01");
            }
            callbackContextHashMap.remove("callCameraFunc");

        }
    }

    /**
     * Resolves both paths canonically, removing ".." and symbolic links, then accepts the root
     * itself or anything under root plus a separator. For example, with base /r, "/r/../x"
     * resolves to /x and is rejected, and /rx is rejected because the separator is required. An
     * IOException while resolving counts as outside.
     */
    private static boolean isInside(String base, String path) {
        try {
            String root = new File(base).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.equals(root) || target.startsWith(root.endsWith(File.separator) ? root : root + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * CordovaWebActivity is tried first; any other host is cast to BaseActivity.
     */
    private void closeDialog() {
        if (cordova.getActivity() instanceof CordovaWebActivity) {
            ((CordovaWebActivity) cordova.getActivity()).closeDialog();
        } else {
            ((BaseActivity) cordova.getActivity()).closeDialog();
        }
    }


    /**
     * Unregisters the upload receiver and clears and nulls both handlers, dropping queued
     * messages, before Cordova's own teardown.
     */
    @Override
    public void onDestroy() {

        if (broadcastReceiver != null) {
            LocalBroadcastManager.getInstance(cordova.getActivity()).unregisterReceiver(broadcastReceiver);
        }

        if (writeFileHandler != null) {
            writeFileHandler.removeCallbacksAndMessages(null);
            writeFileHandler = null;
        }

        if (zipFileHandler != null) {
            zipFileHandler.removeCallbacksAndMessages(null);
            zipFileHandler = null;
        }
        super.onDestroy();
    }
}
