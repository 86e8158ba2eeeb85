/*
 * Hosts a multi-step activation flow. It adds the first step fragment with the launching intent's
 * extras as its arguments, and fills passport and uid from the application's signed-in user. The
 * activity also serves as shared state: the other fields start null and change only through public
 * setters, read back through getters, and a Handler can be stored the same way. Resume and pause
 * are reported to HiidoSDK.
 */
package com.yy.huanjubao.ybrecharge.ui;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.yy.hiidostatis.api.HiidoSDK;
import com.yy.huanjubao.HuanJuBaoApp;
import com.yy.huanjubao.app.R;
import com.yy.huanjubao.user.model.LoginUser;
import com.yy.huanjubao.user.ui.ActivateStepOneFragment;

public class ActivateActivity extends FragmentActivity
{
	private static String LOG_TAG = ActivateActivity.class.getName();

	private LoginUser loginUser;
	private String yyPassport;
	private String mobile;
	private String mobileVfyStr;
	private String smsCode;
	private String yyUid;
	private String accountId;
	private String pwd;
	private String remindId;
	private String realName;
	private String idCard;
	private Handler handler;

	@Override
	protected void onResume()
	{
		super.onResume();
		// Each resume is reported to HiidoSDK with 10000 as the first argument, paired with the
		// report in onPause.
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
		setContentView(R.layout.a_active);

		// The launching intent's extras become the fragment's arguments, so whatever the caller
		// put there reaches the first step.
		ActivateStepOneFragment activateStepOneFragment = new ActivateStepOneFragment();
		activateStepOneFragment.setArguments(getIntent().getExtras());
		// A recreated activity keeps the step that was restored.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.a_active, activateStepOneFragment).commit();
		}

		// The signed-in user comes from the application; without one, passport and uid stay null
		// for the steps to handle.
		loginUser = ((HuanJuBaoApp) getApplicationContext()).getLoginUser();
		if (null != loginUser)
		{
			this.setYyPassport(loginUser.getYyPassport());
			this.setYyUid(loginUser.getYyUid());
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

	/**
	 * Only yyUid and yyPassport get values in onCreate, and only when a user is signed in. Every
	 * other field starts null and changes only through its setter.
	 */
	public String getYyUid()
	{
		return yyUid;
	}

	public void setYyUid(String yyUid)
	{
		this.yyUid = yyUid;
	}

	public String getRemindId()
	{
		return remindId;
	}

	public void setRemindId(String remindId)
	{
		this.remindId = remindId;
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
