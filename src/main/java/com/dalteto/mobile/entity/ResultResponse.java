/*
 * The JSON envelope of the app API's replies, read with Gson: StatusCode (200 on success),
 * StatusDesc (the error text otherwise) and Data, a string that holds the payload (JSON text
 * when the payload is an object or array).
 */
package com.dalteto.mobile.entity;

/**
 * 接口返回的数据
 */
public class ResultResponse {
    private int StatusCode;
    private String StatusDesc;
    private String Data;

    public int getStatusCode() {
        return StatusCode;
    }

    public String getStatusDesc() {
        return StatusDesc;
    }

    public String getData() {
        return Data;
    }
}
