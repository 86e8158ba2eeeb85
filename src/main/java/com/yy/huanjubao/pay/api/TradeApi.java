/*
 * Wraps the account, payment, recharge and card-exchange endpoints of a pay service as static
 * helpers that fill a request map and hand it with an endpoint to the inherited call. Most methods
 * follow one pattern: build a HashMap of string fields, add optional fields only when present,
 * then return the inherited call's ResponseResult unchanged. The payment family funnels through
 * pay or payForFastPay, which build one shared field set; payAccount, payRecharge and
 * payRechargeForFastPay only choose the builder and the endpoint path. Methods whose maps hold
 * lists (cards, cardList) use Object-valued maps and the four-argument call with true. Only
 * queryAllPayEntryApi goes further and turns the response into a typed BaseReturn, mapping
 * failures to ExceptionEnums values.
 */
package com.yy.huanjubao.pay.api;

import android.app.Activity;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.yy.huanjubao.common.AbstractApi;
import com.yy.huanjubao.common.BaseReturn;
import com.yy.huanjubao.common.ExceptionEnums;
import com.yy.huanjubao.common.ResponseResult;
import com.yy.huanjubao.pay.model.QueryPayEntryRsp;
import com.yy.huanjubao.util.DecimalUtil;
import com.yy.huanjubao.util.HJBStringUtils;
import com.yy.huanjubao.util.MD5Util;
import com.yy.huanjubao.util.TimeUtil;
import com.yy.huanjubao.ybrecharge.model.Card;
import com.yy.huanjubao.ybrecharge.model.CardConvert;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TradeApi extends AbstractApi {

	/**
	 * Values sent as the payEntryId field. PAYENTRY_ID_ALIWALLET is the fallback used by pay,
	 * payForFastPay and recharge when the caller's entry is blank, and PAYENTRY_ID_FASTPAY is the
	 * fixed entry of quickPayWap.
	 */
	public static final String PAYENTRY_ID_UNIONPAY = "UNIONPAY";
	public static final String PAYENTRY_ID_ALIWALLET = "ALIWALLET";
	public static final String PAYENTRY_ID_WEPAYWALLET = "WXWALLET";
	public static final String PAYENTRY_ID_QQWALLET = "QQPAY";
	public static final String PAYENTRY_ID_CARD = "CARD";
	public static final String PAYENTRY_ID_FASTPAY = "KUAIJIEWAP";
	public static final String PAYENTRY_ID_JDWALLET = "JDWAP";

	/**
	 * 查询默认充值方式: 0:余额支付 PAY_METHOD_BALANCE
	 */
	public static final String PAY_METHOD_BALANCE = "0";
	/**
	 * 查询默认充值方式: 2:充值支付 PAY_METHOD_RECHARGE
	 */
	public static final String PAY_METHOD_RECHARGE = "2";
	/**
	 * 查询默认充值方式: 3:抢宝券支付 PAY_METHOD_DUOBAOCOUPON
	 */
	public static final String PAY_METHOD_DUOBAOCOUPON = "3";

	/**
	 * 查询行缘账户交易记录
	 * 
	 * @param context
	 * @return
	 */
	public static ResponseResult querytradeApi(Activity context) {
		// Defaults for the paged query: records from index "0", at most 10000 of them.
		String start = "0";
		int count = 10000;
		Calendar time = Calendar.getInstance();
		// The window runs from six months before the current moment up to now; Calendar handles
		// month lengths, so a day-of-month the earlier month lacks is clamped to that month's last
		// day.
		time.add(Calendar.MONTH, -6);
		Date startTime = time.getTime();
		Date endTime = new Date();
		// The time Calendar is passed through as well as its Date; the overload reads only
		// startTime and endTime from it.
		return querytradeApi(context, start, count, time, startTime, endTime);
	}

	/**
	 * 查询行缘账户交易记录
	 * 
	 * @param context
	 * @param start
	 *            0 记录开始下标 count 10000 最大记录数
	 * @param startTime
	 * @param endTime
	 * @return
	 */

	public static ResponseResult querytradeApi(Activity context, String start,
			int count, Calendar time, Date startTime, Date endTime) {

		String interfaceUrl = "https://pay.service.example/hjb/api/phone/querytrade";
		Map<String, String> data = new HashMap<String, String>();
		data.put("start", start);
		data.put("count", count + "");
		// Dates go out as whole Unix seconds, so the milliseconds are cut by integer division,
		// e.g. getTime() of 1000000000999 becomes "1000000000".
		data.put("startTime", startTime.getTime() / 1000 + "");
		data.put("endTime", endTime.getTime() / 1000 + "");
		Log.i("querytrade data", data.toString());
		// Whatever the inherited call returns, including null or an error result, is passed
		// straight back to the caller.
		return call(context, data, interfaceUrl);
	}

	/**
	 * Builds the same start, count and seconds-based window fields as querytradeApi, but for
	 * recharge records, and logs the response too.
	 */
	public static ResponseResult queryRechargeApi(Activity context,
			String start, int count, Calendar time, Date startTime, Date endTime) {

		String interfaceUrl = "https://pay.service.example/hjb/api/phone/queryrecharge";
		Map<String, String> data = new HashMap<String, String>();
		data.put("start", start);
		data.put("count", count + "");
		data.put("startTime", startTime.getTime() / 1000 + "");
		data.put("endTime", endTime.getTime() / 1000 + "");
		Log.i("queryrecharge data", data.toString());
		// The response is logged with rr.toString(), so a null result here throws a
		// NullPointerException rather than being returned.
		ResponseResult rr = call(context, data, interfaceUrl);
		Log.i("queryrecharge data", rr.toString());
		return rr;
	}

	/**
	 * Lists the payment entries available for an amount, product and beneficiary, and is the only
	 * method here that turns the response into a typed BaseReturn instead of returning the raw
	 * ResponseResult.
	 */
	public static BaseReturn<QueryPayEntryRsp> queryAllPayEntryApi(
			Activity context, String payAmount, String productId,
			String benefitAccount) {

		BaseReturn<QueryPayEntryRsp> rsp;

		String interfaceUrl = "https://pay.service.example/hjb/api/phone/queryAllPayEntry";
		Map<String, String> data = new HashMap<String, String>();
		// The channel field is fixed at "40" for every request from this method; callers cannot
		// change it.
		data.put("channel", "40");
		data.put("payAmount", payAmount);
		data.put("productId", productId);
		data.put("benefitAccount", benefitAccount);
		Log.i("queryrecharge data", data.toString());
		try {
			ResponseResult rr = call(context, data, interfaceUrl);
			// A null result from call is reported as API_UNKNOW_EXCEPTION, separate from the catch
			// below, so the caller still gets a BaseReturn.
			if (rr == null) {
				rsp = ExceptionEnums.API_UNKNOW_EXCEPTION.toBaseReturn();
				return rsp;
			}
			Log.i("queryrecharge data", rr.toString());

			// The anonymous TypeToken subclass keeps the generic type QueryPayEntryRsp at runtime
			// so responseToResturn can deserialize the payload into it.
			Type entityType = new TypeToken<QueryPayEntryRsp>() {
			}.getType();

			rsp = TradeApi.responseToResturn(rr, entityType);

		} catch (Throwable e) {

			// Any Throwable thrown by the call, the logging or the conversion is reported as
			// API_NETWORK_TIMEOUT_EXCEPTION, whatever its real cause, so this method does not
			// throw to its caller.
			rsp = ExceptionEnums.API_NETWORK_TIMEOUT_EXCEPTION.toBaseReturn();
		}

		return rsp;
	}

	/**
	 * Same defaults as the parameterless querytradeApi: index "0", up to 10000 records, the last
	 * six months up to now.
	 */
	public static ResponseResult queryRechargeApi(Activity context) {
		String start = "0";
		int count = 10000;
		Calendar time = Calendar.getInstance();
		time.add(Calendar.MONTH, -6);
		Date startTime = time.getTime();
		Date endTime = new Date();
		return queryRechargeApi(context, start, count, time, startTime, endTime);
	}

	/**
	 * 支付
	 * 
	 * @param context
	 * @return
	 */

	public static ResponseResult pay(String appId, String appName,
			Activity context, String payMethod, String payEntryId,
			String payerAccountId, String passport,String thirdOrderId, BigDecimal orderAmount,
			BigDecimal consumeAmount, BigDecimal rechargeAmount,
			BigDecimal pointAmount, BigDecimal creditAmount,
			BigDecimal duobaoCouponAmount, long pointValue, String productId,
			String productName, int productNum, BigDecimal productPrice,
			String benfitAccount, String pwdVfyStr, String pwd,
			String mobileVfyStr, String smsCode, String remark,
			String orderCreateTime, String qrcodeId, String activityId,
			String duobaoQuantity, String mobile, String address) {

		// Builds the shared payment request for payAccount and payRecharge; address is a relative
		// path appended to the fixed base, and it selects the endpoint. productId must be
		// non-null, because equals is called on it.
		Map<String, String> data = new HashMap<String, String>();
		data.put("appId", appId);
		data.put("appName", appName);

		// Optional fields are added only when non-blank, so a blank value sends no key at all
		// rather than an empty one.
		if (!HJBStringUtils.isBlank(thirdOrderId)) {
			data.put("thirdOrderId", thirdOrderId);
		}

		data.put("orderAmount", DecimalUtil.getFMTAmount(orderAmount)); // 订单中货币总金额，以分为单位
		data.put("productId", productId);
		// For product "01" the quantity is folded into the display name, e.g. productName "Gold"
		// with productNum 5 becomes "Gold X 5个"; other products keep the name as given.
		if (productId.equals("01")) { // 商品id。01表示元宝
			productName = productName + " X " + productNum + "个";
		}
		data.put("productName", productName);
		data.put("productNum", productNum + "");
		// productPrice goes out through BigDecimal.toString rather than getFMTAmount, so it keeps
		// its own scale and is not formatted like the other amounts.
		data.put("productPrice", productPrice + "");
		data.put("orderCreateTime", orderCreateTime);
		data.put("payMethod", payMethod);

		// 共同参数
		if (!HJBStringUtils.isBlank(payEntryId)) {
			data.put("payEntryId", payEntryId);
		} else {
			// A blank payEntryId falls back to PAYENTRY_ID_ALIWALLET, so every request carries
			// some payEntryId.
			data.put("payEntryId", PAYENTRY_ID_ALIWALLET);
		}
		if (!HJBStringUtils.isBlank(benfitAccount)) {
			data.put("benefitAccount", benfitAccount);
		}

		data.put("payerAccountId", payerAccountId);
		data.put("rechargeAmount", DecimalUtil.getFMTAmount(rechargeAmount)); // ,
																				// 币账户支付，充值金额，以分为单位
		data.put("consumeAmount", DecimalUtil.getFMTAmount(consumeAmount));// 消费金额，元宝账户充值使用,充值为币数*100:元:分
		// pointValue is sent only together with pointAmount; with a null pointAmount neither key
		// appears, whatever pointValue is.
		if (pointAmount != null) {
			data.put("pointAmount", DecimalUtil.getFMTAmount(pointAmount));// 购物券账户支付，支付金额
			data.put("pointValue", pointValue + "");
		}
		if (creditAmount != null) {
			data.put("creditAmount", DecimalUtil.getFMTAmount(creditAmount));// 信虫账户支付，支付金额
		}
		
		// The coupon amount goes out under the key duobaoCoupon, not duobaoCouponAmount.
		if (duobaoCouponAmount != null ) {
			data.put("duobaoCoupon", DecimalUtil.getFMTAmount(duobaoCouponAmount));
		}

		// The password is sent only when a password verification string exists, and then only as
		// MD5Util.toMD5PayPwd of pwd, passport and pwdVfyStr; passport is used nowhere else, and
		// without pwdVfyStr neither pwd nor pwdVfyStr is sent.
		if (!HJBStringUtils.isBlank(pwdVfyStr)) {
			data.put("pwdVfyStr", pwdVfyStr);
			data.put("pwd", MD5Util.toMD5PayPwd(pwd, passport, pwdVfyStr));
		}
		// The SMS code goes with its mobile verification string; when mobileVfyStr is blank,
		// smsCode is dropped even if supplied.
		if (!HJBStringUtils.isBlank(mobileVfyStr)) {
			data.put("mobileVfyStr", mobileVfyStr);
			data.put("smsCode", smsCode);
		}

		// remark is always put, even when null.
		data.put("remark", remark);

		if (!HJBStringUtils.isBlank(qrcodeId)) {
			data.put("qrcodeId", qrcodeId);
		}

		// The activity fields are tied together: duobaoQuantity, mobile and a freshly taken
		// duobaoOrderTime are sent only when activityId is present.
		if (!HJBStringUtils.isBlank(activityId)) {
			data.put("activityId", activityId);
			data.put("duobaoQuantity", duobaoQuantity);
			// duobaoOrderTime is read when the request is built, not taken from orderCreateTime.
			data.put("duobaoOrderTime", TimeUtil.getUnixTime() + "");
			data.put("mobile", mobile);
		}

		// Only this line fixes the host; callers supply the path through address.
		return call(context, data, "https://pay.service.example/" + address);
	}
	

	/**
	 * 支付 fastPay
	 * 
	 * @param context
	 * @return
	 */

	public static ResponseResult payForFastPay(String appId, String appName,
			Activity context, String payMethod, String payEntryId,
			String payerAccountId, String passport,String thirdOrderId, BigDecimal orderAmount,
			BigDecimal consumeAmount, BigDecimal rechargeAmount,
			BigDecimal pointAmount, BigDecimal creditAmount, long pointValue,
			String productId, String productName, int productNum,
			BigDecimal productPrice, String benfitAccount, String pwdVfyStr,
			String pwd, String mobileVfyStr, String smsCode, String remark,
			String orderCreateTime, String qrcodeId, String activityId,
			String duobaoQuantity, String mobile, String address, String ticket,
			String deviceId) {

		// Builds the same fields as pay, except that there is no duobaoCoupon field and ticket and
		// deviceId are added at the end; keep the two builders in step when a shared field
		// changes.
		Map<String, String> data = new HashMap<String, String>();
		data.put("appId", appId);
		data.put("appName", appName);

		if (!HJBStringUtils.isBlank(thirdOrderId)) {
			data.put("thirdOrderId", thirdOrderId);
		}

		data.put("orderAmount", DecimalUtil.getFMTAmount(orderAmount)); // 订单中货币总金额，以分为单位
		data.put("productId", productId);
		if (productId.equals("01")) { // 商品id。01表示元宝
			productName = productName + " X " + productNum + "个";
		}
		data.put("productName", productName);
		data.put("productNum", productNum + "");
		data.put("productPrice", productPrice + "");
		data.put("orderCreateTime", orderCreateTime);
		data.put("payMethod", payMethod);

		// 共同参数
		if (!HJBStringUtils.isBlank(payEntryId)) {
			data.put("payEntryId", payEntryId);
		} else {
			data.put("payEntryId", PAYENTRY_ID_ALIWALLET);
		}
		if (!HJBStringUtils.isBlank(benfitAccount)) {
			data.put("benefitAccount", benfitAccount);
		}

		data.put("payerAccountId", payerAccountId);
		data.put("rechargeAmount", DecimalUtil.getFMTAmount(rechargeAmount)); // ,
																				// 币账户支付，充值金额，以分为单位
		data.put("consumeAmount", DecimalUtil.getFMTAmount(consumeAmount));// 消费金额，元宝账户充值使用,充值为币数*100:元:分
		if (pointAmount != null) {
			data.put("pointAmount", DecimalUtil.getFMTAmount(pointAmount));// 购物券账户支付，支付金额
			data.put("pointValue", pointValue + "");
		}
		if (creditAmount != null) {
			data.put("creditAmount", DecimalUtil.getFMTAmount(creditAmount));// 信虫账户支付，支付金额
		}

		if (!HJBStringUtils.isBlank(pwdVfyStr)) {
			data.put("pwdVfyStr", pwdVfyStr);
			data.put("pwd", MD5Util.toMD5PayPwd(pwd, passport, pwdVfyStr));
		}
		if (!HJBStringUtils.isBlank(mobileVfyStr)) {
			data.put("mobileVfyStr", mobileVfyStr);
			data.put("smsCode", smsCode);
		}

		data.put("remark", remark);

		if (!HJBStringUtils.isBlank(qrcodeId)) {
			data.put("qrcodeId", qrcodeId);
		}

		if (!HJBStringUtils.isBlank(activityId)) {
			data.put("activityId", activityId);
			data.put("duobaoQuantity", duobaoQuantity);
			data.put("duobaoOrderTime", TimeUtil.getUnixTime() + "");
			data.put("mobile", mobile);
		}
		// Unlike the optional fields above, ticket and deviceId are always put, so null values
		// still produce keys.
		data.put("ticket", ticket);
		data.put("deviceId", deviceId);

		// The endpoint comes from address in the same way as in pay.
		return call(context, data, "https://pay.service.example/" + address);
	}

	/**
	 * 账户支付
	 * 
	 * @param context
	 * @return
	 */

	public static ResponseResult payAccount(Activity context, String appId,
			String appName, String payMethod, String payEntryId,
			String payerAccountId, String passport,String thirdOrderId, BigDecimal orderAmount,
			BigDecimal consumeAmount, BigDecimal rechargeAmount,
			BigDecimal pointAmount, BigDecimal creditAmount,
			BigDecimal duobaoCoupon, long pointValue, String productId,
			String productName, int productNum, BigDecimal productPrice,
			String benfitAccount, String pwdVfyStr, String pwd,
			String mobileVfyStr, String smsCode, String remark,
			String orderCreateTime, String qrcodeId, String activityId,
			String duobaoQuantity, String mobile) {
		// Payment from the account balance: a plain pass-through to pay, with argument order moved
		// so context follows appName, and the payaccount path fixed.
		return pay(appId, appName, context, payMethod, payEntryId,
				payerAccountId, passport,thirdOrderId, orderAmount, consumeAmount, rechargeAmount,
				pointAmount, creditAmount,duobaoCoupon, pointValue, productId, productName,
				productNum, productPrice, benfitAccount, pwdVfyStr, pwd,
				mobileVfyStr, smsCode, remark, orderCreateTime, qrcodeId,
				activityId, duobaoQuantity, mobile, "hjb/api/phone/payaccount");

	}

	/**
	 * 充值 + 支付接口
	 * 
	 * @param context
	 * @return
	 */

	public static ResponseResult payRecharge(Activity context, String appId,
			String appName, String payMethod, String payEntryId,
			String payerAccountId, String passport,String thirdOrderId, BigDecimal orderAmount,
			BigDecimal consumeAmount, BigDecimal rechargeAmount,
			BigDecimal pointAmount, BigDecimal creditAmount,
			BigDecimal duobaoCoupon, long pointValue, String productId,
			String productName, int productNum, BigDecimal productPrice,
			String benfitAccount, String pwdVfyStr, String pwd,
			String mobileVfyStr, String smsCode, String remark,
			String orderCreateTime, String qrcodeId, String activityId,
			String duobaoQuantity, String mobile) {
		// Same arguments as payAccount; only the fixed payrecharge path differs, so the two share
		// one field set.
		return pay(appId, appName, context, payMethod, payEntryId,
				payerAccountId, passport,thirdOrderId, orderAmount, consumeAmount, rechargeAmount,
				pointAmount, creditAmount,duobaoCoupon, pointValue, productId, productName,
				productNum, productPrice, benfitAccount, pwdVfyStr, pwd,
				mobileVfyStr, smsCode, remark, orderCreateTime, qrcodeId,
				activityId, duobaoQuantity, mobile, "hjb/api/phone/payrecharge");

	}

	/**
	 * 充值 + 支付接口 fastPay
	 * 
	 * @param context
	 * @param appId
	 * @param appName
	 * @param payMethod
	 * @param payEntryId
	 * @param payerAccountId
	 * @param passport
	 * @param orderAmount
	 * @param consumeAmount
	 * @param rechargeAmount
	 * @param pointAmount
	 * @param creditAmount
	 * @param pointValue
	 * @param productId
	 * @param productName
	 * @param productNum
	 * @param productPrice
	 * @param benfitAccount
	 * @param pwdVfyStr
	 * @param pwd
	 * @param mobileVfyStr
	 * @param smsCode
	 * @param remark
	 * @param orderCreateTime
	 * @param qrcodeId
	 * @param activityId
	 * @param duobaoQuantity
	 * @param mobile
	 * @param ticket
	 * @param deviceId
	 * @return
	 */

	public static ResponseResult payRechargeForFastPay(Activity context,
			String appId, String appName, String payMethod, String payEntryId,
			String payerAccountId, String passport,String thirdOrderId, BigDecimal orderAmount,
			BigDecimal consumeAmount, BigDecimal rechargeAmount,
			BigDecimal pointAmount, BigDecimal creditAmount, long pointValue,
			String productId, String productName, int productNum,
			BigDecimal productPrice, String benfitAccount, String pwdVfyStr,
			String pwd, String mobileVfyStr, String smsCode, String remark,
			String orderCreateTime, String qrcodeId, String activityId,
			String duobaoQuantity, String mobile, String ticket, String deviceId) {
		// Uses the payForFastPay builder with the same payrecharge path as payRecharge, adding
		// ticket and deviceId and having no coupon argument.
		return payForFastPay(appId, appName, context, payMethod, payEntryId,
				payerAccountId, passport,thirdOrderId, orderAmount, consumeAmount, rechargeAmount,
				pointAmount, creditAmount, pointValue, productId, productName,
				productNum, productPrice, benfitAccount, pwdVfyStr, pwd,
				mobileVfyStr, smsCode, remark, orderCreateTime, qrcodeId,
				activityId, duobaoQuantity, mobile,
				"hjb/api/phone/payrecharge", ticket, deviceId);

	}

	/**
	 * 充值
	 * 
	 * @param context
	 * @param rechargeAmount
	 *            充值金额，以分为单位
	 * @param remark
	 *            订单备注，可在管理后台显示，限定为英文 字符数字
	 * @return
	 */
	public static ResponseResult recharge(Activity context,
			String payEntryId, String rechargeAmount, String remark,
			List<Card> cards,String ticket, String rechargeDeviceId) {

		// An Object-valued map is used so the cards list can be added as a list rather than a
		// string, which is why this and the card-exchange methods use the four-argument call with
		// true.
		Map<String, Object> data = new HashMap<String, Object>();
		if (HJBStringUtils.isBlank(payEntryId)) {
			data.put("payEntryId", PAYENTRY_ID_ALIWALLET);
		} else {
			data.put("payEntryId", payEntryId);
		}
		data.put("rechargeAmount", rechargeAmount);
		// ticket and deviceId are checked only for null, not blankness, so an empty string is
		// still sent.
		if (ticket != null) {
			data.put("ticket",ticket);
		}
		if (rechargeDeviceId != null) {
			data.put("deviceId",rechargeDeviceId);
		}
		// cards is sent as given; a null list leaves the key out entirely.
		if(cards != null){
			data.put("cards",cards);
		}

		// Shares its endpoint with quickPayWap; the payEntryId field tells the two kinds of
		// request apart.
		return call(context, data,
				"https://pay.service.example/hjb/api/phone/recharge", true);
	}

	/**
	 * 快捷充值
	 * 
	 * @param context
	 * @param rechargeAmount
	 * @return
	 */
	public static ResponseResult quickPayWap(Activity context,
			String rechargeAmount, String ticket, String rechargeDeviceId) {

		// A recharge fixed to the PAYENTRY_ID_FASTPAY entry, sent to the same endpoint as
		// recharge; ticket and deviceId are put even when null, and no cards are sent.
		Map<String, Object> data = new HashMap<String, Object>();

		data.put("payEntryId", PAYENTRY_ID_FASTPAY);
		data.put("rechargeAmount", rechargeAmount);
		data.put("ticket", ticket);
		data.put("deviceId", rechargeDeviceId);

		return call(context, data,
				"https://pay.service.example/hjb/api/phone/recharge", true);
	}

	/**
	 * 卡兑行缘币验证
	 * 
	 * @param context
	 * @return
	 */
	public static ResponseResult cardConvertVerify(Activity context,
			String cardType, String benefitId, List<CardConvert> cardList) {

		// Sends the card type, beneficiary and card list to the verify endpoint; the payload is
		// the same as cardConvertRecharge's, only the endpoint differs.
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("cardType", cardType);
		data.put("benefitId", benefitId);
		if (cardList != null) {
			data.put("cardList", cardList);
		}

		// A null cardList sends no cardList key, so the request then carries only cardType and
		// benefitId.
		return call(
				context,
				data,
				"https://pay.service.example/hjb/api/phone/rechargecard/verify",
				true);
	}

	/**
	 * 卡兑行缘币提交
	 * 
	 * @param context
	 * @return
	 */
	public static ResponseResult cardConvertRecharge(Activity context,
			String cardType, String benefitId, List<CardConvert> cardList) {

		// Same payload as cardConvertVerify, posted to the card recharge endpoint instead.
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("cardType", cardType);
		data.put("benefitId", benefitId);

		if (cardList != null) {
			data.put("cardList", cardList);
		}

		return call(
				context,
				data,
				"https://pay.service.example/hjb/api/phone/rechargecard/recharge",
				true);
	}

	public static ResponseResult rechargeCardQuery(Activity context,
			String rechargeId) {

		// Looks up a card recharge by its rechargeId; this uses the three-argument call since
		// every value is a string.
		Map<String, String> data = new HashMap<String, String>();
		data.put("rechargeId", rechargeId);

		return call(context, data,
				"https://pay.service.example/hjb/api/phone/queryCardRechargeResult");
	}

	/**
	 * 优惠折扣
	 * 
	 * @param context
	 * @return
	 */
	public static ResponseResult queryDiscount(Activity context,
			String productId, String productName, String productNum,
			String benefitAccount) {
		// All four fields are put unchecked, including null ones, and productNum is passed as the
		// caller's string without conversion.
		Map<String, String> data = new HashMap<String, String>();
		data.put("productId", productId);
		data.put("productName", productName);
		data.put("productNum", productNum);
		data.put("benefitAccount", benefitAccount);
		return call(context, data,
				"https://pay.service.example/hjb/api/phone/querydiscount");
	}

	/**
	 * 查询元宝余额
	 * 
	 * @param context
	 * @return
	 */
	public static ResponseResult getYBBalance(Activity context) {
		// The request has no fields of its own; the balance query carries nothing beyond what call
		// itself adds.
		Map<String, String> data = new HashMap<String, String>();
		return call(context, data,
				"https://pay.service.example/hjb/api/phone/yb/getaccountbalance");
	}

	/**
	 * 查询元宝锁状态
	 * 
	 * @param context
	 * @return
	 */
	public static ResponseResult queryYBPayLock(Activity context) {
		// Like getYBBalance, an empty field map sent to the lock-status endpoint.
		Map<String, String> data = new HashMap<String, String>();
		return call(context, data,
				"https://pay.service.example/hjb/api/phone/yb/getuserps");
	}

	/**
	 * 开/锁元宝支付
	 * 
	 * @param context
	 * @return
	 */
	public static ResponseResult setYBPayLock(Activity context, String command) {
		// command is passed through as given; this method does not check its value.
		Map<String, String> data = new HashMap<String, String>();
		data.put("command", command);
		return call(context, data,
				"https://pay.service.example/hjb/api/phone/yb/resetuserps");
	}

	/**
	 * 获取二维码信息
	 * 
	 * @param context
	 * @return
	 */
	public static ResponseResult getqrcodeinfo(Activity context,
			String qrcodeId, String sign) {
		// qrcodeId and sign are sent as supplied; this method does not compute or check sign.
		Map<String, String> data = new HashMap<String, String>();
		data.put("qrcodeId", qrcodeId);
		data.put("sign", sign);

		return call(context, data,
				"https://pay.service.example/hjb/api/phone/getqrcodeinfo");
	}

	/**
	 * 查询用户信虫交易记录
	 * 
	 * @param context
	 * @return
	 */
	public static ResponseResult queryUserCreditHistory(Activity context) {
		// Unlike the other history queries, count is the string "100", and the window is sent
		// through TimeUtil.format rather than as Unix seconds.
		String start = "0";
		String count = "100";
		Calendar time = Calendar.getInstance();
		time.add(Calendar.MONTH, -6);
		Date startTime = time.getTime();
		Date endTime = new Date();

		// The time Calendar is passed along, but the overload builds its map only from start,
		// count, startTime and endTime.
		return queryUserCreditHistory(context, start, count, time,
				TimeUtil.format(startTime), TimeUtil.format(endTime));
	}

	/**
	 * 查询用户信虫交易记录
	 * 
	 * @param context
	 * @param start
	 *            记录开始下标
	 * @param count
	 *            最大记录数
	 * @param startTime
	 * @param endTime
	 * @return
	 */

	public static ResponseResult queryUserCreditHistory(Activity context,
			String start, String count, Calendar time, String startTime,
			String endTime) {

		// Each value is put as a string exactly as received, so callers control the time format.
		Map<String, String> map = new HashMap<String, String>();
		map.put("start", start);
		map.put("count", count);
		map.put("startTime", startTime);
		map.put("endTime", endTime);

		return call(context, map,
				"https://pay.service.example/hjb/api/phone/querycredittrade");
	}

	/**
	 * 行卡充值规则  categoryID 卡种编号 1 行缘点卡5 行缘账号的点卡
	 * 
	 * @param context
	 * @return
	 */
	public static ResponseResult queryCardCategory(Activity context,
			String cardCategory) {

		// cardCategory is the only field, sent as given.
		Map<String, String> map = new HashMap<String, String>();
		map.put("cardCategory", cardCategory);
		return call(context, map,
				"https://pay.service.example/hjb/api/phone/queryCardConfig");
	}

}
