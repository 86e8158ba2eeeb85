/*
 * Shared base for the activation steps. onAttach caches the host ActivateActivity, builds a
 * PhoneInfo and hands the subclass's handler to the activity. submitActivateInfo reads the
 * collected values from that activity and the logged-in user, calls ActiveApi.active on a
 * background thread and reports back through the handler, so the handler must be set before any
 * request is sent. A failure message carries an ERR_MSG string in its bundle, and a success
 * message carries an ACCOUNT_ID string.
 */
package com.yy.huanjubao.user.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.yy.huanjubao.common.BaseFragment;
import com.yy.huanjubao.common.ResponseResult;
import com.yy.huanjubao.user.api.ActiveApi;
import com.yy.huanjubao.util.HJBStringUtils;
import com.yy.huanjubao.util.MD5Util;
import com.yy.huanjubao.util.PhoneInfo;
import com.yy.huanjubao.ybrecharge.ui.ActivateActivity;

import org.json.JSONObject;

public abstract class ActiveAbstractFragment extends BaseFragment{
	protected ActivateActivity activateActivity;
	protected PhoneInfo phoneInfo;
	protected Handler handler;
	/**
	 * what codes of the messages posted to the handler; the subclasses switch on them.
	 */
	protected static final int S_ACTIVE_SUCESSFULLY = 20;
	protected static final int S_ACTIVE_FAILED = 21; //激活接口返回码非零
	protected static final String ACCOUNT_ID = "accountId";
	protected static final String ERR_MSG = "errMsg";
	
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		activateActivity = (ActivateActivity) activity;
		phoneInfo = new PhoneInfo(activity);
		// Passes the handler field as it is at this moment, so a subclass must call setHandler
		// before this method for the activity to receive its handler.
		activateActivity.setHandler(handler);
	}

	public ActivateActivity getActivateActivity() {
		return activateActivity;
	}

	public void setActivateActivity(ActivateActivity activateActivity) {
		this.activateActivity = activateActivity;
	}

	public Handler getHandler() {
		return handler;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}
	

	/**
	 * <p>Description:发送平台激活请求</p>
	 */
	protected void submitActivateInfo() {
		Log.i("submitActivateInfo", "onInvoke");
		showProgress("正在激活");
		Thread thread = new Thread() {
			@Override
			public void run() {
				String md5Pwd = null;
				// The password is hashed with the passport only when both exist; otherwise null is
				// sent as the password.
				if (activateActivity.getPwd() != null && mHuanJuBaoApp.getLoginUser() !=null
						&& mHuanJuBaoApp.getLoginUser().getYyPassport() != null) {
					md5Pwd =  MD5Util.toMD5Pwd(activateActivity.getPwd(), mHuanJuBaoApp.getLoginUser().getYyPassport());
				}

				ResponseResult responseResult = ActiveApi.active(activateActivity, mHuanJuBaoApp.getLoginUser().getYyUid(),
						activateActivity.getMobile(), activateActivity.getSmsCode(),
						activateActivity.getMobileVfyStr(), mHuanJuBaoApp.getLoginUser().getYyPassport(),
						md5Pwd, activateActivity.getRealName(), activateActivity.getIdCard(),
						activateActivity.getRemindId(), mHuanJuBaoApp.getPushToken());

				dismissProgress();
				if(responseResult.getResultCode() != 0){
					Log.i("submitActivateInfo", "res:" + responseResult);
					Message msg = new Message();
					Bundle bundle = new Bundle();
					// A blank server message is replaced by the default failure text.
					bundle.putString(ERR_MSG, HJBStringUtils.isBlank(responseResult.getMsg())?
							"激活失败":responseResult.getMsg());
					msg.setData(bundle);
					msg.what = S_ACTIVE_FAILED;
					// The message is handled on the looper of the thread that created the handler,
					// which for the subclasses is the thread running onAttach.
					getHandler().sendMessage(msg);
				}else {
					Log.i("submitActivateInfo","onInvokeSuccess");
					Message msg = new Message();
					Bundle bundle = new Bundle();
					bundle.putString(ACCOUNT_ID, parseAccountIdFromJsonData(responseResult.getJsonData()));
					msg.setData(bundle);
					msg.what = S_ACTIVE_SUCESSFULLY;
					getHandler().sendMessage(msg);
				}
				
			}
		};
		thread.start();
	}
	

	/**
	 * miniUserInfo holds JSON as a string with escaped quotes. After each \" is replaced with ",
	 * it is parsed again and account_id is read with get and toString, so a number or a string
	 * both work: {\"account_id\":42} gives "42". Any failure, including null input, is logged and
	 * yields null.
	 */
	private String parseAccountIdFromJsonData(String jsonData) {
		String accountId = null;
		try{
			JSONObject jsonObject = new JSONObject(jsonData);
			Log.i("parseAccountId"," jsonData:" + jsonData);
			String trans = jsonObject.getString("miniUserInfo").replace("\\\"", "\"");
					Log.i("parseAccountId", "trans:" + trans);
			JSONObject jsonObjTransed = new JSONObject(trans);
			Object obj =  jsonObjTransed.get("account_id");
			accountId = obj.toString();
					Log.i("parseAccountId", "accountId:" + accountId);
		}catch (Exception e){
			Log.e("parseAccountId", e.getLocalizedMessage()+" jsonData:"+jsonData);
		}

		return accountId;
	}



}
