/*
 * Identifies an offline package group by int id, plus a sort order and a name.
 */
package com.dalteto.zhdc_mobile.entity;

public class OfflinePackageGroupInfo {

    /**
     * 离线包分组的排序 不会做持久化存储
     */
    public int GroupOrder;
    /**
     * 离线包分组的名称 不会做持久化存储
     */
    public String GroupName;

    /**
     * 离线包分组的ID号
     */
    public int GroupId;


}
