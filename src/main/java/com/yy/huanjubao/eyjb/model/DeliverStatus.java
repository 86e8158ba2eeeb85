/*
 * Maps the integer delivery codes to fixed states with text descriptions. Two static lookups scan
 * values() in declaration order and return null for any unmatched code. Codes jump from 4 to 21,
 * so values such as 5 have no constant and both lookups return null for them.
 */
package com.yy.huanjubao.eyjb.model;

public enum DeliverStatus {
    INIT_STATUS(0, "未发货"),
    BIND_ADDRESS(1, "用户已经关联地址"),
    DELIVERING(2, "发货"),
    NOTIFY_USER(3, "通知用户已发货"),
    USER_CONFIRM(4, "用户确认接受货物"),
    DELIVER_SUCC(21, "发货成功"),
    DELIVER_FAIL(22, "发货失败，人工干预");

    public int code;
    public String desc;

    DeliverStatus(int code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    /**
     * Scans values() and returns the first match's text. For example, 21 returns DELIVER_SUCC's
     * text and 7 returns null.
     */
    public static String getDescByCode(int code) {
        for(DeliverStatus status : DeliverStatus.values()) {
            if(status.getCode() == code) {
                return status.getDesc();
            }
        }

        return null;
    }

    public static DeliverStatus getObjectByCode(int code) {
        for(DeliverStatus status : DeliverStatus.values()) {
            if(status.getCode() == code) {
                return status;
            }
        }
        return null;
    }

    public int getCode() {
        return code;
    }

    /**
     * Enum constants are shared, so setting code or desc changes the value for every user of that
     * constant and changes what the two lookups match.
     */
    public void setCode(int code) {
        this.code = code;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
