/*
 * Mutable holder filled one setter at a time. Every value, uid and yyno included, is kept as the
 * text given, with no parsing or checks.
 */
package com.yy.huanjubao.rank.model;

/**
 * One YY friend of the friend rank (getFriend): filled from the maps of each group.
 */
public class YYFriend {
    // 头像地址(hdlogo)
    private String logo;
    private String nick;
    private String passport;
    private String uid;
    private String logoIndex;
    private String yyno;

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public void setPassport(String passport) {
        this.passport = passport;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setLogoIndex(String logoIndex) {
        this.logoIndex = logoIndex;
    }

    /**
     * Kept as text, so any numeric use needs the caller to parse it.
     */
    public String getYyno() {
        return yyno;
    }

    public void setYyno(String yyno) {
        this.yyno = yyno;
    }
}
