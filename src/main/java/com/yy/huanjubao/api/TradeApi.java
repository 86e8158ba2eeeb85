/*
 * Builds request fields for trade, recharge and credit history queries, payments, plain recharges,
 * discount lookups, the yb balance and pay-lock calls, and request-code lookups. Each method sends
 * its map through AbstractApi.call with a fixed address. The no-argument query overloads fill in a
 * default window running from six months back to now and delegate to the full overloads. All
 * payments go through the shared pay method, and payAccount and payRecharge only choose the
 * address suffix it appends to the base address.
 */
package com.yy.huanjubao.api;

import android.app.Activity;
import android.util.Log;

import com.yy.huanjubao.util.DecimalUtil;
import com.yy.huanjubao.util.HJBStringUtils;
import com.yy.huanjubao.util.MD5Util;
import com.yy.huanjubao.util.TimeUtil;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 交易查询、充值、支付等接口
 */
public class TradeApi extends AbstractApi {

	/**
	 * PAYENTRY_ID_ALIWALLET is what pay and recharge send when no payEntryId is given.
	 */
	public static final String PAYENTRY_ID_WEPAYWALLET = "WXWALLET";

	public static final String PAYENTRY_ID_ALIWALLET = "ALIWALLET";

	/**
	 * pay sends payMethod as it receives it and does not check it against these values.
	 */
	public static final String PAY_METHOD_BALANCE = "0";

	public static final String PAY_METHOD_RECHARGE = "2";

	/**
	 * 查询从6个月之前到现在的交易记录，count 设置为较大的值以返回所有的数据
	 * 
	 * @return 返回从6个月之前到现在的交易记录
	 */
	public static ResponseResult querytradeApi(Activity activity) {

		// Offset 0 and a count of 10000 over six months are the defaults used to fetch the whole
		// window in one page.
		String start = "0";

		int count = 10000;

		Calendar calender = Calendar.getInstance();
		// Calendar.add clamps the day when the target month is shorter, so a call on 31 August
		// gives 28 or 29 February.
		calender.add(Calendar.MONTH, -6);

		Date startTime = calender.getTime();
		Date endTime = new Date();

		return querytradeApi(activity, start, count, calender, startTime,
				endTime);
	}

	/**
	 * 查询交易记录
	 * 
	 * @param start
	 * @param count
	 * @param calendar
	 * @param startTime
	 * @param endTime
	 * @return
	 */
	public static ResponseResult querytradeApi(Activity activity,
			String start, int count, Calendar calendar, Date startTime,
			Date endTime) {

		String callUrlAddress = "https://pay.wallet.example/hjb/api/phone/querytrade";

		Map<String, String> data = new HashMap<String, String>();
		data.put("start", start);
		data.put("count", String.valueOf(count));

		// Times are sent as whole Unix seconds: a Date of 1700000000999 ms becomes "1700000000",
		// because integer division drops the leftover milliseconds.
		data.put("startTime", String.valueOf(startTime.getTime() / 1000));
		data.put("endTime", String.valueOf(endTime.getTime() / 1000));
		Log.i("querytrade data", data.toString());

		return call(activity, data, callUrlAddress);
	}

	/**
	 * 查询充值记录
	 * 
	 * @param start
	 * @param count
	 * @param calendar
	 * @param startTime
	 * @param endTime
	 * @return
	 */
	public static ResponseResult queryRechargeApi(Activity activity,
			String start, int count, Calendar calendar, Date startTime,
			Date endTime) {
		String callUrlAddress = "https://pay.wallet.example/hjb/api/phone/queryrecharge";

		Map<String, String> data = new HashMap<String, String>();
		data.put("start", start);
		data.put("count", String.valueOf(count));

		data.put("startTime", String.valueOf(startTime.getTime() / 1000));
		data.put("endTime", String.valueOf(endTime.getTime() / 1000));
		Log.i("queryrecharge data", data.toString());

		// The full result, including the raw reply text, is logged before it is returned.
		ResponseResult res = call(activity, data, callUrlAddress);
		Log.i("queryrecharge data", res.toString());
		return res;
	}

