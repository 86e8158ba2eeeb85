package com.yy.huanjubao.model;

import java.util.List;

/**
 * 摇一摇商品信息
 */
public class EyjbProductInfo {
    //商品资源ID、规格ID
    private String productId;
    //商品标题
    private String productTitle;
    //商品规格
    private String price;
    //小图数组
    private List<String> smallImageUrl;
    //活动状态
    private int status;
    //奖励总份数
    private int quantity;
    //票数对应的份数
    private int joinQuantity;
    //活动ID
    private String ruleId;
}
