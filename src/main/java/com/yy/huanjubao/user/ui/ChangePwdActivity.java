/*
 * Hosts the password-change flow. onCreate reads the account id and mobile from the launching
 * intent and takes the login user from the application object. On a fresh start it adds the
 * first-step fragment to the container. The remaining fields are plain values with getters and
 * setters; this class sets only the account id, mobile and login user, and the rest stay null
 * until a caller sets them. onResume and onPause pass page lifecycle events to the Hiido analytics
 * SDK.
 */
package com.yy.huanjubao.user.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.yy.hiidostatis.api.HiidoSDK;
import com.yy.huanjubao.HuanJuBaoApp;
import com.yy.huanjubao.app.R;
import com.yy.huanjubao.common.BaseFragmentActivity;
import com.yy.huanjubao.user.model.LoginUser;

public class ChangePwdActivity extends BaseFragmentActivity {
	private static String LOG_TAG = "ChangePwdActivity";
	private Handler handler;	
	private String yyUid;
	private String mobile;
	private String smsCode;
	private String mobileVfyStr;
	private String yyPassport;
	private String pwd;
	private String realName;
	private String idCard;
	private String accountId;
	private LoginUser loginUser;
	
	@Override
	protected void onResume() {
		super.onResume();
		// This is paired with the onPause report below so the SDK sees each visit to this page.
		HiidoSDK.instance().onResume(10000L, this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		HiidoSDK.instance().onPause(this, HiidoSDK.PageActionReportOption.REPORT_ON_FUTURE_RESUME);
	}
	protected void onCreate(Bundle savedInstanceState) {
		Log.i(LOG_TAG, LOG_TAG+" onCreate call");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_changepwd);
		Intent intent = getIntent();
		// The launching intent must carry extras, because getExtras() returns null when it has
		// none and this line would then throw.
		Log.i(LOG_TAG, LOG_TAG+"accountId:"+intent.getExtras().getString("accountId")+" mobile:"+intent.getExtras().getString("mobile"));
		this.setAccountId(intent.getExtras().getString("accountId"));
		this.setMobile(intent.getExtras().getString("mobile"));
		// loginUser is the signed-in user the application holds; nothing here checks it.
		loginUser=((HuanJuBaoApp) getApplicationContext()).getLoginUser();
		
		// savedInstanceState is non-null only when the activity is recreated. In that case the
		// fragment manager restores the current step itself, and adding the first step again would
		// stack a second fragment in the container.
		if (savedInstanceState == null) {
		ChangePwdStepOneFragment df = new ChangePwdStepOneFragment();
		FragmentManager fm2= getSupportFragmentManager();
		FragmentTransaction transaction2 = fm2.beginTransaction();
		transaction2.add(R.id.a_changepwd, df); 
	  	transaction2.commit();
		}
	}
	
	/**
	 * The handler is null unless setHandler has been called, since onCreate never assigns it.
	 */
	public Handler getHandler() {
		return handler;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public String getYyUid() {
		return yyUid;
	}

	public void setYyUid(String yyUid) {
		this.yyUid = yyUid;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getSmsCode() {
		return smsCode;
	}

	public void setSmsCode(String smsCode) {
		this.smsCode = smsCode;
	}

	public String getMobileVfyStr() {
		return mobileVfyStr;
	}

	public void setMobileVfyStr(String mobileVfyStr) {
		this.mobileVfyStr = mobileVfyStr;
	}

	public String getYyPassport() {
		return yyPassport;
	}

	public void setYyPassport(String yyPassport) {
		this.yyPassport = yyPassport;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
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

	public String getAccountId() {
		return accountId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public LoginUser getLoginUser() {
		return loginUser;
	}

	public void setLoginUser(LoginUser loginUser) {
		this.loginUser = loginUser;
	}
	
	
}