	/**
	 * Uses the same six-month, 10000-record defaults as the no-argument querytradeApi.
	 */
	public static ResponseResult queryRechargeApi(Activity activity) {
		String start = "0";

		int count = 10000;

		Calendar calender = Calendar.getInstance();
		calender.add(Calendar.MONTH, -6);

		Date startTime = calender.getTime();
		Date endTime = new Date();

		return queryRechargeApi(activity, start, count, calender, startTime,
				endTime);
	}

	/**
	 * @param appId
	 * @param appName
	 * @param thirdOrderId
	 *            第三方订单号
	 * @param orderAmount
	 *            订单金额
	 * @param consumeAmount
	 * @param productId
	 *            商品编号
	 * @param productName
	 *            商品名称
	 * @param productNum
	 *            商品数量
	 * @param productPrice
	 *            商品单价
	 * @param address
	 *            接口路径，如 hjb/api/phone/payaccount 或 hjb/api/phone/payrecharge
	 * @return
	 */
	public static ResponseResult pay(String appId, String appName,
			Activity activity, String payMethod, String payEntryId,
			String payerAccountId, String passport, String thirdOrderId,
			BigDecimal orderAmount, BigDecimal consumeAmount,
			BigDecimal rechargeAmount, BigDecimal pointAmount,
			BigDecimal creditAmount, long pointValue, String productId,
			String productName, int productNum, BigDecimal productPrice,
			String benfitAccount, String pwdVfyStr, String pwd,
			String mobileVfyStr, String smsCode, String remark,
			String orderCreateTime, String qrcodeId, String activityId,
			String duobaoQuantity, String eyjbMobile, String address) {

		Map<String, String> data = new HashMap<String, String>();

		// 有必要参数
		data.put("appId", appId);
		data.put("appName", appName);

		if (!HJBStringUtils.isBlank(thirdOrderId)) {
			data.put("thirdOrderId", thirdOrderId);
		}

		// orderAmount, rechargeAmount and consumeAmount are always formatted with
		// DecimalUtil.getFMTAmount and sent, while pointAmount and creditAmount are sent only when
		// non-null.
		data.put("orderAmount", DecimalUtil.getFMTAmount(orderAmount));
		// productId must not be null, because the equals call below dereferences it.
		data.put("productId", productId);

		// For product "01" the count is folded into the name, so "Gem" with productNum 3 becomes
		// "Gem X 3个"; any other product keeps its plain name.
		data.put("productName",
				productId.equals("01") ? productName + " X " + productNum + "个"
						: productName);
		data.put("productNum", String.valueOf(productNum));
		// productPrice goes through BigDecimal.toString via String.valueOf, not through
		// getFMTAmount like the amounts above.
		data.put("productPrice", String.valueOf(productPrice));
		data.put("orderCreateTime", orderCreateTime);

		data.put("payMethod", payMethod);

		// A blank payEntryId falls back to PAYENTRY_ID_ALIWALLET, so the field is always present.
		if (!HJBStringUtils.isBlank(payEntryId)) {
			data.put("payEntryId", payEntryId);
		} else {
			data.put("payEntryId", PAYENTRY_ID_ALIWALLET);
		}

		if (!HJBStringUtils.isBlank(benfitAccount)) {
			data.put("benefitAccount", benfitAccount);
		}

		data.put("payerAccountId", payerAccountId);

		data.put("rechargeAmount", DecimalUtil.getFMTAmount(rechargeAmount));

		data.put("consumeAmount", DecimalUtil.getFMTAmount(consumeAmount));

		// pointValue is sent only together with pointAmount, so it is ignored whenever pointAmount
		// is null.
		if (pointAmount != null) {
			data.put("pointAmount", DecimalUtil.getFMTAmount(pointAmount));
			data.put("pointValue", String.valueOf(pointValue));
		}

		if (creditAmount != null) {
			data.put("creditAmount", DecimalUtil.getFMTAmount(creditAmount));
		}

		// The password is sent only with a non-blank pwdVfyStr, and then only as the value
		// MD5Util.toMD5PayPwd builds from pwd, passport and that string.
		if (!HJBStringUtils.isBlank(pwdVfyStr)) {
			data.put("pwdVfyStr", pwdVfyStr);
			data.put("pwd", MD5Util.toMD5PayPwd(pwd, passport, pwdVfyStr));
		}

		// smsCode is added only together with a non-blank mobileVfyStr.
		if (!HJBStringUtils.isBlank(mobileVfyStr)) {
			data.put("mobileVfyStr", mobileVfyStr);
			data.put("smsCode", smsCode);
		}

		data.put("remark", remark);

		if (!HJBStringUtils.isBlank(qrcodeId)) {
			data.put("qrcodeId", qrcodeId);
		}

		// A non-blank activityId adds duobaoQuantity, the current Unix time from TimeUtil, and
		// eyjbMobile under the key "mobile".
		if (!HJBStringUtils.isBlank(activityId)) {
			data.put("activityId", activityId);
			data.put("duobaoQuantity", duobaoQuantity);
			data.put("duobaoOrderTime",
					String.valueOf(TimeUtil.getUnixTime()));
			data.put("mobile", eyjbMobile);
		}

		// address is joined straight after the base, which already ends in a slash, so it must not
		// start with one, e.g. "hjb/api/phone/payaccount".
		return call(activity, data, "https://pay.wallet.example/" + address);

	}

