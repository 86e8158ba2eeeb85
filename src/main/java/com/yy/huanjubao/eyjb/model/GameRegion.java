/*
 * Read-only pair with no setters: id stays 0 and name stays null until filled reflectively.
 */
package com.yy.huanjubao.eyjb.model;

/**
 * 游戏大区: id and name, as queryGameRegion lists them and addDeliverInfo sends them back.
 */
public class GameRegion {
    private long id;
    private String name;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
