/*
 * Holds one app icon record: menu id, logo URL, name and icon ETag, all as public strings.
 */
package com.dalteto.zhdc_mobile.entity;

public class AppIconInfo {

    /**
     * APPId
     */
    public String menuId ;

    /**
     * logo
     */
    public String Url ;

    /**
     * 名称
     */
    public String Name ;

    /**
     * iconETag
     */
    public String iconETag ;

}
