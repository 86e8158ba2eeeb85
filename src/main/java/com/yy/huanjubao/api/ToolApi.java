/*
 * Static helpers for small service calls: sending an SMS code, fetching a password pre-string,
 * looking up a bound uid, a version check and a ping. Most build a small field map and hand it to
 * AbstractApi.call together with a fixed address. checkversion instead posts through
 * callServerOnNoLoginHeader and unpacks a nested reply itself.
 */
package com.yy.huanjubao.api;

import android.app.Activity;

import com.yy.huanjubao.util.HJBStringUtils;
import com.yy.huanjubao.util.InterfaceUtils;

import java.util.HashMap;
import java.util.Map;

public class ToolApi extends AbstractApi {

	public static final String NEED_SMS_CODE_TURE = "1";

	public static final String NEED_SMS_CODE_FALSE = "0";

	public static ResponseResult sendSms(Activity activity, int scene,
			String mobile) {

		Map<String, String> data = new HashMap<String, String>();
		data.put("scene", String.valueOf(scene));
		// mobile is left out of the map entirely when blank, rather than sent as an empty value.
		if (!HJBStringUtils.isBlank(mobile)) {
			data.put("mobile", mobile);
		}

		return call(activity, data, "https://pay.wallet.example/hjb/api/phone/sendsms");
	}

	public static ResponseResult getPwdPreStr(Activity activity, int scene,
			String amount) {

		Map<String, String> data = new HashMap<String, String>();
		data.put("scene", String.valueOf(scene));
		if (!HJBStringUtils.isBlank(amount)) {
			data.put("amount", amount);
		}

		return call(activity, data, "https://pay.wallet.example/hjb/api/phone/getpwdvfy");
	}

	/**
	 * 查询渠道UID与用户的绑定信息
	 * 
	 * @param no
	 * @return
	 */
	public static ResponseResult queryYyuid(Activity activity, String no) {
		Map<String, String> data = new HashMap<String, String>();
		// String.valueOf turns a null no into the text "null", which is then sent.
		data.put("no", String.valueOf(no));
		return call(activity, data, "https://pay.wallet.example/hjb/api/phone/queryuid");
	}

	public static ResponseResult checkversion(Activity activity) {
		Map<String, String> data = new HashMap<String, String>();
		data.put("version", "1.1.10");
		data.put("channel", "40");
		ResponseResult result = new ResponseResult();
		Map<String, String> responseData = InterfaceUtils
				.getResponseResult(callServerOnNoLoginHeader(data,
						"https://pay.wallet.example/hjb/api/phone/checkversion"));
		// The real payload sits in the reply's "data" entry and passes through AbstractApi.decode
		// before it is parsed.
		String _data = responseData.get("data");

		_data = AbstractApi.decode(_data);

		// With no decoded payload, the outer code and msg are used, and the code falls back to -1
		// when it is missing or not a number.
		if (HJBStringUtils.isBlank(_data)) {
			try {
				result.setResultCode(Integer.parseInt(responseData.get("code")));
			} catch (Exception e) {
				result.setResultCode(-1);
			}

			result.setMsg(responseData.get("msg"));
		} else {
			// With a decoded payload, its code, msg and "result" entry fill the result, and this
			// code is parsed without the fallback used above.
			Map<String, String> resultData = InterfaceUtils
					.getResponseResult(_data);
			result.setMsg(resultData.get("msg"));
			result.setResultCode(Integer.parseInt(resultData.get("code")));
			result.setJsonData(resultData.get("result"));
		}

		return result;
	}

	public static ResponseResult ping(Activity activity, String info) {
		Map<String, String> data = new HashMap<String, String>();
		data.put("info", info);
		return call(activity, data, "https://pay.wallet.example/hjb/api/phone/ping");
	}

}
