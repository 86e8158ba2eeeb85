package com.yy.huanjubao.model;

import android.app.Activity;

/**
 * AdInfo
 * 首页广告
 */
public class AdInfo {

    /**
     * Holds an Activity reference, so an instance kept longer than that screen keeps it alive.
     */
    public Activity activity;// 活动界面
    public String picPath;//图片url
    public String url;//h5  url
}
