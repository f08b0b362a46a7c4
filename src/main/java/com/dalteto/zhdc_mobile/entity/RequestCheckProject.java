/*
 * Request body naming a user, system code and project, with the app versions to check.
 */
package com.dalteto.zhdc_mobile.entity;

import java.util.List;

public class RequestCheckProject {

    /**
     * 用户的ID号
     */
    public String userId;

    /**
     * 系统标识号
     */
    public String SystemCode;

    /**
     * 项目的唯一编号
     */
    public String Projectid;

    public List<VersionInfoModel> data;
}
