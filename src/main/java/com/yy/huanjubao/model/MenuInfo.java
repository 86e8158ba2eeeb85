/*
 * Data for one menu entry: the icon as a URL or drawable resource, the jump target as a URL or
 * activity class, the name, display flags and a function id.
 */
package com.yy.huanjubao.model;

import com.yy.huanjubao.app.R;

/**
 * MenuInfo
 * 功能菜单数据结构
 */
public class MenuInfo {

    public String iconUrl; //图标地址

    /**
     * Defaults to the ycoin drawable unless another resource is assigned.
     */
    public int iconResource = R.drawable.ycoin;//图标资源Id

    public String jumpUrl;//跳转url

    public Class activityClass;//跳转activity

    public String name; // 名称

    public boolean isMoreItem; //是否显示更多

    public boolean isNoneItem; //是否显示none

    public boolean isWebView = false; //是否webView

    public String funcId; //功能id
    
    public boolean isNew; // 是否显示NEW

    /**
     * Builds a placeholder entry with only this flag set, while all other fields keep their
     * defaults.
     */
    public static MenuInfo getMoreItem() {

        MenuInfo info = new MenuInfo();
        info.isMoreItem = true;
        return info;
    }

    public static MenuInfo getNoneItem() {

        MenuInfo info = new MenuInfo();
        info.isNoneItem = true;
        return info;
    }
}
