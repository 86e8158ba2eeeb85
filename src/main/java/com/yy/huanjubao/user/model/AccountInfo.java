/*
 * Plain holder of profile strings. getDisplayName falls back to nickName whenever
 * HJBStringUtils.isBlank rejects name, and that fallback may itself be null.
 */
package com.yy.huanjubao.user.model;

import com.yy.huanjubao.util.HJBStringUtils;

public class AccountInfo
{
    public String name;
    public String nickName;
    public String phoneNum;
    public String headUrl;
    public String idCard;
    public String balance;
    public String duobaoWdStatus;

    /*
     * 真实姓名优先，返回昵称
     */
    public String getDisplayName()
    {
        return !HJBStringUtils.isBlank(name) ? name : nickName;
    }
}
