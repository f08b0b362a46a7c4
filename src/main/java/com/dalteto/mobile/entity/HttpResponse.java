/*
 * Holds a JSON server reply as status code, description and data, plus a lowercase set of the same
 * three fields for replies with lowercase keys. The accessors and isSuccess touch only the
 * capitalized ones.
 */
package com.dalteto.mobile.entity;

/**
 * <p>Description:
 * 响应Json的JavaBean
 */
public class HttpResponse {

	/** 请求内部服务端成功的StatusCode */
	public static final int SUCCESS_CODE = 200;

	/** 请求内部服务端响应的StatusCode */
	public int StatusCode;

	/** 请求内部服务端响应的StatusDesc描述信息 */
	public String StatusDesc;

	/** 请求内部服务端响应的返回值 */
	public String Data;

	/** 兼容外网的StatusCode */
	public int statusCode;

	/** 兼容外网的StatusDesc */
	public String statusDesc;

	/** 兼容外网的Data */
	public String data;

	public int getStatusCode() {
		return StatusCode;
	}

	public void setStatusCode(int statusCode) {
		StatusCode = statusCode;
	}

	public String getStatusDesc() {
		return StatusDesc;
	}

	public void setStatusDesc(String statusDesc) {
		StatusDesc = statusDesc;
	}

	public String getData() {
		return Data;
	}

	public void setData(String data) {
		Data = data;
	}

	public HttpResponse() {

	}

	public HttpResponse(int statusCode, String statusDesc, String data) {
		StatusCode = statusCode;
		StatusDesc = statusDesc;
		Data = data;
	}

	/**
	 * True only for exactly 200. A default-built object has StatusCode 0 and so reports failure.
	 */
	public boolean isSuccess() {
		return SUCCESS_CODE == StatusCode;
	}
}
