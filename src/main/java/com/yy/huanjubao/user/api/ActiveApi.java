/*
 * Sends a phone-based account activation request, built as a parameter map and posted through
 * AbstractApi.call to the activate endpoint. Identity and SMS fields are always included. The
 * password/identity trio and the invitation code are added only when they are present.
 */
package com.yy.huanjubao.user.api;

import android.app.Activity;

import com.yy.huanjubao.common.AbstractApi;
import com.yy.huanjubao.common.ResponseResult;
import com.yy.huanjubao.util.HJBStringUtils;

import java.util.HashMap;
import java.util.Map;

public class ActiveApi extends AbstractApi {

	static public ResponseResult active(Activity activity, String yyUid, String mobile, String smsCode, String mobileVfyStr,
			String yyPassport, String pwd, String realName, String idCard, String remindId, String token) {
		Map<String, String> data = new HashMap<String, String>();
		data.put("yyUid", yyUid);
		data.put("mobile", mobile);
		// 手机验证码
		data.put("smsCode", smsCode);
		data.put("mobileVfyStr", mobileVfyStr);
		data.put("yyPassport", yyPassport);
		// 密码、真实姓名、证件号码都有时才一并提交
		if (!HJBStringUtils.isBlank(pwd) && !HJBStringUtils.isBlank(realName) && !HJBStringUtils.isBlank(idCard)) {
			data.put("pwd", pwd);
			data.put("realName", realName);
			data.put("idCard", idCard);
		}
		// 邀请码
		if (!HJBStringUtils.isBlank(remindId)) {
			// The invitation code is sent under the key "guider".
			data.put("guider", remindId);
		}
		// Put unconditionally, even when the token is null or blank.
		data.put("hiidoToken", token);

		String interfaceUrl = "https://pay.wallet.example/hjb/api/phone/active";

		return call(activity, data, interfaceUrl);

	}

}
