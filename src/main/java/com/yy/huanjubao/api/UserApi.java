/*
 * Static wrappers for account queries and updates: user info, bound mobile, balance, password
 * presence and change, added identity info, mobile change, feature and advert lists, merchant
 * icons, and credit queries and activation. Each builds a field map, usually keyed by accountId,
 * and passes it with a fixed address to AbstractApi.call. Every method except queryicon returns
 * call's ResponseResult as it is. queryicon parses the reply itself and returns only a string.
 */
package com.yy.huanjubao.api;

import android.app.Activity;

import com.yy.huanjubao.util.HJBStringUtils;
import com.yy.huanjubao.util.InterfaceUtils;

import java.util.HashMap;
import java.util.Map;

public class UserApi extends AbstractApi {

	public static final String HAVA_PAY_PWD_TRUE = "true";

	/**
	 * @param activity
	 * @param hjbUid_s
	 *            账号
	 * @return
	 */
	public static ResponseResult queryuser(Activity activity, String hjbUid_s) {
		// The argument is sent under the key accountId, as in the next two queries.
		Map<String, String> map = new HashMap<String, String>();
		map.put("accountId", hjbUid_s);

		return call(activity, map, "https://pay.wallet.example/hjb/api/phone/queryuser");

	}

	/**
	 * 查询用户绑定的手机号
	 * 
	 * @param activity
	 * @param hjbUid_s
	 * @return
	 */
	public static ResponseResult queryBindMobile(Activity activity,
			String hjbUid_s) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("accountId", hjbUid_s);

