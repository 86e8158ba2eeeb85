/*
 * Static wrappers for the wallet's phone API, one per endpoint. Each builds a fresh map of string
 * parameters and passes it, with a fixed HTTPS address, to the inherited call (or callFileUpload
 * for ID pictures). Most return that ResponseResult untouched. queryicon, uploadIdPicture and
 * queryMessageCount also unpack the JSON payload with InterfaceUtils.getResponseResult into a
 * plain value or a BaseReturn. Optional inputs are added only when HJBStringUtils.isBlank rejects
 * them as blank, so the server never receives those keys empty. The only field is one String
 * constant, so the methods share no mutable state and need no call order.
 */
package com.yy.huanjubao.user.api;

import android.app.Activity;
import android.content.Context;

import com.yy.huanjubao.common.AbstractApi;
import com.yy.huanjubao.common.BaseReturn;
import com.yy.huanjubao.common.ExceptionEnums;
import com.yy.huanjubao.common.ResponseResult;
import com.yy.huanjubao.util.HJBStringUtils;
import com.yy.huanjubao.util.InterfaceUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserApi extends AbstractApi {
	public static final String HAVA_PAY_PWD_TRUE = "true";

	/**
	 * Takes a Context rather than an Activity, so it can be called outside an Activity, as
	 * zmxyAuthUser can.
	 */
	public static ResponseResult queryAccountInfo(Context activity, String accountId) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("accountId", accountId);
		ResponseResult result = call(activity, map, "https://pay.yy.com/hjb/api/phone/getAccountInfo");

		return result;
	}
	public static ResponseResult queryDuobaoCoupon(Activity activity, String yyuid) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("yyuid", yyuid);
		ResponseResult result = call(activity, map, "https://pay.yy.com/hjb/api/phone/duobao/queryduobaocoupon");
		return result;
	}

	public static ResponseResult queryuser(Activity activity, String accountId) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("accountId", accountId);
		ResponseResult result = call(activity, map, "https://pay.yy.com/hjb/api/phone/queryuser");

		return result;
	}

	public static ResponseResult queryBindMobile(Activity activity, String accountId) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("accountId", accountId);
		ResponseResult result = call(activity, map, "https://pay.yy.com/hjb/api/phone/querybindmobile");
		return result;
	}

	/**
	 * 
	 * 查询余额
	 * 
	 * @param activity
	 * @param accountId
	 * @return
	 */
	public static ResponseResult queryAccountBalance(Activity activity, String accountId) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("accountId", accountId);
		ResponseResult result = call(activity, map, "https://pay.yy.com/hjb/api/phone/querybalance");

		return result;
	}
	
	/**
	 * 补填用户信息
	 * 
	 * @param activity
	 * @param smsCode
	 * @param mobileVfyStr
	 * @param pwd
	 * @param realName
	 * @param idCard
	 * @param phone
	 * @return
	 */
	public static ResponseResult addInfo(Activity activity, String smsCode, String mobileVfyStr, String pwd, String realName,
			String idCard,String phone) {
		// The phone parameter is sent under the key "newMobile", the same key changePhone and
		// bindPhone use for the target number.
		Map<String, String> data = new HashMap<String, String>();

		data.put("pwd", pwd);
		data.put("realName", realName);
		data.put("idCard", idCard);
		data.put("smsCode", smsCode);
		data.put("mobileVfyStr", mobileVfyStr);
		data.put("newMobile", phone);

		return call(activity, data, "https://pay.yy.com/hjb/api/phone/adduserinfo");
	}
	
	/**
	 * 修改支付密码
	 * @param activity
	 * @param pwdVfyStr
	 * @param oldPwd
	 * @param newPwd
	 * @return
	 */
	public static ResponseResult changePwd(Activity activity,String pwdVfyStr, String oldPwd,String newPwd)
	{
		Map<String, String> data = new HashMap<String, String>();
		data.put("pwdVfyStr", pwdVfyStr);
		data.put("oldPwd", oldPwd);
		data.put("newPwd", newPwd);
		return call(activity, data, "https://pay.yy.com/hjb/api/phone/modifypwd");
	}

	/**
	 * 用户是否有支付密码
	 * @param activity
	 * @param accountId
	 * @return
	 */
	public static ResponseResult haspwd(Activity activity, String accountId) {
		Map<String, String> data = new HashMap<String, String>();
		data.put("accountId", accountId);
		ResponseResult call = call(activity, data, "https://pay.yy.com/hjb/api/phone/haspwd");
		return call;
	}
	
	public static ResponseResult queryfunc(Activity activity, String accountId) {
		Map<String, String> data = new HashMap<String, String>();
		// accountId is optional here, so a blank id yields a request carrying only the channel
		// value.
		if (!HJBStringUtils.isBlank(accountId)) {
			data.put("accountId", accountId);
		}
		data.put("channel", "40");
		return call(activity, data, "https://pay.yy.com/hjb/api/phone/queryfunc");
	}
	
	public static String queryicon(Activity activity, String accountId) {
		Map<String, String> data = new HashMap<String, String>();
		data.put("accountId", accountId);
		ResponseResult result =  call(activity, data, "https://pay.yy.com/hjb/api/phone/queryicon");
		// A non-zero result code maps to null. On success the value is whatever "icon" holds in
		// the payload, which is also null if that key is absent.
		if (result.getResultCode() != 0) {
			return null;
		}
		else {
			Map<String, String> responseResult = InterfaceUtils.getResponseResult(result.getJsonData());
			return responseResult.get("icon");
		}
		
	}
	public static ResponseResult queryad(Activity activity, String accountId) {
		Map<String, String> data = new HashMap<String, String>();
		// The type value is always sent, and accountId only when it is not blank, mirroring
		// queryfunc.
		data.put("type", "100");
		if (!HJBStringUtils.isBlank(accountId)) {
			data.put("accountId", accountId);
		}
		return call(activity, data, "https://pay.yy.com/hjb/api/phone/queryad");
	}
	
	public static ResponseResult changePhone(Activity activity, String oldMobileVfyStr, String oldSmsCode, String newMobileVfyStr,
			String newSmsCode, String pwdVfyStr, String pwd,String newMobile) {
		// A phone change sends both verification pairs (old number and new number) plus the
		// password pair in one request.
		Map<String, String> data = new HashMap<String, String>();
		data.put("oldMobileVfyStr", oldMobileVfyStr);
		data.put("oldSmsCode", oldSmsCode);
		data.put("newMobileVfyStr", newMobileVfyStr);
		data.put("newSmsCode", newSmsCode);
		data.put("pwd", pwd);
		data.put("newMobile", newMobile);
		data.put("pwdVfyStr", pwdVfyStr);
		return call(activity, data, "https://pay.yy.com/hjb/api/phone/modifyphone");
	}
	// 绑定手机号码
	public static ResponseResult bindPhone(Activity activity, String mobile, String smsCode,
			String mobileVfyStr) {
		Map<String, String> data = new HashMap<String, String>();
		data.put("newMobile", mobile);
		data.put("newSmsCode", smsCode);
		data.put("newMobileVfyStr", mobileVfyStr);
		return call(activity, data, "https://pay.yy.com/hjb/api/phone/setphone");
	}
	
	
	/**
	 * 查询玩家信用信息
	 * @param activity
	 * @param accountId
	 * @param productId
	 * @param productNum
	 * @param amount
	 * @param activityId
	 * @return
	 */
	public static ResponseResult queryUserCreditInfo(Activity activity, String accountId, String productId,
			String productNum, String amount, String activityId) {
		// accountId is always sent. The other four are sent only when not blank, and productNum
		// travels as "quantity": productNum "2" with a blank amount sends quantity=2 and no amount
		// key.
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
		return call(activity, map, "https://pay.yy.com/hjb/api/phone/querycredit");
	}
	
	/**
	 * 
	 * @param activity
	 * @param accountId
	 * @param productId
	 * @param productNum
	 * @param amount
	 * @param activityId
	 * @return
	 */
	public static ResponseResult queryUserCreditInfoAble(Activity activity, String accountId, String productId,
			String productNum, String amount, String activityId) {
		// Builds exactly the same parameters as queryUserCreditInfo and differs only in the
		// endpoint.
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
		return call(activity, map, "https://pay.yy.com/hjb/api/phone/querycreditAble");
	}
	
	/**
	 * 查询玩家信用信息
	 * @param activity
	 * @param accountId
	 * @return
	 */
	public static ResponseResult queryUserCreditInfo(Activity activity, String accountId) {
		// Passes null for product, quantity, amount and activity, so accountId is the only
		// parameter this overload guarantees.
		return queryUserCreditInfo(activity, accountId, null, null, null, null);
	}
	
	public static ResponseResult queryUserCreditIsAllowAc(Activity activity, String accountId) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("accountId", accountId);
		return call(activity, map, "https://pay.yy.com/hjb/api/phone/isallowactivecredit");
	}
	
	/**
	 * 激活信用
	 * @param activity
	 * @param accountId
	 * @return
	 */
	public static ResponseResult activeCredit(Activity activity, String accountId) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("accountId", accountId);
		return call(activity, map, "https://pay.yy.com/hjb/api/phone/activecredit");
	}
	public static ResponseResult zmxyAuthUser(Context activity, String accountId) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("accountId", accountId);
		return call(activity, map, "https://pay.yy.com/hjb/api/phone/queryAuthUser");
	}
	/**
	 * 上传身份证图片
	 * @param activity
	 * @param files
	 * @return
	 */
	public static BaseReturn<Map<String, String>> uploadIdPicture(Activity activity,List<String> files ) {
		String interfaceUrl = "https://pay.yy.com/hjb/api/phone/duobao/uploadIdFile";
		// Raw BaseReturn, so the error BaseReturns from ExceptionEnums can be assigned before the
		// typed result is set.
		BaseReturn baseReturn;
		try {
			ResponseResult ret = callFileUpload(activity,"idPicture", files, interfaceUrl);
			// A null response becomes the unknown-exception return. Any Throwable thrown in the
			// try, from the upload or the parsing, becomes the network-timeout return instead.
			if(ret == null){
				baseReturn = ExceptionEnums.API_UNKNOW_EXCEPTION.toBaseReturn();
			}else {
				baseReturn = new BaseReturn<>();
				// Code and message are copied before checking success, so a non-zero server code
				// reaches the caller as-is with no result map.
				baseReturn.setCode(ret.getResultCode());
				baseReturn.setMsg(ret.getMsg());
				if (ret.getResultCode() == 0) {
					Map<String, String> temp = InterfaceUtils.getResponseResult(ret.getJsonData());
					if (temp != null) {
						Map<String, String> urls = new HashMap<String, String>(files.size());
						int index = 0;
						// Reply keys are positional and 1-based: for files [a.jpg, b.jpg] the
						// payload must hold file1 and file2, giving {a.jpg → file1 value, b.jpg →
						// file2 value}. The first missing key drops the partial map and returns
						// API_EXCEPTION.
						for (String file : files) {
							index++;
							String str = temp.get("file" + index);
							if (str != null) {
								urls.put(file, str);
							} else {
								baseReturn = ExceptionEnums.API_EXCEPTION.toBaseReturn();
								return baseReturn;
							}
						}
						baseReturn.setResult(urls);
					} else {
						baseReturn = ExceptionEnums.API_EXCEPTION.toBaseReturn();
					}
				} 
			}
		} catch (Throwable e) {
			baseReturn = ExceptionEnums.API_NETWORK_TIMEOUT_EXCEPTION.toBaseReturn();
		}
		return baseReturn;
	}
	
	/**
	 * 查询消息数量
	 * @param activity
	 * @param accountId
	 * @return
	 */
	public static BaseReturn<Integer> queryMessageCount(Activity activity, String accountId) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("accountId", accountId);
		ResponseResult info = call(activity, map, "https://pay.yy.com/hjb/api/phone/getNewMessageCount");
		
		
		// The result is preset to 0, so a failed call, a missing newCount or a failed parse all
		// report 0 alongside the server's code and message.
		BaseReturn<Integer> ret = new BaseReturn<>(info.getResultCode(), info.getMsg());
		ret.setResult(0);
		if (info.isSuccess()) {
			Map<String, String> responseResult = InterfaceUtils.getResponseResult(info.getJsonData());
			String count = responseResult.get("newCount");
			if (count != null) {
				try {
					// "5" yields 5. A non-numeric value such as "abc" throws, the catch swallows
					// it, and the preset 0 stays.
					int no = Integer.parseInt(count);
					ret.setResult(no);
				}catch (Throwable e){
					
				}
			}
		}
		return ret;
	}
	
	
}
