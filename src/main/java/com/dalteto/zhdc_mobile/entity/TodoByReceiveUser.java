/*
 * Serializable record of one to-do item for a receiving user, including its completion state and
 * offline data details.
 */
package com.dalteto.zhdc_mobile.entity;

import java.io.Serializable;

public class TodoByReceiveUser implements Serializable {
    public String Id;
    public String TenantId;
    public String ReceiveUserId;
    public String ReceiveUserName;
    public String Title;
    public String BusinessType;
    public String BusinessStatus;
    public String DataKey;
    public boolean IsCompleted;
    public String SendTime;
    public String CompleteTime;
    public String Notification;
    /**
     * A field, not a method, so it does not override Object.toString and must be read directly.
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
