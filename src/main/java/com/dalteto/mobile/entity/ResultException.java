/*
 * Unchecked exception for failed requests that carries an error code alongside its message.
 */
package com.dalteto.mobile.entity;

import android.text.TextUtils;

/**
 * <p>Description:
 * 因网络请求引发的异常
 */
public class ResultException extends RuntimeException {

	private int errCode = 0;

	public ResultException(int errCode, String message) {
		// A null or empty message becomes a default network-check prompt.
		super(TextUtils.isEmpty(message) ? "请求失败,请检查网络状态" : message);
		this.errCode = errCode;
	}

	public int getErrCode() {
		return errCode;
	}
}
