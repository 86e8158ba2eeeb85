/*
 * Pairs each mode name with a two-digit id string; most names match the action strings ActionBean
 * switches on, while shengdaRecharge and rechargeCard have no case there.
 */
package com.yy.huanjubao.common.base;

public enum EModeDefine {
    YbRecharge("ybRecharge","01"),
    QbRecharge("qbRecharge","02"),
    PhoneRecharge("phoneRecharge", "03"),
    ShengdaRecharge("shengdaRecharge", "04"),
    XWHF("xwhf", "05"),
    Point("point", "06"),
    Beifu("beifu", "07"),
    Yongjin("yongjin", "08"),
    Saoma("saoma", "09"),
    Eyjb("eyjb", "10"),
    CardCollection("cardColletion", "11"),
    YYVIP("yyvip", "12"),
    RechargeCard("rechargeCard", "13"),
    YYBand("yyband", "15"),
    H5("h5", "15");

    private String modeName;
    private String modeId;

    EModeDefine(String modeName, String modeId) {
        this.modeName = modeName;
        this.modeId = modeId;
    }

    public String getModeName() {
        return modeName;
    }

    /**
     * Ids are strings, so leading zeros such as in 01 are kept.
     */
    public String getModeId() {
        return modeId;
    }
}
