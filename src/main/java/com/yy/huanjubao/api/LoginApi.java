/*
 * Logs a user in with the yyUid and passport given to the constructor and turns the server reply
 * into a ResponseResult. login() asks getParams for the raw fields, wraps them with
 * InterfaceUtils.requestData into one "data" form field, and posts them to the address from
 * getCallUrlAddress with a new HttpClient. The reply text is parsed into a map whose code and msg
 * fill the result, and a success code hands the returned cookie and account details to
 * refreshCookie.
 */
package com.yy.huanjubao.api;

import android.util.Log;

import com.yy.android.udbopensdk.OpenUdbSdk;
import com.yy.android.udbopensdk.utils.Base64Tools;
import com.yy.android.udbopensdk.utils.CommonUtils;
import com.yy.huanjubao.util.HJBStringUtils;
import com.yy.huanjubao.util.InterfaceUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class LoginApi extends AbstractApi {

	private static final String TAG = "LoginService";
	
	
	private long yyUid;

	private String passport;

	public LoginApi(long yyUid,String passport) {
		super();
		this.yyUid = yyUid;
		this.passport = passport;
	}

	public ResponseResult login() {

		Map<String, String> data = getParams();
		String callUrlAddress = getCallUrlAddress();

		List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();

		params.add(new BasicNameValuePair("data", InterfaceUtils
				.requestData(data)));

		HttpClient httpClient = new DefaultHttpClient();

		// Stays null if the request throws an IOException, and the null is still handed to
		// getResponseResult below.
		String resultStr = null;
		Log.i("loginCall", "before interfaceUrl = "+callUrlAddress);
		HttpPost postMethod = null;
		postMethod = new HttpPost(callUrlAddress);

		try {
			// The form is encoded as UTF-8 so that non-ASCII values are sent intact.
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params,
					"utf-8");
			postMethod.setEntity(entity);
			HttpResponse httpResponse = httpClient.execute(postMethod);
			resultStr = EntityUtils.toString(httpResponse.getEntity());

		} catch (IOException e) {
			Log.i("loginCall", "after call server: " + callUrlAddress	+ ",Exception:" + e.toString());
		}

		ResponseResult result = new ResponseResult();

		Map<String, String> resultMap = InterfaceUtils.getResponseResult(resultStr);
		String resultCode = resultMap.get("code");
		String responseMsg = resultMap.get("msg");
		// A missing or blank code, as after a failed request, becomes -1 with a fixed retry
		// message, so parseInt below has a number to read.
		if (HJBStringUtils.isBlank(resultCode)) {
			resultCode = "-1";
			responseMsg = "登录错误，请重试";
		}
		result.setResultCode(Integer.parseInt(resultCode));
		result.setMsg(responseMsg);
		result.setJsonData(resultStr);
		
		// Only code 0 passes the hjbcookie, accountId and accountName entries to refreshCookie; on
		// any other code refreshCookie is not called.
		if (result.getResultCode() == 0) {

			refreshCookie(resultMap.get("hjbcookie"),
					resultMap.get("accountId"), resultMap.get("accountName"));
		}
		return result;
	}

	@Override
	protected String getCallUrlAddress() {
		return "https://pay.wallet.example/hjb/api/phone/login";
	}

	@Override
	protected Map<String, String> getParams() {
		Map<String, String> data = new HashMap<String, String>();
		data.put("yyUid", String.valueOf(yyUid));
		data.put("yyPassport", passport);
		// channel and version are fixed strings, the same values ToolApi.checkversion sends.
		data.put("channel", "40");
		data.put("deviceId",CommonUtils.getImei());
		// The token is the byte result of the SDK ticket exchange for this yyUid, Base64-encoded,
		// and each getParams call runs that exchange again.
		data.put("token", Base64Tools.encode(OpenUdbSdk.INSTANCE.ExchangeTicketByte(yyUid,"APP_ID_PLACEHOLDER").getOtps()));
		data.put("version", "1.1.10");
		return data;
	}
}
