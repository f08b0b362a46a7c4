/*
 * Builds the Retrofit services for the app server: base address BaseApplication.getAddress(),
 * OkHttp with 30 s timeouts, every request carrying "Authorization: Bearer <token>" with the
 * token stored at that moment, Gson for JSON bodies and RxJava 1 Observables as results.
 * createLogApi serves the error-log endpoint from the same base address.
 */
package com.dalteto.mobile.http;

import com.dalteto.mobile.base.BaseApplication;
import com.dalteto.mobile.base.UserBaseInfo;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiServiceFactory {

    public static <T> T create(Class<T> service) {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                        .header("Authorization", "Bearer " + UserBaseInfo.getInstance().getToken())
                        .build()))
                .build();
        return new Retrofit.Builder()
                .baseUrl(BaseApplication.getAddress())
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build()
                .create(service);
    }

    public static <T> T createLogApi(Class<T> service) {
        return create(service);
    }
}
