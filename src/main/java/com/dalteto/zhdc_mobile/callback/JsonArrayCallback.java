package com.dalteto.zhdc_mobile.callback;

import org.json.JSONArray;

public interface JsonArrayCallback {

    void onSuccess(JSONArray jsonArray);

    void onError(String error);
}
