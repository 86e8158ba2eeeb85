/*
 * This base class runs the shared activation request for the step fragments. It holds the
 * ActivateActivity, which supplies the inputs gathered across all steps. submitActivateInfo calls
 * ActiveApi on a background thread and posts the outcome to the subclass's Handler, using message
 * codes 20 and 21 with bundle keys accountId and errMsg. On success it extracts the account id
 * from nested JSON in the response.
 */
package com.yy.huanjubao.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.yy.huanjubao.api.ActiveApi;
import com.yy.huanjubao.api.ResponseResult;
import com.yy.huanjubao.ui.ActivateActivity;
import com.yy.huanjubao.util.MD5Util;
import com.yy.huanjubao.util.PhoneInfo;

import org.json.JSONObject;

public abstract class ActiveAbstractFragment extends Fragment {

	protected static final int S_ACTIVE_SUCESSFULLY = 20;
	protected static final int S_ACTIVE_FAILED = 21;

	protected static final String ACCOUNT_ID = "accountId";
	protected static final String ERR_MSG = "errMsg";
	protected ActivateActivity activateActivity;
	protected Handler handler;

	protected PhoneInfo phoneInfo;

	/**
	 * 解析JSON字符串
	 */
	private String parseAccountIdFromJsonData(String jsonData) {
		String accountId = null;

		try {

			JSONObject jsonObject = new JSONObject(jsonData);
			Log.i("parseAccountIdFromJsonData", " jsonData:" + jsonData);

			String trans = jsonObject.getString("miniUserInfo");
			trans = trans.replace("\\\"", "\"");

			Log.i("parseAccountIdFromJsonData", "trans:" + trans);

			JSONObject jsonObject2 = new JSONObject(trans);
			accountId = jsonObject2.get("account_id").toString();

			Log.i("parseAccountIdFromJsonData", "accountId:" + accountId);

		} catch (Exception e) {
			Log.e("parseAccountIdFromJsonData", e.getLocalizedMessage()
					+ " jsonData:" + jsonData);
			// Any failure returns null instead of throwing, including a malformed string, a
			// missing key, or null jsonData. The success message can therefore carry a null
			// accountId.
			accountId = null;
		}

		return accountId;
	}

	protected void submitActivateInfo() {
		Log.i("submitActivateInfo", "onInvoke");

		// The API call blocks on the network, so it runs on a plain thread, and the results return
		// only through getHandler().
		Thread thread = new Thread() {
			@Override
			public void run() {

				String md5Pwd = null;
				// md5Pwd stays null unless there is a password, a LoginUser, and its yyPassport.
				// The passport is the second argument to MD5Util.toMD5Pwd.
				if(activateActivity.getPwd()!= null && activateActivity.getLoginUser()!=null && activateActivity.getLoginUser().getYyPassport()!=null){
					md5Pwd = MD5Util.toMD5Pwd(activateActivity.getPwd(), activateActivity.getLoginUser().getYyPassport());
				}
				//调用激活接口
				ResponseResult res = ActiveApi.active(
						activateActivity.getYyUid(),
						activateActivity.getMobile(),
						activateActivity.getSmsCode(),
						activateActivity.getMobileVfyStr(),
						activateActivity.getYyPassport(),
						md5Pwd,
						activateActivity.getRealName(),
						activateActivity.getIdCard(),
						activateActivity.getRemindId());

				// Any result code other than 0 counts as failure.
				if (res.getResultCode() != 0) {
					Log.i("submitActivateInfo", "onInvokeFail");

					Message msg = new Message();
					Bundle bundle = new Bundle();

					bundle.putString(ERR_MSG, res.getMsg());
					msg.setData(bundle);
					msg.what = S_ACTIVE_FAILED;

					getHandler().sendMessage(msg);
				} else {
					Log.i("submitActivateInfo", "onInvokeSuccess");

					Message msg = new Message();
					Bundle bundle = new Bundle();

					bundle.putString(ACCOUNT_ID, parseAccountIdFromJsonData(res.getJsonData()));
					msg.setData(bundle);
					msg.what = S_ACTIVE_SUCESSFULLY;

					getHandler().sendMessage(msg);

				}

			}
		};

		thread.start();

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		activateActivity = (ActivateActivity) activity;
		// 获取本地手机信息
		phoneInfo = new PhoneInfo(activity);
		// This hands over whatever handler is set at this moment, which is why subclasses call
		// setHandler before super.onAttach.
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

}
