/*
 * Logs in with a user's identity: getParams gathers uid, passport, device id, a token obtained
 * from the UDB SDK ticket exchange, and fixed channel and version values. login wraps them into
 * one encoded "data" form field, posts it through HttpManager and parses the reply. Code 0 stores
 * the session cookie through refreshCookie, saves uid, passport and number to preferences and
 * updates the app's LoginUser. Any other code wipes preferences and installs an empty LoginUser. A
 * network IOException returns code -1 and leaves stored state untouched.
 */
package com.yy.huanjubao.user.api;

import android.content.Context;
import android.util.Log;

import com.yy.android.udbopensdk.OpenUdbSdk;
import com.yy.android.udbopensdk.utils.Base64Tools;
import com.yy.android.udbopensdk.utils.CommonUtils;
import com.yy.huanjubao.HuanJuBaoApp;
import com.yy.huanjubao.common.AbstractApi;
import com.yy.huanjubao.common.ResponseResult;
import com.yy.huanjubao.user.model.LoginUser;
import com.yy.huanjubao.util.HJBStringUtils;
import com.yy.huanjubao.util.HttpManager;
import com.yy.huanjubao.util.InterfaceUtils;
import com.yy.huanjubao.util.SharedPreferencesUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class LoginApi extends AbstractApi {

	/**
	 * Set once by the constructor and read by both getParams and the success branch of login.
	 */
	private long yyUid;
	private String passport;
	private String hiidoToken;
	private String yyno;

	public LoginApi(long yyUid, String passport, String hiidoToken, String yyno) {
		this.yyUid = yyUid;
		this.passport = passport;
		this.hiidoToken = hiidoToken;
		this.yyno = yyno;
	}

	@Override
	protected Map<String, String> getParams() {
		Map<String, String> data = new HashMap<String, String>();
		data.put("yyUid", String.valueOf(yyUid));
		data.put("yyPassport", passport);
		data.put("channel", "40");
		data.put("deviceId", CommonUtils.getImei());
		data.put("hiidoToken", hiidoToken);
		// Ticket bytes for this uid from the UDB SDK, Base64-encoded into the "token" field.
		data.put("token", Base64Tools.encode(OpenUdbSdk.INSTANCE.ExchangeTicketByte(yyUid, "YOUR_UDB_APP_ID").getOtps()));
		data.put("version", "2.3.2");
		return data;

	}

	/**
	 * 登录接口
	 * 
	 * @param context
	 * @return
	 */
	public ResponseResult login(Context context) {

		Map<String, String> data = getParams();
		String interfaceUrl = "https://pay.wallet.example/hjb/api/phone/login";
		List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
		// The whole map is encoded by InterfaceUtils.requestData into one form field named "data".
		params.add(new BasicNameValuePair("data", InterfaceUtils.requestData(data)));
		Log.i("apiRequest", "before interfaceUrl = " + interfaceUrl);
		HttpPost postMethod = new HttpPost(interfaceUrl);
		String responseStr = null;
		try {
			// Form body is encoded as UTF-8; an unsupported encoding would be an IOException and
			// be caught below.
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "utf-8");
			// 将请求体内容加入请求中
			postMethod.setEntity(entity);
			HttpResponse response = HttpManager.execute(postMethod); // 执行POST方法
			responseStr = EntityUtils.toString(response.getEntity());
			Log.i("apiResponse", "login: interfaceUrl " + interfaceUrl);
		} catch (IOException e) {
			// Network failure returns early with code -1 and a retry message, before any
			// preference or LoginUser change.
			Log.i("apiResponse", "login after call server: " + interfaceUrl + ",Exception:" + e.toString());
			ResponseResult failed = new ResponseResult();
			failed.setResultCode(-1);
			failed.setMsg("登录错误，请重试");
			return failed;
		}
		ResponseResult result = new ResponseResult();
		Map<String, String> resultMap = InterfaceUtils.getResponseResult(responseStr);
		String responseCode = resultMap.get("code");
		String msg = resultMap.get("msg");
		// A reply without a code is turned into code -1 with a generic message, so parseInt below
		// gets a number string.
		if (HJBStringUtils.isBlank(responseCode)) {
			responseCode = "-1";
			msg = "登录错误，请重试";
		}
		result.setResultCode(Integer.parseInt(responseCode));
		result.setMsg(msg);
		result.setJsonData(responseStr);
		// Only code 0 counts as a successful login.
		if (result.getResultCode() == 0) {
			String cookie = resultMap.get("hjbcookie");
			String accountId = resultMap.get("accountId");
			String accountName = resultMap.get("accountName");
			// Cookie, account id and account name from the reply are handed to refreshCookie
			// before the user fields are stored.
			refreshCookie(context, cookie, accountId, accountName);
			SharedPreferencesUtil.put(context, "yyuid", String.valueOf(yyUid));
			SharedPreferencesUtil.put(context, "passport", String.valueOf(passport));
			SharedPreferencesUtil.put(context, "yyno", String.valueOf(yyno));

			HuanJuBaoApp application = (HuanJuBaoApp) context.getApplicationContext();
			LoginUser user = application.getLoginUser();
			user.setYyNo(String.valueOf(yyno));
			user.setYyPassport(String.valueOf(passport));
			user.setYyUid(String.valueOf(yyUid));
		} else {
			// Any non-zero code clears every stored preference and replaces the LoginUser, so a
			// rejected login also logs the user out locally.
			SharedPreferencesUtil.clean(context);
			HuanJuBaoApp application = (HuanJuBaoApp) context.getApplicationContext();
			application.setLoginUser(new LoginUser());
		}

		return result;
	}
}