	/**
	 * @param appId
	 * @param appName
	 * @param thirdOrderId
	 * @param orderAmount
	 * @param consumeAmount
	 * @param productId
	 * @param productName
	 * @param productNum
	 * @param productPrice
	 * @return
	 */
	public static ResponseResult payAccount(Activity activity, String appId,
			String appName, String payMethod, String payEntryId,
			String payerAccountId, String passport, String thirdOrderId,
			BigDecimal orderAmount, BigDecimal consumeAmount,
			BigDecimal rechargeAmount, BigDecimal pointAmount,
			BigDecimal creditAmount, long pointValue, String productId,
			String productName, int productNum, BigDecimal productPrice,
			String benfitAccount, String pwdVfyStr, String pwd,
			String mobileVfyStr, String smsCode, String remark,
			String orderCreateTime, String qrcodeId, String activityId,
			String duobaoQuantity, String eyjbMobile) {

		// payAccount and payRecharge take the same fields and differ only in the address suffix
		// they pass. Here activity is the first parameter, while in pay's own parameter list it
		// comes third.
		return pay(appId, appName, activity, payMethod, payEntryId, payerAccountId,
				passport, thirdOrderId, orderAmount, consumeAmount, rechargeAmount,
				pointAmount, creditAmount, pointValue, productId, productName,
				productNum, productPrice, benfitAccount, pwdVfyStr, pwd,
				mobileVfyStr, smsCode, remark, orderCreateTime, qrcodeId,
				activityId, duobaoQuantity, eyjbMobile, "hjb/api/phone/payaccount");
	}

	public static ResponseResult payRecharge(Activity activity, String appId,
			String appName, String payMethod, String payEntryId, String payerAccountId,
			String passport, String thirdOrderId, BigDecimal orderAmount,
			BigDecimal consumeAmount, BigDecimal rechargeAmount,
			BigDecimal pointAmount, BigDecimal creditAmount, long pointValue,
			String productId, String productName, int productNum,
			BigDecimal productPrice, String benfitAccount, String pwdVfyStr,
			String pwd, String mobileVfyStr, String smsCode, String remark,
			String orderCreateTime, String qrcodeId, String activityId,
			String duobaoQuantity, String eyjbMobile) {

		return pay(appId, appName, activity, payMethod, payEntryId, payerAccountId,
				passport, thirdOrderId, orderAmount, consumeAmount, rechargeAmount,
				pointAmount, creditAmount, pointValue, productId, productName,
				productNum, productPrice, benfitAccount, pwdVfyStr, pwd,
				mobileVfyStr, smsCode, remark, orderCreateTime, qrcodeId,
				activityId, duobaoQuantity, eyjbMobile, "hjb/api/phone/payrecharge");
	}

