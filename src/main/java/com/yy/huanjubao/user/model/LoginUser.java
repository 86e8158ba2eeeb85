/*
 * Logged-in user record kept as a ResponseResult subclass and Serializable. setJsonData stores the
 * payload through the parent, then pulls accountId out of it with the inherited getValueBy.
 * setMobile turns the literal text "null" into a real null and posts an EventUserPhoneChanged on
 * the default EventBus, so subscribers learn of each phone assignment.
 */
package com.yy.huanjubao.user.model;

import com.yy.huanjubao.common.ResponseResult;
import com.yy.huanjubao.event.user.EventUserPhoneChanged;

import java.io.Serializable;

import org.greenrobot.eventbus.EventBus;

/**
 * 登录用户
 * 
 */
public class LoginUser extends ResponseResult implements Serializable {

	/**
	 * A fixed serialVersionUID keeps previously serialized instances readable after compatible
	 * changes to the class.
	 */
	private static final long serialVersionUID = 2573263935908384897L;
	private String yyNo;
	private String yyUid;
	private String yyPassport;
	private String accountId;
	private String realName;
	private String ms1;

	private String mobile;
	private String yynick;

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

	public String getMs1() {
		return ms1;
	}

	public void setMs1(String ms1) {
		this.ms1 = ms1;
	}

	@Override
	public String toString() {
		// Prints only the five identity fields. ms1, mobile and yynick are left out.
		return "LoginUser [yyNo=" + yyNo + ", yyUid=" + yyUid + ", yyPassport=" + yyPassport + ", accountId=" + accountId
				+ ", realName=" + realName + "]";
	}

	@Override
	public void setJsonData(String jsonData) {
		// The parent stores the payload first so getValueBy reads the new JSON. Any accountId set
		// earlier through setAccountId is then overwritten.
		super.setJsonData(jsonData);
		accountId = getValueBy("accountId");
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		// Both the field and the posted event get the normalized value, so "null" from JSON text
		// arrives as null.
		if (mobile != null && mobile.equals("null")) {
			mobile = null;
		}
		this.mobile = mobile;
		// Posted on every call, including an unchanged or null number.
		EventBus.getDefault().post(new EventUserPhoneChanged(mobile));
	}

	public String getYynick() {
		return yynick;
	}

	public void setYynick(String yynick) {
		this.yynick = yynick;
	}

}
