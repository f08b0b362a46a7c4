/*
 * Drives sign-in and session restore. login checks the network, records the account in login
 * history, encrypts the password and hands the request to BaseRequestDataThreadPool. On success it
 * runs companyProjectData, menuInfo and userInfo one after another through Observable.concat.
 * refreshToken compares the stored token expiry with the current time to decide whether the token
 * is refreshed before or after sending the user home, and it reloads company and menu data the
 * same way. Each loader emits a ResultInfo and writes its results into UserBaseInfo,
 * CompanyProjectCache or AppMenuManager. View feedback goes through loginListener, which login
 * requires and refreshToken does not.
 */
package com.dalteto.mobile.activity.main;

import android.arch.lifecycle.ViewModel;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.dalteto.mobile.listener.BaseViewListener;
import com.dalteto.mobile.listener.RequestCallback;
import com.dalteto.mobile.dao.AppMenuManager;
import com.dalteto.mobile.dao.CompanyProjectCache;
import com.dalteto.mobile.dao.LoginHistoryStore;
import com.dalteto.mobile.base.BaseApplication;
import com.dalteto.mobile.base.UserBaseInfo;
import com.dalteto.mobile.util.AccountUtils;
import com.dalteto.mobile.util.AesUtil;
import com.dalteto.mobile.util.Base64Util;
import com.dalteto.mobile.util.LogUtils;
import com.dalteto.mobile.util.NetworkUtils;
import com.dalteto.mobile.entity.AppMenuInfo;
import com.dalteto.mobile.entity.LoginHistoryModel;
import com.dalteto.mobile.entity.RequestLoginModel;
import com.dalteto.mobile.entity.ResultResponse;
import com.dalteto.mobile.http.API;
import com.dalteto.mobile.http.ApiServiceFactory;
import com.dalteto.mobile.service.BaseRequestDataThreadPool;
import com.dalteto.mobile.service.FileOperationThreadPool;
import com.dalteto.mobile.ydzj.shop.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class LoginModel extends ViewModel{
    /**
     * Receives loading, error, dialog and navigation calls. It is null when the no-argument
     * constructor is used; then login throws, and the loaders skip their listener calls.
     */
    private LoginViewListener loginListener;//当前登录逻辑与View交互的监听器
    /**
     * Leaves loginListener null. StartActivity uses this form because refreshToken reports through
     * its own OnRefreshTokenListener argument.
     */
    public LoginModel(){

    }
    public LoginModel(LoginViewListener loginListener) {
        this.loginListener = loginListener;
    }

    /**
     * 开始登陆帐号
     * @param loginName 帐户名
     * @param loginPassword 帐户密码
     * @param enterprise 企业
     * @param appcode 系统业务代码
     */
    public void login(String loginName, String loginPassword, String enterprise, String appcode ){
        // Fails fast because the network dialog, the loading tip and the login-failure message
        // below call the listener without a null check.
        if(loginListener==null){
            throw new NullPointerException("loginListener 为 Null !!");
        }

        //获取必要参数
        int networkType = NetworkUtils.getNetworkType(BaseApplication.getInstance().getContext());
        // A network type of -1 stops the login: a one-button dialog shows the tip_network_unfind
        // text, and neither history nor request is sent.
        if(networkType == -1){
            loginListener.onShowOneChooseDialog(loginListener.getStringRes(R.string.tip_network_unfind), (dialog, which) -> {
                dialog.dismiss();

            });
            return;
        }

        //将密码记录在本地
        boolean isRecordPsw = UserBaseInfo.getInstance().getRemenberPassword();
        // The history entry is saved before the request, so it is kept even when the login later
        // fails. The password is stored only when the remember-password setting is on; otherwise
        // it is stored as an empty string.
        LoginHistoryStore historyStore = new LoginHistoryStore();
        LoginHistoryModel model = new LoginHistoryModel();
        model.loginName = loginName;

        //判断登录时，是否记住密码
        if(isRecordPsw){
            model.loginPassword = loginPassword;
        } else{
            model.loginPassword = "";
        }
        historyStore.save(model);

        //装载登录信息
        try {
            // The encrypted form replaces the parameter, and that form goes into the request model
            // built below. The history entry above keeps the value as typed.
            loginPassword = getSignPassword(loginPassword);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Guarantees a non-empty push id, using the text none, before getUserLoginInfo builds the
        // request.
        if(TextUtils.isEmpty(UserBaseInfo.getInstance().getJPushId())){
            UserBaseInfo.getInstance().saveJPushId("none");
        }
        RequestLoginModel loginModel = UserBaseInfo.getInstance().getUserLoginInfo(loginName, loginPassword, enterprise, appcode);

        loginListener.onShowloading(loginListener.getStringRes(R.string.tip_loging));
        //后台线程登陆
        BaseRequestDataThreadPool.getInstance().loginFunc(loginModel, (isSuccess, resultJson) -> {
            // On success the three loaders run strictly in sequence. concat subscribes to menuInfo
            // only after companyProjectData completes, and to userInfo only after menuInfo
            // completes, so the home screen, which userInfo opens, is reached only after company
            // and menu data were handled. An onError from an earlier loader ends the chain, and
            // userInfo is then never requested.
            if(isSuccess){
                //获取公司信息-也做缓存，切换使用；
                Observable.concat(
                        companyProjectData(),
                        menuInfo(enterprise, appcode),
                        userInfo(enterprise, appcode))
                        .subscribe(new Subscriber<ResultInfo>() {
                            @Override
                            public void onCompleted() {

                            }

                            // Reached by a network failure of companyProjectData or menuInfo, or
                            // by an exception while reading the menu reply. userInfo turns its own
                            // network failures into a failed ResultInfo instead, so those arrive
                            // in onNext.
                            @Override
                            public void onError(Throwable e) {
                                LogUtils.log(e.getMessage());
                                if(loginListener!=null){
                                    loginListener.onShowError(BaseRequestDataThreadPool.getInstance().onResponseError(e));
                                }
                            }

                            @Override
                            public void onNext(ResultInfo resultInfo) {
                                // Only failures are shown. A successful ResultInfo carries a label
                                // or an empty text and is ignored here.
                                if(!resultInfo.isSuccess){
                                    if(loginListener!=null){
                                        loginListener.onShowError(resultInfo.errorMessage);
                                    }
                                }

                            }
                        });
                // Requested alongside the chain without waiting for it; its callback ignores the
                // result.
                BaseRequestDataThreadPool.getInstance().getRegisterUrl(new RequestCallback() {
                    @Override
                    public void onResult(boolean isSuccess, JSONObject resultJson) {

                    }
                });
            } else{
                try {
                    // On a failed login, the Result field of the reply is shown as the error
                    // message; a reply without that field ends in the catch below.
                    loginListener.onShowError(resultJson.getString("Result"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });





    }

    /**
     * 获取历史登录帐户与密码
     */
    public List<LoginHistoryModel> getLoginHistory(){
        // A new store is created per call. The list holds what login saved, with empty passwords
        // for accounts saved while remember-password was off.
        LoginHistoryStore store = new LoginHistoryStore();
        return store.getAll();
    }

    /**
     * Wraps the menu request in a cold Observable: nothing is requested until concat subscribes,
     * and each subscription issues a new call. The request runs on the io scheduler and its reply
     * is handled on a new thread, so parseMenuJSON and its listener calls run off the main thread.
     * Status 200 parses and stores the menu and emits success. Any other status is reported
     * through reportLog and the file log and emitted as a failed ResultInfo. Reading or parsing
     * errors go to onError.
     */
    public Observable<ResultInfo> menuInfo(String enterprise, String appcode){
        return Observable.create(new Observable.OnSubscribe<ResultInfo>() {
            @Override
            public void call(final Subscriber<? super ResultInfo> subscriber) {
                API api = ApiServiceFactory.create(API.class);

                api.getMenuList(enterprise, appcode)
                        .subscribeOn(Schedulers.io())
                        .observeOn(Schedulers.newThread())
                        .subscribe(new Observer<ResponseBody>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                // Network errors are passed on unchanged, which ends the concat
                                // chain in the caller.
                                subscriber.onError(e);
                            }

                            @Override
                            public void onNext(ResponseBody responseBody) {
                                try {
                                    String resultString = responseBody.string();
                                    Gson gson = new Gson();
                                    // The body is read once as a string and parsed into
                                    // ResultResponse, whose data field holds the payload as JSON
                                    // text.
                                    ResultResponse resultResponse = gson.fromJson(resultString, ResultResponse.class);

                                    int statusCode = resultResponse.getStatusCode();
                                    if(statusCode==200){
                                        String data = resultResponse.getData();
                                        // With status 200 the data text must be a JSON array;
                                        // otherwise the JSONException lands in the catch and
                                        // becomes onError.
                                        JSONArray menuArray = new JSONArray(data);

                                        LogUtils.log(menuArray.toString());
                                        parseMenuJSON(menuArray);
                                        ResultInfo resultInfo = new ResultInfo();
                                        resultInfo.isSuccess = true;
                                        resultInfo.errorMessage = "获取菜单信息";
                                        subscriber.onNext(resultInfo);
                                        subscriber.onCompleted();
                                    }else{
                                        ResultInfo resultInfo = new ResultInfo();
                                        resultInfo.isSuccess = false;
                                        resultInfo.errorMessage = resultResponse.getStatusDesc();
                                        BaseRequestDataThreadPool.getInstance()
                                                .reportLog("A_Android_004", "Error", "", "菜单数据获取失败");
                                        FileOperationThreadPool.getInstance().writeLog("获取菜单信息失败");
                                        subscriber.onNext(resultInfo);
                                        subscriber.onCompleted();
                                    }


                                } catch (Exception e) {
                                    e.printStackTrace();
                                    subscriber.onError(e);
                                }

                            }
                        });

            }
        });
    }

    /**
     * Loads the signed-in user's profile and is the step that opens the home screen. Unlike
     * menuInfo and companyProjectData, it never signals onError for network failures. Its onError
     * turns them into a failed ResultInfo carrying the message from onResponseError, so the caller
     * shows them through onNext.
     */
    public Observable<ResultInfo> userInfo(String enterprise, String appcode){
        return Observable.create(new Observable.OnSubscribe<ResultInfo>() {

            @Override
            public void call(final Subscriber<? super ResultInfo> subscriber) {
                API api = ApiServiceFactory.create(API.class);

                api.getUserInfo(enterprise, appcode)
                        .subscribeOn(Schedulers.io())
                        .observeOn(Schedulers.newThread())
                        .subscribe(new Subscriber<ResponseBody>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                String errorMessage = BaseRequestDataThreadPool.getInstance().onResponseError(e);
                                ResultInfo resultInfo = new ResultInfo();
                                resultInfo.isSuccess = false;
                                resultInfo.errorMessage = errorMessage;
                                subscriber.onNext(resultInfo);
                                subscriber.onCompleted();
                            }

                            @Override
                            public void onNext(ResponseBody responseBody) {
                                try {
                                    String resultString = responseBody.string();
                                    Gson gson = new Gson();
                                    ResultResponse resultResponse = gson.fromJson(resultString, ResultResponse.class);

                                    int statusCode = resultResponse.getStatusCode();
                                    if(statusCode==200){
                                        String data = resultResponse.getData();
                                        JSONObject jsonObject = new JSONObject(data);
                                        // A missing name field throws before anything is saved. A
                                        // missing id field throws after the name and the
                                        // Base64-encoded data text are already stored. Either case
                                        // goes to onError.
                                        UserBaseInfo.getInstance().saveDisplayName(jsonObject.getString("name"));
                                        UserBaseInfo.getInstance().save64DataBase(Base64Util.encode(data.getBytes()));
                                        UserBaseInfo.getInstance().saveUserId(jsonObject.getString("id"));
                                        //表示成功~
                                        ResultInfo resultInfo = new ResultInfo();
                                        resultInfo.isSuccess = true;
                                        resultInfo.errorMessage = "";
                                        // launchHome is called before the success result is
                                        // emitted, and from the new-thread scheduler, so
                                        // implementations switch to the UI thread themselves.
                                        if(loginListener!=null){
                                            loginListener.launchHome();
                                        }
                                        subscriber.onNext(resultInfo);
                                        subscriber.onCompleted();
                                    }else{
                                        // A non-200 status emits the status description as the
                                        // error and does not open the home screen.
                                        ResultInfo resultInfo = new ResultInfo();
                                        resultInfo.isSuccess = false;
                                        resultInfo.errorMessage = resultResponse.getStatusDesc();
                                        subscriber.onNext(resultInfo);
                                        subscriber.onCompleted();
                                    }


                                } catch (Exception e) {
                                    e.printStackTrace();
                                    subscriber.onError(e);
                                }

                            }
                        });

            }
        });
    }

    /**
     * 公司项目接口
     */
    public Observable<ResultInfo> companyProjectData(){
        // Fetches the company and project lists, caches them and picks a default project. Network
        // errors go to onError; apart from them it always completes normally. Status 204 completes
        // without emitting anything, and parsing errors are printed and still followed by a
        // successful ResultInfo, so a bad reply never stops the concat chain.
        return Observable.create(new Observable.OnSubscribe<ResultInfo>() {

            @Override
            public void call(final Subscriber<? super ResultInfo> subscriber) {
                API api = ApiServiceFactory.create(API.class);
                // The enterprise code is fixed here rather than taken from the caller, while the
                // app code comes from the stored system code.
                String enterpriseCode = "IFCA";//企业名称
                String appCode = UserBaseInfo.getInstance().getSystemCode();//程序代码
                String flag = "Y";
                api.getCompanyProject(enterpriseCode, appCode, flag)
                        .subscribeOn(Schedulers.io())
                        .observeOn(Schedulers.newThread())
                        .subscribe(new Observer<ResponseBody>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                subscriber.onError(e);
                            }

                            @Override
                            public void onNext(ResponseBody responseBody) {
                                LogUtils.log("---已经返回项目信息了");
                                try {
                                    String resultString = responseBody.string().toString();

                                    Gson gson = new Gson();
                                    ResultResponse resultResponse = gson.fromJson(resultString, ResultResponse.class);

                                    int statusCode = resultResponse.getStatusCode();
                                    String data = resultResponse.getData();
                                    // Status 204 sets the project id to the text none and
                                    // completes without a ResultInfo, so the caller's onNext is
                                    // not called for this step.
                                    if(statusCode==204){
                                        UserBaseInfo.getInstance().saveProjectId("none");
                                        subscriber.onCompleted();
                                        return;
                                    }
                                    JSONObject jsonObject = new JSONObject(data);

                                    // Both arrays are required: getJSONArray throws when either
                                    // key is missing. That skips the cache update and the
                                    // broadcast, but success is still emitted below.
                                    JSONArray companyListArray = jsonObject.getJSONArray("Companylist");

                                    JSONArray projectListArray = jsonObject.getJSONArray("Projectlist");

                                    List<CompanyProjectCache.CompanyProjectItem> list = new ArrayList<>();
                                    // The stored project id is read before the loop, so a default
                                    // is chosen only when none was stored.
                                    String oldId = UserBaseInfo.getInstance().getProjecId();
                                    if(companyListArray!=null){
                                        for(int i = 0; i<companyListArray.length(); i++){
                                            JSONObject object = companyListArray.getJSONObject(i);
                                            if(object!=null){
                                                String id = object.getString("Id");
                                                String name = object.getString("Name");
                                                String parentId = object.getString("ParentId");
                                                String code = object.getString("Code");

                                                CompanyProjectCache.CompanyProjectItem projectItem = new CompanyProjectCache.CompanyProjectItem();
                                                projectItem.code = code;
                                                projectItem.id = id;
                                                // Company entries get an empty companyId, while
                                                // project entries below carry their CompanyId; both
                                                // go into the same list.
                                                projectItem.companyId = "";
                                                projectItem.name = name;
                                                list.add(projectItem);
                                            }

                                        }
                                    }

                                    if(projectListArray!=null){
                                        for(int i = 0; i<projectListArray.length(); i++){
                                            JSONObject object = projectListArray.getJSONObject(i);
                                            String id = object.getString("Id");
                                            String name = object.getString("Name");
                                            String code = object.getString("Code");
                                            String companyId = object.getString("CompanyId");

                                            CompanyProjectCache.CompanyProjectItem projectItem = new CompanyProjectCache.CompanyProjectItem();
                                            projectItem.name = name;
                                            projectItem.code = code;
                                            projectItem.id = id;
                                            projectItem.companyId = companyId;


                                            list.add(projectItem);
                                            // Example: with no stored id and projects A then B,
                                            // only A at index 0 is saved as the current project,
                                            // together with its name. A stored id is kept even
                                            // when it is not in the new list.
                                            if(TextUtils.isEmpty(oldId) && i == 0){
                                                //未选过项目时默认使用第一个项目
                                                UserBaseInfo.getInstance().saveProjectId(id);
                                                UserBaseInfo.getInstance().saveProjectName(name);
                                            }
                                        }
                                    }

                                    // The cache is replaced only when at least one company or
                                    // project was read, so a reply with two empty arrays keeps the
                                    // previous entries.
                                    if(list!=null&&list.size()>0){
                                        CompanyProjectCache.clearAll();
                                        CompanyProjectCache.saveAll(list);
                                    }
                                    //发送刷新公司信息的广播
                                    Intent refreshCompanyBroadcastIntent = new Intent();
                                    // Local receivers registered for refresh_company_info can
                                    // reload after the cache changes. The broadcast is skipped
                                    // when parsing threw.
                                    refreshCompanyBroadcastIntent.setAction("refresh_company_info");
                                    LocalBroadcastManager.getInstance(BaseApplication.getInstance().getContext()).sendBroadcast(refreshCompanyBroadcastIntent);


                                } catch (JSONException e) {
                                    e.printStackTrace();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Reached after both normal parsing and caught exceptions, so this
                                // step reports success unless the network call itself failed.
                                ResultInfo resultInfo = new ResultInfo();
                                resultInfo.isSuccess = true;
                                resultInfo.errorMessage = "获取公司数据";
                                subscriber.onNext(resultInfo);
                                subscriber.onCompleted();

                            }
                        });

            }
        });
    }

    /**
     * 解析接口返回来的JSON
     */
    private synchronized void  parseMenuJSON(JSONArray array){

        // Builds a complete new menu list and saves it in one call after the loop, so a
        // JSONException on any entry leaves the stored menu unchanged and shows an error instead.
        // Being synchronized, replies handled through the same LoginModel merge and save one at a
        // time. The previous list is read first so each new entry can inherit flags and
        // PackageOldVersion from the old entry with the same appId.
        List<AppMenuInfo> oldAppMenuInfoList = AppMenuManager.getInstance().getAppMenuList();
        List<AppMenuInfo> appMenuInfoList = new ArrayList<>();
        try {
            for(int i = 0; i<array.length(); i++){
                AppMenuInfo infoItem = new AppMenuInfo();
                JSONObject jsonObject = array.getJSONObject(i);
                infoItem.appId = jsonObject.getString("APPID");
                infoItem.Id = jsonObject.getString("Id");
                infoItem.PackageVersion = jsonObject.getString("PackageVersion");
                infoItem.PackageName = jsonObject.getString("PackageName");
                infoItem.appLogo = jsonObject.getString("AppLogo");
                infoItem.appName = jsonObject.getString("AppName");
                infoItem.appOrder = jsonObject.getInt("AppOrder");
                infoItem.isShowNav = jsonObject.getString("isShowNav");
                infoItem.appType = jsonObject.getInt("AppType");
                infoItem.onlineUrl = jsonObject.getString("onlineUrl");
                infoItem.offlineUrl = jsonObject.getString("offlineUrl");
                infoItem.isOffline = jsonObject.getString("isoffline");
                String dataPacketUrl = jsonObject.getString("offlineDataPacketUrl");
                // The literal text null is treated as no URL and stored as empty.
                if(dataPacketUrl ==null || dataPacketUrl.equals("null")){
                    dataPacketUrl = "";
                }
                infoItem.offlineDataPacketUrl = dataPacketUrl;
                infoItem.appGroupName = jsonObject.getString("AppGroupName");
                // Initial isPackageUpdate is 1 when there is no offline URL (empty, or the text
                // null, which is then stored as empty) or no PackageVersion, and 0 otherwise. A
                // matching old entry below overrides it.
                if(infoItem.offlineUrl.equals("null") || TextUtils.isEmpty(infoItem.offlineUrl)){
                    infoItem.offlineUrl = "";
                    infoItem.isPackageUpdate = 1;
                }else{
                    infoItem.isPackageUpdate = 0;
                }
                if(TextUtils.isEmpty(infoItem.PackageVersion)){
                    infoItem.isPackageUpdate = 1;
                }
                infoItem.iconEtag = jsonObject.getString("iconETag");
                // New apps start with an empty PackageOldVersion; known ones take it from the old
                // entry below.
                infoItem.PackageOldVersion = "";
                //从现有的数据库中查找，如果存在需要更新
                infoItem.isIconUpdate = 0;
                    // For an app already known by appId, isIconUpdate keeps the old flag only when
                    // iconETag is unchanged and is 0 otherwise. isPackageUpdate becomes 0 when the
                    // new PackageVersion differs from the old PackageOldVersion and an offline URL
                    // exists, and 1 otherwise. Example: old PackageOldVersion 3 and new
                    // PackageVersion 4 with an offline URL give 0, while version 3 again gives 1.
                    if(oldAppMenuInfoList!=null&&oldAppMenuInfoList.size()>0){
                        //查找相同项
                        for(AppMenuInfo appMenuInfo: oldAppMenuInfoList){
                            if(appMenuInfo.appId.equals(infoItem.appId)){
                                if(infoItem.iconEtag.equals(appMenuInfo.iconEtag)){
                                    if(appMenuInfo.isIconUpdate == 1){
                                        infoItem.isIconUpdate = 1;
                                    }else {
                                        infoItem.isIconUpdate = 0;
                                    }

                                }else{
                                    infoItem.isIconUpdate = 0;
                                }
                                if(!infoItem.PackageVersion.equals(appMenuInfo.PackageOldVersion)
                                        &&!TextUtils.isEmpty(infoItem.offlineUrl)){
                                    //更改标签
                                    infoItem.isPackageUpdate = 0;
                                }else{
                                    infoItem.isPackageUpdate = 1;
                                }
                                infoItem.PackageOldVersion = appMenuInfo.PackageOldVersion;
                                // Only the first old entry with a matching appId is used.
                                break;
                            }
                        }
                    }

                appMenuInfoList.add(infoItem);
            }
            AppMenuManager.getInstance().saveAppMenuList(appMenuInfoList);//保存菜单
        } catch (JSONException e) {
            e.printStackTrace();
            // This runs on the reply thread, so onShowError is called off the main thread.
            if(loginListener!=null){
                loginListener.onShowError("应用菜单初始化异常！");
            }
        }

    }

    /**
     * Outcome of one loader step. errorMessage holds the failure text; on success it holds a short
     * label or is empty. As a non-static inner class, each instance keeps a reference to its
     * LoginModel.
     */
    public class ResultInfo{
        boolean isSuccess;
        String errorMessage;
    }

    /**
     * 登陆界面与逻辑层交互的方法
     */
    public interface LoginViewListener extends BaseViewListener{
        /**
         * Called by userInfo after the profile is stored, from a background thread.
         */
        void launchHome();
        /**
         * Used by login only when no network is found; the click listener receives the dialog so
         * it can dismiss it.
         */
        void onShowOneChooseDialog(String message, DialogInterface.OnClickListener onClickListener);
    }

    /*
    密码加密
     */
    private String getSignPassword(String result)
            throws Exception {
        // The key is the literal's bytes in the platform default charset, fitted to exactly 16
        // bytes. They are copied as far as they reach, zero-padded when shorter and cut after the
        // 16th byte when longer. Example: a 10-byte key fills indices 0 to 9 and leaves 10 to 15
        // as zero.
        byte[] b = new byte[16];
        byte[] kb = "YOUR_AES_KEY".getBytes();
        for (int i = 0; i < b.length; i++)
            if (i < kb.length)
                b[i] = kb[i];
            else
                b[i] = ((byte) 0);
        // The password is encoded as UTF-8 before AesUtil.encrypt, and the string returned becomes
        // the password sent in the login request.
        String c = AesUtil.encrypt(result.getBytes("utf-8"), b);
        return c;
    }

    /**Token校验后跳转页面的回调
     */
    public interface OnRefreshTokenListener{
        /**
         * Receives the outcome of refreshToken; StartActivity wraps both calls in runOnUiThread.
         */
        void launchHome();
        void launchLogin();
    }
    /**
     * Chooses how to resume a session from the stored expiry. It ends in launchHome unless an
     * expired token fails to refresh, which ends in launchLogin. The expiry text must be non-null
     * and must become all digits once slashes, colons and spaces are removed, because
     * Long.parseLong throws otherwise. Compared numerically with the current yyyyMMddHHmmss value,
     * a later timestamp is the larger 14-digit number.
     */
    public void refreshToken(@NonNull OnRefreshTokenListener listener){

        //token未过期但剩余不足1天时刷新token，已过期时需刷新成功后才进入首页
        String originDate = UserBaseInfo.getInstance().getTokenExpiryDate();
        String modifyCurrentDate = originDate.replace("/","").replace(":","").replace(" ","");
        String currentDate = AccountUtils.formatNow("yyyyMMddHHmmss");//当前时间获取
        // gapDay is 86,400,000 milliseconds, one day, and it fits in the int that compareDate
        // takes.
        long gap = 0, gapDay = 1000*60*60*24;

        if(Long.parseLong(modifyCurrentDate)>Long.parseLong(currentDate)){
            // compareDate truncates to whole days: 23 hours left gives 0, so the token is
            // refreshed, while 30 hours gives 1 and no refresh. A parse failure returns -1, which
            // also triggers the refresh.
            gap = compareDate(modifyCurrentDate, currentDate, (int)gapDay);
            if(gap<1){
                //刷新token
                BaseRequestDataThreadPool.getInstance().refreshTokenFunc(new RequestCallback() {
                    @Override
                    public void onResult(boolean isSuccess, JSONObject resultJson) {
                        if(isSuccess){
                            FileOperationThreadPool.getInstance().writeLog("刷新token成功！");
                        }else{
                            FileOperationThreadPool.getInstance().writeLog("刷新token失败！");
                        }
                    }
                });
                // Company and menu data are reloaded in the background with every result ignored,
                // and launchHome is called at once without waiting for them.
                Observable.concat(
                        companyProjectData(),
                        menuInfo(UserBaseInfo.getInstance().getEnterpriseCode(), UserBaseInfo.getInstance().getSystemCode()))
                        .subscribe(new Subscriber<ResultInfo>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {

                            }

                            @Override
                            public void onNext(ResultInfo resultInfo) {

                            }
                        });
                listener.launchHome();
            }else{
                // With a day or more left, the token is kept and only the data reload runs before
                // going home.
                Observable.concat(
                        companyProjectData(),
                        menuInfo(UserBaseInfo.getInstance().getEnterpriseCode(), UserBaseInfo.getInstance().getSystemCode()))
                        .subscribe(new Subscriber<ResultInfo>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {

                            }

                            @Override
                            public void onNext(ResultInfo resultInfo) {

                            }
                        });
                listener.launchHome();
            }

        }else{
            // An expiry at or before now needs a successful refresh before going home. Home is
            // opened first and the data reload starts after it, while a failed refresh sends the
            // user to login.
            BaseRequestDataThreadPool.getInstance().refreshTokenFunc(new RequestCallback() {
                @Override
                public void onResult(boolean isSuccess, JSONObject resultJson) {
                    if(isSuccess){
                        listener.launchHome();
                        Observable.concat(
                                companyProjectData(),
                                menuInfo(UserBaseInfo.getInstance().getEnterpriseCode(), UserBaseInfo.getInstance().getSystemCode()))
                                .subscribe(new Subscriber<ResultInfo>() {
                                    @Override
                                    public void onCompleted() {}
                                    @Override
                                    public void onError(Throwable e) {}
                                    @Override
                                    public void onNext(ResultInfo resultInfo) {}
                                });
                    }else{
                        if(listener!=null){
                            listener.launchLogin();
                        }

                    }

                }
            });
        }
    }

    /**
     * 计算2个时间差，以gapDay毫秒为单位，解析失败返回-1
     */
    private long compareDate(String DATE1, String DATE2, int gapDay) {
        // Parses both values with the same 14-digit pattern and returns the first minus the second
        // in whole units of gapDay, truncated toward zero. A negative difference smaller than one
        // unit therefore also gives 0. Returns -1 if either string cannot be parsed.
        DateFormat df = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());

        try {
            Date dt1 = df.parse(DATE1);
            Date dt2 = df.parse(DATE2);
            long diff = (dt1.getTime() - dt2.getTime()) / gapDay;
            LogUtils.log("diff:"+diff);

            return diff;

        } catch (ParseException e) {
            LogUtils.log(e.getMessage());
            e.printStackTrace();
        }
        return -1;
    }

}
