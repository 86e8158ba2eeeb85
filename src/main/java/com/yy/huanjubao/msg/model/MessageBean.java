/*
 * Read-only, with no setters. Acting on a click takes two null checks, first on userClickAction
 * and then on its action, because neither is created here.
 */
package com.yy.huanjubao.msg.model;

import com.yy.huanjubao.common.base.ActionBean;

/**
 * @className MessageBean
 * @function 一条通知消息(getNotifyMsg 的一项, gson 解析, 字段名即 JSON 的键)
 */
public class MessageBean {
    private String title;
    private String content;
    // 创建时间, 单位秒; 也是下一页的游标
    private long createTime;
    // 点击后的跳转, 可以为空
    private UserClickAction userClickAction;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    /**
     * Seconds: multiply by 1000 before using it as Java milliseconds.
     */
    public long getCreateTime() {
        return createTime;
    }

    public UserClickAction getUserClickAction() {
        return userClickAction;
    }

    /**
     * 点击消息时执行的动作, 同首页菜单的 ActionBean
     */
    public static class UserClickAction {
        private ActionBean action;

        public ActionBean getAction() {
            return action;
        }
    }
}
