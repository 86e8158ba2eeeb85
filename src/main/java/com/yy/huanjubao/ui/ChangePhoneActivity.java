/*
 * Hosts the change of a bound mobile number. It stores the account id, current mobile and login
 * user taken from the launching intent, then places ChangePhoneStepOneFragment in the container
 * view. The values gathered while changing the number live in fields on this activity behind
 * public accessors.
 */
package com.yy.huanjubao.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.yy.huanjubao.app.R;
import com.yy.huanjubao.model.LoginUser;
import com.yy.huanjubao.ui.fragment.ChangePhoneStepOneFragment;

/**
 * 修改绑定手机号主页
 * 
 */
public class ChangePhoneActivity extends BaseFragmentActivity {
	private static String LOG_TAG = "ChangePhoneActivity";

	// 登录信息
	private LoginUser loginUser;
	private String accountId;
	private String mobile;

	// 保存值
	private String oldMobileVfyStr;
	private String oldSmsCode;
	private String newMobileVfyStr;
	private String newSmsCode;
	private String pwdVfyStr;
	private String pwd;
	private String newMobile;

	// set & get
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

	public LoginUser getLoginUser() {
		return loginUser;
	}

	public void setLoginUser(LoginUser loginUser) {
		this.loginUser = loginUser;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.a_changephone);

		Intent intent = getIntent();
		// The launching intent must carry extras, because getExtras() returns null when there are
		// none and each call here dereferences it. Both accountId and mobile are written to the
		// info log.
		Log.i(LOG_TAG, LOG_TAG + "accountId:"
				+ intent.getExtras().getString("accountId") + " mobile:"
				+ intent.getExtras().getString("mobile"));
		this.setAccountId(intent.getExtras().getString("accountId"));
		this.setMobile(intent.getExtras().getString("mobile"));
		// loginUser must have been put as a Serializable LoginUser, or the cast throws
		// ClassCastException.
		this.setLoginUser((LoginUser) this.getIntent().getExtras()
				.getSerializable("loginUser"));
		ChangePhoneStepOneFragment changePhoneStepOneFragment = new ChangePhoneStepOneFragment();
		// Adds the fragment into the view with id a_changephone from the layout set above, so
		// setContentView must come first.
		this.getSupportFragmentManager().beginTransaction()
				.add(R.id.a_changephone, changePhoneStepOneFragment).commit();

	}

}
