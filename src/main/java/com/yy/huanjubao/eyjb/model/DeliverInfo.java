/*
 * Plain read-only holder: with no setters or constructor arguments, both fields stay null until
 * something fills them reflectively.
 */
package com.yy.huanjubao.eyjb.model;

/**
 * The game account and region a user bound for a product (queryDeliverInfo).
 */
public class DeliverInfo {
    // 游戏账号
    private String account;
    // 游戏大区
    private GameRegion region;

    public String getAccount() {
        return account;
    }

    public GameRegion getRegion() {
        return region;
    }
}
