/*
 * Holds one notice: content, lock flag, title and start and end dates, all kept as unparsed
 * strings.
 */
package com.dalteto.zhdc_mobile.entity;

public class NoticeInfoModel {

    /**
     * 内容
     */
    public String Content;

    /**
     * 是否上锁
     */
    public String Lock;

    /**
     * 名称
     */
    public String Title;

    /**
     * EffectiveStartDate
     */
    public String EffectiveStartDate;

    /**
     * EffectiveEndDate
     */
    public String EffectiveEndDate;

}