	/**
	 * 无密码充值
	 * 
	 * @param activity
	 * @param payEntryId
	 * @param rechargeAmount
	 * @return
	 */
	public static ResponseResult recharge(Activity activity, String payEntryId,
			String rechargeAmount, String remark) {

		Map<String, String> data = new HashMap<String, String>();

		// A blank payEntryId falls back to PAYENTRY_ID_ALIWALLET, as in pay.
		if (HJBStringUtils.isBlank(payEntryId)) {
			data.put("payEntryId", PAYENTRY_ID_ALIWALLET);
		} else {
			data.put("payEntryId", payEntryId);
		}

		// rechargeAmount is sent as the caller's string, without the getFMTAmount formatting pay
		// applies, and no password fields are added.
		data.put("rechargeAmount", rechargeAmount);

		return call(activity, data, "https://pay.wallet.example/hjb/api/phone/recharge");
	}

	/**
	 * 查询优惠
	 * 
	 * @param activity
	 * @param productId
	 *            商品编号
	 * @param productName
	 *            商品名称
	 * @param productNum
	 *            该类商品的个数
	 * @param benefitAccount
	 *            收款人账号
	 * @return
	 */
	public static ResponseResult queryDiscount(Activity activity,
			String productId, String productName, String productNum,
			String benefitAccount) {
		Map<String, String> data = new HashMap<String, String>();

		data.put("productId", productId);
		data.put("productName", productName);
		data.put("productNum", productNum);
		data.put("benefitAccount", benefitAccount);
		return call(activity, data, "https://pay.wallet.example/hjb/api/phone/querydiscount");
	}

	public static ResponseResult getYBBalance(Activity activity) {

		Map<String, String> data = new HashMap<String, String>();

		// No fields of its own: an empty map goes to call.
		return call(activity, data, "https://pay.wallet.example/hjb/api/phone/yb/getaccountbalance");
	}
	
	public static ResponseResult queryYBPayLock(Activity activity) {

		Map<String, String> data = new HashMap<String, String>();

		return call(activity, data, "https://pay.wallet.example/hjb/api/phone/yb/getuserps");
	}
	
	/**
	 * command is sent exactly as given.
	 */
	public static ResponseResult setYBPayLock(Activity activity,String command) {

		Map<String, String> data = new HashMap<String, String>();
		data.put("command", command);

		return call(activity, data, "https://pay.wallet.example/hjb/api/phone/yb/resetuserps");
	}
	

	/**
	 * 获取索取码内容
	 * 
	 * @param activity
	 * @param qrcodeId
	 *            索取码内容
	 * @param sign
	 *            签名
	 * @return
	 */
	public static ResponseResult getqrcodeinfo(Activity activity,
			String qrcodeId, String sign) {
		Map<String, String> data = new HashMap<String, String>();
		data.put("qrcodeId", qrcodeId);
		data.put("sign", sign);

		return call(activity, data, "https://pay.wallet.example/hjb/api/phone/getqrcodeinfo");
	}
	
	public static ResponseResult queryUserCreditHistory(Activity activity) {

		String start = "0";

		// Unlike the trade and recharge defaults, this history asks for 100 records and passes the
		// count as a string.
		String count = "100";

		Calendar calender = Calendar.getInstance();
		calender.add(Calendar.MONTH, -6);

		Date startTime = calender.getTime();
		Date endTime = new Date();

		// The dates are sent as TimeUtil.format text rather than as Unix seconds.
		return queryUserCreditHistory(activity, start, count, calender,
				TimeUtil.format(startTime), TimeUtil.format(endTime));
	}

	
	/**
	 * Sends the four strings as given, so startTime and endTime must already be formatted, as the
	 * no-argument overload does with TimeUtil.format.
	 */
	public static ResponseResult queryUserCreditHistory(Activity activity,
			String start, String count, Calendar calender, String startTime,
			String endTime) {

		Map<String, String> map = new HashMap<String, String>();
		map.put("start", start);
		map.put("count", count);
		map.put("startTime", startTime);
		map.put("endTime", endTime);
		
		

		return call(activity, map, "https://pay.wallet.example/hjb/api/phone/querycredittrade");
	}

	

}
