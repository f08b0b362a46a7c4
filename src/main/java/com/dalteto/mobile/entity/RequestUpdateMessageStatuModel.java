/*
 * Request to change message status: the message ids as one comma-separated string, such as
 * "12,15", and the new status, both passed to the constructor.
 */
package com.dalteto.mobile.entity;

public class RequestUpdateMessageStatuModel {

	private String msgIds;//消息ID,多个使用逗号分隔

	private String status;//修改后的状态 2：已读

	public RequestUpdateMessageStatuModel(String msgids, String status) {
		this.msgIds = msgids;
		this.status = status;
	}

	public String getMsgIds() {
		return this.msgIds;
	}

	public void setMsgIds(String msgids) {
		this.msgIds = msgids;
	}

	public String getStatus() {
		return this.status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
