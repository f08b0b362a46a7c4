/*
 * One to-do item for a receiving user: ids, title, business data, tenant, times and a completed
 * flag. isModify marks items changed offline, online or elsewhere.
 */
package com.dalteto.mobile.entity;

import java.io.Serializable;

public class TodoByReceiveUser implements Serializable{

	/**
	 * This is a String field, not an override of toString(), so printing the object ignores it.
	 */
	public String toString;
	
	/**
	 * 搁置对象Id
	 */
	public String Id;
	
	/**
	 * 任务标题
	 */
	public String Title;
	
	/**
	 * 业务类型
	 */
	public String BusinessType;
	
	/**
	 * 业务ID
	 */
	public String DataKey;
	
	/**
	 * 接收用户ID
	 */
	public String ReceiveUserId;
	
	/**
	 * 租户ID
	 */
	public String TenantId;
	
	/**
	 * 消息提醒
	 */
	public String Notification;
	
	/**
	 * 发送时间
	 */
	public String SendTime;
	
	/**
	 * 接收用户名称
	 */
	public String ReceiveUserName;
	
	/**
	 * 业务状态
	 */
	public String BusinessStatus;
	
	/**
	 * 任务完成状态 0：待办，1：已办
	 */
	public boolean IsCompleted;
	
	/**
	 * 任务完成时间
	 */
	public String CompleteTime;
	
	/**
	 * 增加这个字段是代表这个列表的待办事宜是否经过了离线或在线更改、或者经过其他手机端、PC端更改过
	 */
	public int isModify;
	
	public String downloadDataVersion;
	
	public String offlineDataUrl;

}
