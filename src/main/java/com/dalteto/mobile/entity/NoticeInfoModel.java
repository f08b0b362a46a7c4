/*
 * A notice with a title, content, a lock flag and a validity window, all kept as strings.
 */
package com.dalteto.mobile.entity;

public class NoticeInfoModel {

	public String Title;

	public String Content;

	/* boolean 是否禁用(值为true时，将不会和第三方推送SDK再次交互，关闭SDK推送)*/
	public String Lock;

	/* DateTime 生效时间*/
	public String EffectiveStartDate;

	/* DateTime 失效时间*/
	public String EffectiveEndDate;
}
