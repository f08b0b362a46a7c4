/*
 * Carries a server reply's status code, description and data text. The constructor, getters,
 * setters and isSuccess all work on the capitalized StatusCode, StatusDesc and Data fields.
 */
package com.dalteto.zhdc_mobile.entity;

public class HttpResponse {
	
	public static final int SUCCESS_CODE = 200;
	public int statusCode;
	public String statusDesc;
	public String data;

    public int StatusCode;

    public String StatusDesc;

    public String Data;

    public HttpResponse() {
    }


	public HttpResponse(int StatusCode, String StatusDesc, String Data) {
		this.StatusCode = StatusCode;
		this.StatusDesc = StatusDesc;
		this.Data = Data;
	}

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

	/**
	 * True only when StatusCode equals 200; for example 200 gives true, while 201 or the default 0
	 * gives false.
	 */
	public boolean isSuccess() {
        return SUCCESS_CODE == StatusCode;
    }
}
