/*
 * Serializable holder for the account page's user fields, passed whole through an Intent extra.
 * UserInfoActivity reads it, shows it, and writes a newly bound mobile back into its own copy.
 * Accessors do no checks: any string may be null, and authenticatedRealName starts as false.
 */
package com.yy.huanjubao.user.model;

import java.io.Serializable;

/**
 * What the account page knows of the user, handed to the profile screen as the "UserInfoBean"
 * extra.
 */
public class UserInfoBean implements Serializable {
	/**
	 * A fixed id, so a bean serialized into an Intent reads back as long as the class stays
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String accountName;
	private String nickName;
	private String realName;
	private String idCard;
	/**
	 * UserInfoActivity treats a blank value as not bound: it shows "未绑定手机" and lets the row open
	 * the bind screen.
	 */
	private String bindMobile;
	// 头像地址
	private String iconUrl;
	// 是否已实名认证
	private boolean authenticatedRealName;

	public String getAccountName() {
		return accountName;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public String getIdCard() {
		return idCard;
	}

	public void setIdCard(String idCard) {
		this.idCard = idCard;
	}

	public String getBindMobile() {
		return bindMobile;
	}

	public void setBindMobile(String bindMobile) {
		this.bindMobile = bindMobile;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public boolean isAuthenticatedRealName() {
		return authenticatedRealName;
	}

	public void setAuthenticatedRealName(boolean authenticatedRealName) {
		this.authenticatedRealName = authenticatedRealName;
	}
}
