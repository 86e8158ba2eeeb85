/*
 * Holds the data for a phone-number change. onCreate copies the account id and the current mobile
 * from the logged-in user into fields, then adds ChangePhoneStepOneFragment to the a_changephone
 * container on a fresh start. The other fields (verify strings, SMS codes, password and new
 * mobile) are plain values reached through public getters and setters; nothing here validates or
 * clears them.
 */
package com.yy.huanjubao.user.ui;

import android.os.Bundle;

import com.yy.huanjubao.app.R;
import com.yy.huanjubao.common.BaseFragmentActivity;

public class ChangePhoneActivity extends BaseFragmentActivity {
	
	private static String LOG_TAG = ChangePhoneActivity.class.getSimpleName();
	/**
	 * Verify string and SMS code for the current number; like the fields below, each is null until
	 * its setter is called.
	 */
	private String oldMobileVfyStr, oldSmsCode; //原手机号码
	private String newMobileVfyStr, newSmsCode; //新手机号码
	private String pwdVfyStr, pwd; //原支付密码
	/**
	 * accountId and mobile are filled in onCreate from the logged-in user; newMobile is set only
	 * through setNewMobile.
	 */
	private String newMobile, accountId, mobile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.a_changephone);
		
		//用户账号 ID
		setAccountId(mHuanJuBaoApp.getLoginUser().getAccountId());
		//原手机号码
		setMobile(mHuanJuBaoApp.getLoginUser().getMobile());
		
		// Step one is added only on a fresh start; when the activity is recreated the restored
		// fragment is kept.
		if (savedInstanceState == null) {
			ChangePhoneStepOneFragment changePhoneStepOneFragment = new ChangePhoneStepOneFragment();
			getSupportFragmentManager().beginTransaction().add(R.id.a_changephone, changePhoneStepOneFragment).commit();
		}
	}

	public String getOldMobileVfyStr() {
		return oldMobileVfyStr;
	}

	public void setOldMobileVfyStr(String oldMobileVfyStr) {
		this.oldMobileVfyStr = oldMobileVfyStr;
	}

	public String getOldSmsCode() {
		return oldSmsCode;
	}

	public void setOldSmsCode(String oldSmsCode) {
		this.oldSmsCode = oldSmsCode;
	}

	public String getNewMobileVfyStr() {
		return newMobileVfyStr;
	}

	public void setNewMobileVfyStr(String newMobileVfyStr) {
		this.newMobileVfyStr = newMobileVfyStr;
	}

	public String getNewSmsCode() {
		return newSmsCode;
	}

	public void setNewSmsCode(String newSmsCode) {
		this.newSmsCode = newSmsCode;
	}

	public String getPwdVfyStr() {
		return pwdVfyStr;
	}

	public void setPwdVfyStr(String pwdVfyStr) {
		this.pwdVfyStr = pwdVfyStr;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public String getNewMobile() {
		return newMobile;
	}

	public void setNewMobile(String newMobile) {
		this.newMobile = newMobile;
	}

	public String getAccountId() {
		return accountId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	} 	
}
