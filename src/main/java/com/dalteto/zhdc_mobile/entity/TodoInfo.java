/*
 * Serializable to-do record with app id, text, int status, times, and offline data version, URL
 * and change flag.
 */
package com.dalteto.zhdc_mobile.entity;

import java.io.Serializable;

public class TodoInfo implements Serializable {
    public String appID;
    public String title;
    public String description;
    public int Status;

    public String id;
    public String SendDatetime;
    public String ModifyDatetime;
    public String Thirdpartykey;
    /**
     * Being a field, this does not override Object.toString.
     */
    public String toString; // H5?appendParam? =value

    /**
     * 离线数据的版本信息
     */

    public String downloadDataVersion;
    /**
     * 服务端传递过来的离线业务的信息的Url（资源：http://xxx.zip）
     */
    public String offlineDataUrl;
    /**
     * 后台传给我的标记（ 0 / 1 ）区分离线包是否更新的
     */
    public int isModify;


}
