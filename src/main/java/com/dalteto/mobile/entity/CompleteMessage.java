/*
 * Holds one push message record with every field kept as a string, numeric codes and date-times
 * included, and can turn a record into a NewsMessage through completeMessageToNewsTable.
 * NewsMessage has the same fields and a mirror method, so a record can move between the two types
 * in either direction.
 */
package com.dalteto.mobile.entity;

public class CompleteMessage {

	public String MessageID;
	/* String(200长度) 消息名（显示在手机Push Message上的显示名称）,当MessageType为11时,该Title信息由Android/IOS App 
	 * 确定采用网络消息携带或是下载DataUrl时解析； */
	public String Title;
	/* String 消息描述；一般用于显示在节点列表里; 当MESSAGETYPE为9时，里面为链接标题，请开发设置为链接形式，点击跳转至网页；*/
	public String Desc;
	/* String(400长度) 消息摘要，次要信息，扩展使用；短的文本信息; 当MessageType为12时,该Subscript 为OneSignal 发送通道的短消息主题;*/
	public String Subscript;
	/* String(200长度) 消息链接，一般用于跳转到APP内或是APP子系统内对应的业务；若是完整的网络链接，如: http://server.example/app/test.html ，打开窗体显示为指定的内部窗体*/
	public String Url;
	/* String(200长度) URL附带数据,从这个URL下载数据，得到数据解析显示；下载的数据也许是二进制文本、HTML或别的解析格式；收到Push消息后再网络访问*/
	public String DataUrl;
	/* String(200长度) URL附带文件,从这个URL下载文件，作为关联文件显示在PUSH 消息中 如: http://server.example/app/test.pdf，打开窗体里有下载链接*/
	public String FileUrl;

	/* Int(4) 消息状态（用于指定消息的状态）1: 已读 2:未读 ；*/
	public String Status;
	/* String(100长度) 应用程序唯一标示（区分不同的应用程序）*/
	public String AppID;
	/* String(200长度) 用于关联第三方系统的主键*/
	public String ThirdPartyKey;

	/* Int(4) 消息类型
	1: 统一通知 2:待排审批 3:迟到补货  4:加班申请 5:外出申请 6:内部招聘 7:薪资报表（分为类别和数字） 8:绩效考核 9: 链接(针对网址) 10:电话语音（提醒打电话，和149一样的功能）
	*/
	public String MessageType;

	/* Int(4) 消息表类型
	0:CompleteMessage 未执行(默认) 1:ExcuteCompleteMessage 已执行 2:DeleteCompleteMessage 已删除 */
	public String MessageTableType;

	/* boolean 是否修改Push Message内容*/
	public String IsModify;
	/* Datetime 消息推送时间*/
	public String Senddatetime;
	/* Datetime 本地修改时间*/
	public String Modifydatetime;
	
	/**
	 * Builds a new NewsMessage by copying thirteen fields from the argument, not from this object,
	 * so the call gives the same result on any instance. MessageTableType and IsModify are not
	 * copied and stay null on the result, and a null argument throws NullPointerException on the
	 * first field read.
	 */
	public NewsMessage completeMessageToNewsTable(CompleteMessage completeMessage) {
		NewsMessage newsMessage = new NewsMessage();
		newsMessage.MessageID = completeMessage.MessageID;
		newsMessage.Title = completeMessage.Title;
		newsMessage.Desc = completeMessage.Desc;
		newsMessage.Subscript = completeMessage.Subscript;
		newsMessage.Url = completeMessage.Url;
		newsMessage.DataUrl = completeMessage.DataUrl;
		newsMessage.FileUrl = completeMessage.FileUrl;
		newsMessage.AppID = completeMessage.AppID;
		newsMessage.Senddatetime = completeMessage.Senddatetime;
		newsMessage.Status = completeMessage.Status;
		newsMessage.MessageType = completeMessage.MessageType;
		newsMessage.ThirdPartyKey = completeMessage.ThirdPartyKey;
		newsMessage.Modifydatetime = completeMessage.Modifydatetime;
		return newsMessage;
	}
}
