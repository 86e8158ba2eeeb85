/*
 * Hosts a multi-step flow for adding account information. It takes accountId and mobile from the
 * launching intent's extras, copies the signed-in user from the application, and then adds the
 * first step fragment. The activity also serves as shared state: the remaining fields start null
 * and change only through public setters, read back through getters. Resume and pause are reported
 * to HiidoSDK.
 */
package com.yy.huanjubao.ybrecharge.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.yy.hiidostatis.api.HiidoSDK;
import com.yy.huanjubao.HuanJuBaoApp;
import com.yy.huanjubao.app.R;
import com.yy.huanjubao.user.model.LoginUser;
import com.yy.huanjubao.user.ui.AddInfoStepOneFragment;

public class AddInfoActivity extends FragmentActivity
{
	private static String LOG_TAG = "AddInfoActivity";
	private LoginUser loginUser;
	private String yyPassport;
	private String mobile;
	private String mobileVfyStr;
	private String smsCode;
	private String yyUid;
	private String accountId;
	private String pwd;
	private String realName;
	private String idCard;
	private Handler handler;

	@Override
	protected void onResume()
	{
		super.onResume();
		HiidoSDK.instance().onResume(10000, this);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		HiidoSDK.instance().onPause(
				this,
				HiidoSDK.PageActionReportOption.REPORT_ON_FUTURE_RESUME
		);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		Log.i(LOG_TAG, LOG_TAG + " onCreate call");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_addinfo);
		Intent intent = getIntent();
		// The launching intent must carry an extras bundle, since getExtras returns null without
		// one and these calls would then throw.
		Log.i(LOG_TAG, LOG_TAG + "accountId:" + intent.getExtras().getString("accountId") + " mobile:"
				+ intent.getExtras().getString("mobile"));
		// Unlike the activation flow, no arguments are set on this fragment.
		AddInfoStepOneFragment addInfoStepOneFragment = new AddInfoStepOneFragment();
		setAccountId(intent.getExtras().getString("accountId"));
		setMobile(intent.getExtras().getString("mobile"));
		// Only the user object is copied. yyPassport and yyUid are not filled from it and stay
		// null until set, and a missing user leaves loginUser null.
		loginUser = ((HuanJuBaoApp) getApplicationContext()).getLoginUser();
		// The first step is added after accountId, mobile and loginUser are set, so it can read
		// them from the activity.
		// A recreated activity keeps the step that was restored.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.a_addinfo, addInfoStepOneFragment).commit();
		}
	}

	/**
	 * The Handler is only stored and returned here. It stays null until someone calls setHandler.
	 */
	public Handler getHandler()
	{
		return handler;
	}

	public void setHandler(Handler handler)
	{
		this.handler = handler;
	}

	public String getYyUid()
	{
		return yyUid;
	}

	public void setYyUid(String yyUid)
	{
		this.yyUid = yyUid;
	}

	public String getMobile()
	{
		return mobile;
	}

	public void setMobile(String mobile)
	{
		this.mobile = mobile;
	}

	public String getSmsCode()
	{
		return smsCode;
	}

	public void setSmsCode(String smsCode)
	{
		this.smsCode = smsCode;
	}

	public String getMobileVfyStr()
	{
		return mobileVfyStr;
	}

	public void setMobileVfyStr(String mobileVfyStr)
	{
		this.mobileVfyStr = mobileVfyStr;
	}

	public String getYyPassport()
	{
		return yyPassport;
	}

	public void setYyPassport(String yyPassport)
	{
		this.yyPassport = yyPassport;
	}

	public String getPwd()
	{
		return pwd;
	}

	public void setPwd(String pwd)
	{
		this.pwd = pwd;
	}

	public String getRealName()
	{
		return realName;
	}

	public void setRealName(String realName)
	{
		this.realName = realName;
	}

	public String getIdCard()
	{
		return idCard;
	}

	public void setIdCard(String idCard)
	{
		this.idCard = idCard;
	}

	public String getAccountId()
	{
		return accountId;
	}

	public void setAccountId(String accountId)
	{
		this.accountId = accountId;
	}

	public LoginUser getLoginUser()
	{
		return loginUser;
	}

	public void setLoginUser(LoginUser loginUser)
	{
		this.loginUser = loginUser;
	}

}
