package com.dalteto.zhdc_mobile.callback;

public interface BaseView {

    void onShowError(String err);

    void onShowloading(String loadText);

    String getStringRes(int Resid);

}
