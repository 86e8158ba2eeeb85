/*
 * Holds the home page menu list; with no setter or initializer, getMenu returns null when the
 * parsed data lacked it.
 */
package com.yy.huanjubao.entrance.model;

import java.util.List;

/**
 * @className HomeConfigBean
 * @function 首页配置(queryHomePageFunctionList 的返回, gson 解析, 也缓存在 home_config 里)
 */
public class HomeConfigBean {
    // 首页功能菜单
    private List<MenuBean> menu;

    public List<MenuBean> getMenu() {
        return menu;
    }
}
