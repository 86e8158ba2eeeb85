/*
 * Account record with public fields, filled by JsonManager.parseAccountInfo, plus a rule for which
 * name to show.
 */
package com.yy.huanjubao.model;

import com.yy.huanjubao.util.HJBStringUtils;

public class AccountInfo {

    /**
     * 余额
     */
    public String balance;
    /**
     * 实名
     */
    public String name;
    /**
     * 电话号码
     */
    public String phoneNum;
    /**
     * 昵称
     */
    public String nickName;
    /**
     * 多宝身份状态
     */
    public String duobaoWdStatus;
    /**
     * 身份证
     */
    public String idCard;
    /**
     * 头像url
     */
    public String headUrl;

    /**
     * Uses the real name when HJBStringUtils.isBlank reports it is not blank. Otherwise it falls
     * back to nickName, which may itself be null.
     */
    public String getDisplayName() {

        String temp = nickName;


        // 有实名则使用实名
        if (!HJBStringUtils.isBlank(name)) {
            temp = name;
        }


        return temp;
    }
}
