/*
 * Read-only holder with no setters. Its fields stay null or 0 until filled reflectively, and
 * createTime must be multiplied by 1000 before it is used as Java milliseconds.
 */
package com.yy.huanjubao.eyjb.model;

import java.util.List;

/**
 * 一条晒单 (duobao/queryShow 的一项): the winner's avatar and nickname, the product, the text and
 * up to three picture URLs. createTime is in seconds and is also the paging cursor.
 */
public class EyjbShareItem {
    private String logo;
    private String nickname;
    private long createTime;
    private String productTitle;
    private String content;
    private List<String> files;

    public String getLogo() {
        return logo;
    }

    public String getNickname() {
        return nickname;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getProductTitle() {
        return productTitle;
    }

    public String getContent() {
        return content;
    }

    /**
     * Returned as held, with no null check and no copy, so it may be null, and changes to it
     * change this item.
     */
    public List<String> getFiles() {
        return files;
    }
}
