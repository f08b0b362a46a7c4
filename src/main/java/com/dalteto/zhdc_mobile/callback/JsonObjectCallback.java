package com.dalteto.zhdc_mobile.callback;

import org.json.JSONObject;

public interface JsonObjectCallback {

    void onResult(boolean isSuccess, JSONObject jsonObject);

}
