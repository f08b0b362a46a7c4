/*
 * Holds one remembered login: a login name and its password as text.
 */
package com.dalteto.zhdc_mobile.entity;

public class LoginHistoryModel {

    /**
     * 登录名
     */
    public  String loginName;

    /**
     * 密码
     */
    public  String loginPassword;

}
