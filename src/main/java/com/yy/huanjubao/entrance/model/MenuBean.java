/*
 * Describes one configurable function module: the action run when it is tapped, its image URL, its
 * label, and a corner badge with an image, an expiry and a click limit. It is a plain bean of
 * getter/setter pairs with no logic.
 */
package com.yy.huanjubao.entrance.model;

import com.yy.huanjubao.common.base.ActionBean;

/**
 * @className MenuBean
 * @function 功能模块的配置
 */
public class MenuBean {
    // 功能模块点击后跳转数据
    private ActionBean action;
    // 功能模块图片地址
    private String imgUrl;
    /**
     * Label text shown for the module. It is null until set.
     */
    private String text;
    // 角标地址
    private String cornerImg;
    // 角标过期时间
    private long cornerExpire;
    // 角标点击次数上限
    private int cornerMaxClickTimes;

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getCornerImg() {
        return cornerImg;
    }

    public void setCornerImg(String cornerImg) {
        this.cornerImg = cornerImg;
    }

    /**
     * Returns the raw long as it was set, and 0 when never set. No unit or comparison is applied
     * here.
     */
    public long getCornerExpire() {
        return cornerExpire;
    }

    public void setCornerExpire(long cornerExpire) {
        this.cornerExpire = cornerExpire;
    }

    /**
     * Returns 0 when never set. The limit is only stored here, not counted or enforced.
     */
    public int getCornerMaxClickTimes() {
        return cornerMaxClickTimes;
    }

    public void setCornerMaxClickTimes(int cornerMaxClickTimes) {
        this.cornerMaxClickTimes = cornerMaxClickTimes;
    }

    public ActionBean getAction() {
        return action;
    }

    public void setAction(ActionBean action) {
        this.action = action;
    }
}
