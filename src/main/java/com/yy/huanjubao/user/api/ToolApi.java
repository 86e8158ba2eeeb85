/*
 * Static request helpers for several small phone-service calls. Most put their arguments into a
 * map, leave out blank optional fields, and delegate to AbstractApi.call. checkversion instead
 * posts through callServerOnNoLoginHeader and unwraps a two-level reply itself, reporting every
 * failure as code -1. getNotifyMessage turns a raw result into a typed BaseReturn of messages
 * through responseToResturn.
 */
package com.yy.huanjubao.user.api;

import android.app.Activity;
import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.yy.huanjubao.common.AbstractApi;
import com.yy.huanjubao.common.BaseReturn;
import com.yy.huanjubao.common.ResponseResult;
import com.yy.huanjubao.msg.model.MessageBean;
import com.yy.huanjubao.util.HJBStringUtils;
import com.yy.huanjubao.util.InterfaceUtils;
import com.yy.huanjubao.util.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ToolApi extends AbstractApi {

	public static final String NEED_SMS_CODE_FALSE = "0";
	public static final String NEED_SMS_CODE_TURE = "1";

	static public ResponseResult sendSms(Activity activity, int scene, String mobile) {

		Map<String, String> data = new HashMap<String, String>();
		data.put("scene", String.valueOf(scene));
		// Mobile is sent only when not blank; scene is always sent.
		if (!HJBStringUtils.isBlank(mobile)) {
			data.put("mobile", mobile);
		}
		String interfaceUrl = "https://pay.wallet.example/hjb/api/phone/sendsms";

		return call(activity, data, interfaceUrl);

	}

	static public ResponseResult getPwdPreStr(Activity activity, int scene, String amount) {
		Map<String, String> data = new HashMap<String, String>();
		data.put("scene", String.valueOf(scene));
		// Amount is sent only when not blank.
		if (!HJBStringUtils.isBlank(amount)) {
			data.put("amount", amount);
		}
		String interfaceUrl = "https://pay.wallet.example/hjb/api/phone/getpwdvfy";
		return call(activity, data, interfaceUrl);

	}

	static public ResponseResult queryYyuid(Activity activity, String no) {
		Map<String, String> data = new HashMap<String, String>();
		data.put("no", String.valueOf(no));
		String interfaceUrl = "https://pay.wallet.example/hjb/api/phone/queryuid";
		return call(activity, data, interfaceUrl);

	}

	static public ResponseResult getInfoByYyno(Activity activity, String no) {
		Map<String, String> data = new HashMap<String, String>();
		data.put("yyno", String.valueOf(no));
		String interfaceUrl = "https://pay.wallet.example/hjb/api/phone/getinfobyno";
		return call(activity, data, interfaceUrl);

	}
	
	/**
	 * 获取版本信息
	 * @param activity
	 * @return
	 */
	static public ResponseResult getVersionHistory(Activity activity) {
		Map<String, String> data = new HashMap<String, String>();
		// Channel "40" is the same value LoginApi sends.
		data.put("channel", "40");
		String interfaceUrl = "https://pay.wallet.example/hjb/api/phone/getVersionHistory";
		return call(activity, data, interfaceUrl);

	}

	/**
	 * Parses the reply in two levels: the outer map carries code, msg and an encoded "data"; data
	 * is decoded with AbstractApi.decode and, when not blank, parsed again for msg, code and the
	 * "result" JSON.
	 */
	static public ResponseResult checkversion(Activity activity) {
		Map<String, String> data = new HashMap<String, String>();
		data.put("version", "2.3.2");
		data.put("channel", "40");
		ResponseResult result = new ResponseResult();

		try {
			String interfaceUrl = "https://pay.wallet.example/hjb/api/phone/checkversion";

			// Posted through callServerOnNoLoginHeader instead of call, so this method builds the
			// ResponseResult itself.
			String checkVersionJsonData = AbstractApi.callServerOnNoLoginHeader(data, interfaceUrl);
			if (!HJBStringUtils.isBlank(checkVersionJsonData)) {
				Map<String, String> responseData = InterfaceUtils.getResponseResult(checkVersionJsonData);
				String dataStr = responseData.get("data");
				dataStr = AbstractApi.decode(dataStr);
				Logger.i("apiResponse", "url:" + interfaceUrl + "  data:" + dataStr);
				// With no decoded data, the outer code and msg are used; a code that cannot be
				// parsed becomes -1.
				if (HJBStringUtils.isBlank(dataStr)) {
					try {
						result.setResultCode(Integer.parseInt(responseData.get("code")));
					} catch (Exception e) {
						result.setResultCode(-1);
					}
					result.setMsg(responseData.get("msg"));
				} else {

					Map<String, String> resultData = InterfaceUtils.getResponseResult(dataStr);
					result.setMsg(resultData.get("msg"));
					// Parsed without a local guard; a failure here is caught by the outer
					// Throwable handler and reported as -1.
					result.setResultCode(Integer.parseInt(resultData.get("code")));
					result.setJsonData(resultData.get("result"));
				}

			} else {
				// A blank raw reply is reported the same way as a timeout.
				result.setResultCode(-1);
				result.setMsg("连接超时，请重试");
			}

		} catch (Throwable e) {
			result.setResultCode(-1);
			result.setMsg("连接超时，请重试");
		}
		return result;
	}
	
	
	/**
	 * Raw fetch of notification messages created relative to createTime, with count passed as a
	 * string.
	 */
	private static ResponseResult getNotifyMes(Activity activity, String createTime, String count) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("createTime", createTime);
		param.put("count", count);
		String interfaceUrl = "https://pay.wallet.example/hjb/api/phone/getNotifyMsg";
		return call(activity, param, interfaceUrl);

	}
	
	public static BaseReturn<List<MessageBean>> getNotifyMessage(Activity activity, String createTime, String count){
		ResponseResult result = getNotifyMes(activity, createTime, count);
		// The anonymous TypeToken subclass keeps the generic type List<MessageBean>, which erasure
		// would otherwise lose, so Gson can build the typed list.
		return responseToResturn(result, new TypeToken<List<MessageBean>>() {
		}.getType());
		
	}
	
	
	/**
	 * Takes a Context rather than an Activity, so it can be called outside an Activity.
	 */
	public static ResponseResult reportHiidoToken(Context activity, String channel, String hiidoToken){

		Map<String, String> data = new HashMap<String, String>();
		data.put("channel", channel);
		data.put("hiidoToken", hiidoToken);

		String interfaceUrl = "https://pay.wallet.example/hjb/api/phone/reportHiidoToken";
		return call(activity, data, interfaceUrl);
	}
}
