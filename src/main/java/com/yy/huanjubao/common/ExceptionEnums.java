/*
 * Maps numeric result codes from the network, app and server layers to user-facing messages.
 * getDescByCode scans every constant for a matching code and falls back to the busy-retry text.
 * getDescByResult prefers a non-blank server message over the code lookup, and toBaseReturn packs
 * a constant into a BaseReturn.
 */
package com.yy.huanjubao.common;

import com.yy.huanjubao.util.HJBStringUtils;

public enum ExceptionEnums {
	//网络连接异常
	API_CHECK_SIGIN_EXCEPTION(-4, "返回签名验证错误"),
	API_NETWORK_TIMEOUT_EXCEPTION(-3, "网络连接超时"),
	API_NETWORK_UNABLE_EXCEPTION(-2, "当前网络不可用"),
	API_UNKNOW_EXCEPTION(-1, "系统繁忙，请稍后重试"),
	API_COOCKIE_TIME_OUT_EXCEPTION(-10005, "登录超时，请退出重新登录"),
	ERROR_PAY_CGI_USER_NOT_EXIST(-10015, "用户不存在"),

    // 应用层
    NO_LOGIN(-2000000, "未登录或者登录超时"),
    API_EXCEPTION(-2000001, "调用后台接口发生异常"),
    API_AMOUNT_ISNULLEXCEPTION(-2000002, "金额异常"),

    // 接口层
    ERR_ACC_MOBILE_REPEAT(-400007026, "手机已被注册"),
    ERR_ACC_SEND_SMS_LIMIT(-400007090, "达到一天发送短信次数上限,请稍后再试"),
    ERR_PAY_PWD_ERROR(-400007003, "支付密码错误"),
    ERR_PAY_PWD_LIMIT(-400007097, "支付密码尝试错误的次数过多，3小时后重试"),

    // 夺宝
    ERR_DUOBAO_LIMIT_ERROR(-400200010, "夺宝份数不足"),
    ERR_DUOBAO_ADDRESS_ERROR(-400200003, "夺宝地址未设置"),
    ERR_DUOBAO_STATU_HAVE_CLOSE(-400200017, "此聚宝活动已结束，请参与下期活动"),
    ERR_DUOBAO_STATU_HAVE_CLOSE2(-400200018, "此聚宝活动已结束，请参与下期活动"),
    ERR_DUOBAO_STATU_HAVE_CLOSE3(-400200019, "此聚宝活动已结束，请参与下期活动"),
    ERR_DUOBAO_STATU_AREADY_DRAW(-400200020, "此聚宝活动已结束，请参与下期活动"),
    ERR_DUOBAO_ACTIVITY_STATUS(-400200011, "人数不足无法开奖，已退款至欢聚宝余额"),

    // 交易限额
    ERR_PAY_TRADE_AMOUNT_MAX_LIMIT(-400006080, "交易金额范围不正确"),
    ERR_PAY_TRADE_INVALID_PAY_AMOUNT(-400006075, "交易金额范围不正确"),
    ERR_PAY_TRADE_PAY_AMOUNT_MONTH_LIMIT(-400006078, "月金额超出限制"),
    ERR_PAY_TRADE_PAY_AMOUNT_DAY_LIMIT(-400006077, "日金额超出限制"),
    ERR_PAY_TRADE_PAY_DAY_NUM_LIMIT(-400006076, "日支付次数超出限制"),

    //二维码支付
    ERR_QRCODE_ALREADY_SCAN(-400006087,"二维码已经支付"),
    ERR_QRCODE_PAY_TIMEOUT(-400006088,"二维码超时，请重新刷新二维码");

	/**
	 * Public and changeable through setters; a change alters the shared constant for every caller
	 * and for later getDescByCode lookups.
	 */
	public int code;
	public String desc;

	ExceptionEnums(int code, String desc){
		this.code = code;
		this.desc = desc;
	}

	public static String getDescByCode(int code) {
		// A linear scan that returns the first match; the codes are unique here, though several
		// constants share the same text.
		for (ExceptionEnums exception : values()) {
			if (exception.getCode() == code) {
				return exception.getDesc();
			}
		}
		// Same text as API_UNKNOW_EXCEPTION, so any unknown code, such as 0, reads as a busy
		// system.
		return "系统繁忙，请稍后重试";
	}

    public static String getDescByResult(ResponseResult result) {
        // result must be non-null; a blank message falls back to looking up its result code.
        return HJBStringUtils.isBlank(result.getMsg()) ? getDescByCode(result.getResultCode()) : result.getMsg();
    }

	public BaseReturn toBaseReturn() {
		BaseReturn baseReturn = new BaseReturn();
		baseReturn.setCode(code);
		baseReturn.setMsg(desc);
		return baseReturn;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

}
