package com.dalteto.zhdc_mobile.callback;

public interface LoadingView {
    void showLoading();
    void closeLoading();
}
