/*
 * Serializable holder for one parsed push message, filled by MessageParse and attached to
 * notification intents. type selects how it is handled: MESSAGE_TYPE_NOTIFY messages use the
 * notification field and MESSAGE_TYPE_CUSTOM messages use customMsg.
 */
package com.yy.hdpush.api;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class Message implements Serializable {
    public static final int MESSAGE_TYPE_NOTIFY = 1;// 通知消息
    public static final int MESSAGE_TYPE_CUSTOM = 2; // 自定义消息
    private static final long serialVersionUID = 6368869188092332734L;
    private String pushid;
    private String desc;
    /**
     * Starts as an empty map, so getExtra returns non-null unless setExtra was given null.
     */
    private Map<String, String> extra = new HashMap<String, String>();
    /**
     * Stays 0 if never set; MessageParse stores -1 when the JSON has no type, and the receiver
     * ignores both values.
     */
    private int type;

    private String customMsg;
    private Notification notification;
    /**
     * False when parsing threw; the fields read before the error keep their values.
     */
    private boolean isSucceed;
    /**
     * The raw text, set before parsing, so it is kept even when parsing fails.
     */
    private String msgText;
    /**
     * In seconds: the receiver multiplies it by 1000 before formatting.
     */
    private long pushTime;
    private long msgId;

    public String getPushid() {
        return pushid;
    }

    public void setPushid(String pushid) {
        this.pushid = pushid;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public Map<String, String> getExtra() {
        return extra;
    }

    public void setExtra(Map<String, String> extra) {
        this.extra = extra;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getCustomMsg() {
        return customMsg;
    }

    public void setCustomMsg(String customMsg) {
        this.customMsg = customMsg;
    }

    public Notification getNotification() {
        return notification;
    }

    public void setNotification(Notification notification) {
        this.notification = notification;
    }

    public String getMsgText() {
        return msgText;
    }

    public void setMsgText(String msgText) {
        this.msgText = msgText;
    }

    public boolean isSucceed() {
        return isSucceed;
    }

    public void setSucceed(boolean isSucceed) {
        this.isSucceed = isSucceed;
    }

    public long getPushTime() {
        return pushTime;
    }

    public void setPushTime(long pushTime) {
        this.pushTime = pushTime;
    }

    public long getMsgId() {
        return msgId;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

}
