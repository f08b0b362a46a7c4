/*
 * A to-do entry as the external server returns it, with an int Status and string times. isModify
 * flags local or remote changes.
 */
package com.dalteto.mobile.entity;

import java.io.Serializable;

/**
 * <p>Description: 向外网服务器请求获取“待办事宜”消息列表的JavaBean<P>
 * 该消息结构体是根据外网服务器端返回的消息体结构进行设置的
 */
public class TodoInfo implements Serializable{

	/** 流程任务节点的任务项 */
	public String id;

	/** 标题 */
	public String title;

	/** 描述 */
	public String description;

	public int Status;

	public String appID;

	public String Thirdpartykey;

	public String ModifyDatetime;

	public String SendDatetime;
	
	/**
	 * 增加这个字段是代表这个列表的待办事宜是否经过了离线或在线更改、或者经过其他手机端、PC端更改过
	 */
	public int isModify;

	public String downloadDataVersion;
	
	public String offlineDataUrl;
	
	/**
	 * This is a field, not a toString() override.
	 */
	public String toString;

}
