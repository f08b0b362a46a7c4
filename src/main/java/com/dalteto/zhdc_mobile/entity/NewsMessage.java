/*
 * Holds one pending message as public strings and converts it into a CompleteMessage for the
 * completed-message table. Its fields match CompleteMessage one for one, so the conversion is a
 * straight field copy.
 */
package com.dalteto.zhdc_mobile.entity;

public class NewsMessage {

    public String MessageID;
    public String Title;
    public String Desc;
    public String Subscript;
    public String Url;
    public String DataUrl;
    public String FileUrl;
    public String AppID;
    public String Senddatetime;
    public String Status;
    public String MessageType;
    public String ThirdPartyKey;
    public String Modifydatetime;
    public String MessageTableType; // 区别未处理的消息(NewsMessage)和已取消的消息(CancelMessage)
    public String IsModify;

    /**
     * Uses only the argument, never this instance, and a null msg throws NullPointerException.
     * Thirteen fields are copied, while MessageTableType and IsModify are left null on the new
     * object.
     */
    public CompleteMessage newMessageToCompleteMessageTable(NewsMessage msg) {

        CompleteMessage completeMessage = new CompleteMessage();
        completeMessage.MessageID = msg.MessageID;
        completeMessage.Title = msg.Title;
        completeMessage.Desc = msg.Desc;
        completeMessage.Subscript = msg.Subscript;
        completeMessage.Url = msg.Url;
        completeMessage.DataUrl = msg.DataUrl;
        completeMessage.FileUrl = msg.FileUrl;
        completeMessage.AppID = msg.AppID;
        completeMessage.Senddatetime = msg.Senddatetime;
        completeMessage.Status = msg.Status;
        completeMessage.MessageType = msg.MessageType;
        completeMessage.ThirdPartyKey = msg.ThirdPartyKey;
        completeMessage.Modifydatetime = msg.Modifydatetime;
        return completeMessage;
    }


}
