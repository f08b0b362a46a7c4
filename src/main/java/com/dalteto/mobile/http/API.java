/*
 * The app server's endpoints as a Retrofit service (built by ApiServiceFactory). Each path is the
 * API name in Constant.Api_Name; every call returns the raw response body, which the callers parse
 * as the {StatusCode, StatusDesc, Data} envelope. Requests that carry an object send it as a JSON
 * body; the others send their values as query parameters.
 */
package com.dalteto.mobile.http;

import com.dalteto.mobile.base.Constant;
import com.dalteto.mobile.entity.LogRequestParams;
import com.dalteto.mobile.entity.RequestCheckProject;
import com.dalteto.mobile.entity.RequestLoginModel;
import com.dalteto.mobile.entity.SSOLinkParam;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

public interface API {

    @POST(Constant.Api_Name.SSO_LINK)
    Observable<ResponseBody> createSSOLink(@Body SSOLinkParam param);

    @POST(Constant.Api_Name.LOGOUT)
    Observable<ResponseBody> logout();

    @POST(Constant.Api_Name.LOGIN_AUTH)
    Observable<ResponseBody> login(@Body RequestLoginModel model);

    @POST(Constant.Api_Name.REFRESH_TOKEN)
    Observable<ResponseBody> refreshToken(@Query("refreshToken") String refreshToken);

    @GET(Constant.Api_Name.GET_MENU_LIST)
    Observable<ResponseBody> getMenuList(@Query("EnterpriseCode") String enterpriseCode, @Query("SystemCode") String systemCode);

    @GET(Constant.Api_Name.GET_USER_INFO)
    Observable<ResponseBody> getUserInfo(@Query("EnterpriseCode") String enterpriseCode, @Query("SystemCode") String systemCode);

    @GET(Constant.Api_Name.NOTICE_BOARD)
    Observable<ResponseBody> getNoticeBoard(@Query("EnterpriseCode") String enterpriseCode, @Query("SystemCode") String systemCode);

    @GET(Constant.Api_Name.GET_COMPANY_PROJECT)
    Observable<ResponseBody> getCompanyProject(@Query("EnterpriseCode") String enterpriseCode, @Query("SystemCode") String systemCode, @Query("Flag") String flag);

    @GET(Constant.Api_Name.GET_VERSION)
    Observable<ResponseBody> getVersion(@Query("SystemCode") String systemCode);

    @GET(Constant.Api_Name.GET_REGISTER)
    Observable<ResponseBody> getRegister();

    /**
     * To-do items of one app (appId = the home app's id).
     */
    @GET(Constant.Api_Name.GET_TODO_LIST)
    Observable<ResponseBody> getTodoList(@Query("AppId") String appId, @Query("PageIndex") int pageIndex, @Query("PageSize") int pageSize,
                                         @Query("Status") int status, @Query("KeyWord") String keyWord);

    /**
     * To-do items addressed to the signed-in user.
     */
    @GET(Constant.Api_Name.GET_TODO_BYRECEIVEUSER)
    Observable<ResponseBody> getTodoList(@Query("PageIndex") int pageIndex, @Query("PageSize") int pageSize,
                                         @Query("IsCompleted") boolean isCompleted, @Query("Type") String type);

    @POST(Constant.Api_Name.CHECK_PROJECT_DATA)
    Observable<ResponseBody> checkProjectData(@Body RequestCheckProject request);

    @GET(Constant.Api_Name.CHECK_PACKAGE_UPDATE)
    Observable<ResponseBody> getPackageVersion(@Query("AppId") String appId);

    /**
     * Update server (its own base address): whether a newer app version exists.
     */
    @GET(Constant.Api_Name.CHECK_UPDATE)
    Observable<ResponseBody> checkUpdate(@Query("version") String version, @Query("packageName") String packageName, @Query("type") String type);

    /**
     * Remote error report (ApiServiceFactory.createLogApi).
     */
    @POST("reportLog")
    Observable<ResponseBody> reportLog(@Body List<LogRequestParams> logRequestParams);
}
