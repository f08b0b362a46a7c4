/*
 * Stand-in for OkGo's GetRequest (com.lzy.okgo.request), which no registry serves: a GET of one URL
 * with its headers. It is Serializable because a download record (Progress.request) keeps it, so a
 * task restored from the records runs again with the same headers.
 */
package com.lzy.okgo.request;

import com.lzy.okgo.OkGo;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

public class GetRequest<T> implements Serializable {

    private final String url;
    private final LinkedHashMap<String, String> headers = new LinkedHashMap<>();

    public GetRequest(String url) {
        this.url = url;
    }

    public GetRequest<T> headers(String key, String value) {
        headers.put(key, value);
        return this;
    }

    public String getUrl() {
        return url;
    }

    /**
     * A call through OkGo's client for the bytes from offset on (header Range: bytes=offset-).
     */
    public Call newCall(long offset) {
        Request.Builder builder = new Request.Builder().url(url).header("Range", "bytes=" + offset + "-");
        for (Map.Entry<String, String> header : headers.entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        return OkGo.getInstance().getOkHttpClient().newCall(builder.build());
    }
}