		return call(activity, map, "https://pay.wallet.example/hjb/api/phone/querybindmobile");

	}

	/**
	 * 查询账户余额
	 * 
	 * @param hjbUid_s
	 * @return
	 */
	public static ResponseResult queryAccountBalance(Activity activity,
			String hjbUid_s) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("accountId", hjbUid_s);

		ResponseResult result = call(activity, map, "https://pay.wallet.example/hjb/api/phone/querybalance");
		return result;

	}

	/**
	 * @param activity
	 * @param smsCode
	 * @param mobileVfyStr
	 * @param pwd
	 * @param realName
	 * @param idCard
	 * @return
	 */
	public static ResponseResult addInfo(Activity activity, String smsCode,
			String mobileVfyStr, String pwd, String realName, String idCard) {
		Map<String, String> data = new HashMap<String, String>();
		// pwd, realName and idCard are sent exactly as passed, and unlike TradeApi.pay, no hashing
		// is applied in this method.
		data.put("pwd", pwd);
		data.put("realName", realName);
		data.put("idCard", idCard);
		data.put("smsCode", smsCode);
		data.put("mobileVfyStr", mobileVfyStr);

		return call(activity, data, "https://pay.wallet.example/hjb/api/phone/adduserinfo");
	}

	public static ResponseResult changePwd(Activity activity,
			String pwdVfyStr, String oldPwd, String newPwd) {
		Map<String, String> data = new HashMap<String, String>();
		// pwdVfyStr is sent along with both passwords, which are passed on as given.
		data.put("pwdVfyStr", pwdVfyStr);
		data.put("oldPwd", oldPwd);
		data.put("newPwd", newPwd);

		return call(activity, data, "https://pay.wallet.example/hjb/api/phone/modifypwd");

	}

	/**
	 * 查询是否有密码
	 * 
	 * @param activity
	 * @param hjbAcc_s
	 * @return
	 */
	public static ResponseResult haspwd(Activity activity, String hjbAcc_s) {
		Map<String, String> data = new HashMap<String, String>();
		data.put("accountId", hjbAcc_s);

		ResponseResult result = call(activity, data,
				"https://pay.wallet.example/hjb/api/phone/haspwd");

		return result;
	}

	public static ResponseResult queryfunc(Activity activity, String accountId) {
		Map<String, String> data = new HashMap<String, String>();
		// accountId is optional here, while channel is always the fixed "40" that login also
		// sends.
		if (!HJBStringUtils.isBlank(accountId)) {
			data.put("accountId", accountId);
		}
		data.put("channel", "40");
		return call(activity, data, "https://pay.wallet.example/hjb/api/phone/queryfunc");

	}

	/**
	 * 查询商家logo
	 * 
	 * @param activity
	 * @param accid_s
	 *            商家账号
	 * @return
	 */
	public static String queryicon(Activity activity, String accid_s) {

		Map<String, String> data = new HashMap<String, String>();
		data.put("accountId", accid_s);
		ResponseResult result = call(activity, data,
				"https://pay.wallet.example/hjb/api/phone/queryicon");
		// null comes back both when the code is non-zero and when a successful reply has no icon
		// entry.
		if (result.getResultCode() != 0)
			return null;

		// jsonData holds the raw reply text, which is parsed a second time to pull out the icon
		// entry.
		Map<String, String> resultData = InterfaceUtils
				.getResponseResult(result.getJsonData());
		return resultData.get("icon");

	}

	public static ResponseResult queryad(Activity activity, String accountId) {

		Map<String, String> data = new HashMap<String, String>();

		// type is always the fixed "100", and accountId is added only when non-blank.
		data.put("type", "100");
		if (!HJBStringUtils.isBlank(accountId)) {
			data.put("accountId", accountId);
		}

		return call(activity, data, "https://pay.wallet.example/hjb/api/phone/queryad");
	}

	/**
	 * 修改手机号码
	 * @param activity
	 * @param oldMobileVfyStr
	 * @param oldSmsCode
	 * @param newMobileVfyStr
	 * @param newSmsCode
	 * @param pwdVfyStr
	 * @param pwd
	 * @param newMobile
	 * @return
	 */
	public static ResponseResult changePhone(Activity activity, String oldMobileVfyStr, String oldSmsCode,
			String newMobileVfyStr, String newSmsCode, String pwdVfyStr,String pwd,String newMobile) {
		Map<String, String> data = new HashMap<String, String>();

		// The old and the new mobile each carry their own verify string and SMS code, and the
		// password is sent as given with its verify string.
		data.put("oldMobileVfyStr", oldMobileVfyStr);
		data.put("oldSmsCode", oldSmsCode);
		data.put("newMobileVfyStr", newMobileVfyStr);
		data.put("newSmsCode", newSmsCode);
		data.put("pwd", pwd);
		data.put("newMobile", newMobile);
		data.put("pwdVfyStr", pwdVfyStr);

		return call(activity, data, "https://pay.wallet.example/hjb/api/phone/modifyphone");

	}
	
	public static ResponseResult queryUserCreditInfo(Activity activity,
			String accountId, String productId, String productNum,
			String amount, String activityId) {
		// accountId is always sent, the other four only when non-blank, and productNum is sent
		// under the key "quantity".
		Map<String, String> map = new HashMap<String, String>();
		map.put("accountId", accountId);

		if (!HJBStringUtils.isBlank(activityId)) {
			map.put("activityId", activityId);
		}
		if (!HJBStringUtils.isBlank(productId)) {
			map.put("productId", productId);
		}
		if (!HJBStringUtils.isBlank(productNum)) {
			map.put("quantity", productNum);
		}
		if (!HJBStringUtils.isBlank(amount)) {
			map.put("amount", amount);
		}

		return call(activity, map, "https://pay.wallet.example/hjb/api/phone/querycredit");
	}

	
	/**
	 * Same field handling as queryUserCreditInfo; only the address differs.
	 */
	public static ResponseResult queryUserCreditInfoAble(Activity activity,
			String accountId, String productId, String productNum,
			String amount, String activityId) {
		Map<String, String> map = new HashMap<String, String>();

		map.put("accountId", accountId);

		if (!HJBStringUtils.isBlank(activityId)) {
			map.put("activityId", activityId);
		}
		if (!HJBStringUtils.isBlank(productId)) {
			map.put("productId", productId);
		}
		if (!HJBStringUtils.isBlank(productNum)) {
			map.put("quantity", productNum);
		}
		if (!HJBStringUtils.isBlank(amount)) {
			map.put("amount", amount);
		}

		return call(activity, map, "https://pay.wallet.example/hjb/api/phone/querycreditAble");
	}
	
	public static ResponseResult queryUserCreditInfo(Activity activity, String accountId) {
		// Passes null for all four optional values, so only accountId is sent as long as isBlank
		// treats null as blank.
		return queryUserCreditInfo(activity, accountId, null, null, null, null);
	}

	/**
	 * 是否允许开通花花
	 * @param activity
	 * @param accountId
	 * @return
	 */
	public static ResponseResult queryUserCreditIsAllowAc(Activity activity,
			String accountId) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("accountId", accountId);

		return call(activity, map,
				"https://pay.wallet.example/hjb/api/phone/isallowactivecredit");
	}
	
	public static ResponseResult activeCredit(Activity activity,
			String accountId) {
		Map<String, String> map = new HashMap<String, String>();
		// Activation sends only accountId.
		map.put("accountId", accountId);

		return call(activity, map, "https://pay.wallet.example/hjb/api/phone/activecredit");
	}

}
