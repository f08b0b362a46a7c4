/*
 * Runtime exception carrying an int error code alongside its message.
 */
package com.dalteto.zhdc_mobile.entity;

import android.text.TextUtils;

public class ResultException extends RuntimeException {

    private int errCode = 0;

    public ResultException(int errCode, String msg) {
        // A null or empty msg is replaced with a default network-failure message.
        super(TextUtils.isEmpty(msg) ? "请求失败,请检查网络状态" : msg);
        this.errCode = errCode;
    }

    public int getErrCode() {
        return errCode;
    }


}
