/*
 * Maps the activity lifecycle codes 0 to 4 to constants with Chinese labels, and finds a constant
 * by its code.
 */
package com.yy.huanjubao.eyjb.model;

/**
 * 活动状态枚举
 */
public enum ActivityStatusEnum {
    INIT_STATUS(0, "未启动"),
    RUNNING_STATUS(1, "已经启动"),
    WAITING_SATUS(2, "待抽奖"),
    DONE_STATUS(3, "已开奖"),
    CLOSE_STATUS(4, "强制关闭");

    private int value;
    private String desc;

    private ActivityStatusEnum(int value, String desc) {
        this.value = value;
        this.desc = desc;
    }

    /**
     * Scans the constants in order and returns null for any code that matches none of them, e.g. 5
     * or -1, so callers must check the result.
     */
    public static ActivityStatusEnum getByValue(int value) {
        for (ActivityStatusEnum each : values()) {
            if (each.value == value) {
                return each;
            }
        }
        return null;
    }

    public int getValue() {
        return value;
    }

    /**
     * The setters change the shared enum constant itself, and getByValue compares against the
     * current value, so a changed value also changes lookups.
     */
    public void setValue(int value) {
        this.value = value;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

}
