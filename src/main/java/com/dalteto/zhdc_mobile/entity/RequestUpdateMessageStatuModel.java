/*
 * Request body for marking messages read or unread: the message ids joined into one string and a
 * status string.
 */
package com.dalteto.zhdc_mobile.entity;

public class RequestUpdateMessageStatuModel {
    /**
     * 待办或者通知的消息id,多个用逗号分隔
     **/
    private String msgIds;
    /**
     * 消息的状态,全部已读时状态为1，未读时为0
     **/
    private String status;

    /**
     * Both values are stored as given; to mark ids 11, 12 and 13 read, pass "11,12,13" and "1".
     */
    public RequestUpdateMessageStatuModel(String msgIds, String status) {
        this.msgIds = msgIds;
        this.status = status;
    }

    public String getMsgIds() {
        return msgIds;
    }

    public void setMsgIds(String msgIds) {
        this.msgIds = msgIds;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
