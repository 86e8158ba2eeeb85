/*
 * Holds one ad's image URL, HTML text, extra button caption and click action. There are only
 * getters, with no setters or constructor arguments, so the values come solely from
 * deserialization and stay null for any key the JSON omits.
 */
package com.yy.huanjubao.common.advertisement;

import com.yy.huanjubao.common.base.ActionBean;

/**
 * One ad block from queryPageAd / queryPageAdList, parsed by gson: the field names are the JSON
 * keys. An image URL wins over the HTML text; action (may be null) runs on a click.
 */
public class AdModel {
    // 广告图片地址
    private String imgUrl;
    // 广告文字(html)
    private String text;
    // 充值按钮上附加的文字
    private String buttonText;
    // 点击后跳转数据
    private ActionBean action;

    public String getImgUrl() {
        return imgUrl;
    }

    public String getText() {
        return text;
    }

    public String getButtonText() {
        return buttonText;
    }

    public ActionBean getAction() {
        return action;
    }
}
