/*
 * Serializable bean for the logged-in user, holding the YY number, uid, passport, account id and
 * real name. All five are strings that stay null until they are set.
 */
package com.yy.huanjubao.model;

import java.io.Serializable;

/**
 * Implementing Serializable lets instances go through default Java serialization, which covers all
 * five fields.
 */
public class LoginUser implements Serializable {



    private String yyNo;

    private String yyUid;

    private String yyPassport;

    private String accountId;
    
    private String realName;



    public String getYyNo() {
        return yyNo;
    }

    public void setYyNo(String yyNo) {
        this.yyNo = yyNo;
    }

    public String getYyUid() {
        return yyUid;
    }

    public void setYyUid(String yyUid) {
        this.yyUid = yyUid;
    }

    public String getYyPassport() {
        return yyPassport;
    }

    public void setYyPassport(String yyPassport) {
        this.yyPassport = yyPassport;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    
    
    public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	/**
	 * Prints every field, yyPassport included, so anything that logs this string also records the
	 * passport value.
	 */
	@Override
    public String toString() {
        return "LoginUser [yyNo=" + yyNo + ", yyUid=" + yyUid + ", yyPassport=" + yyPassport + ", accountId=" + accountId + ", realName=" + realName + "]";
    }

    

}
