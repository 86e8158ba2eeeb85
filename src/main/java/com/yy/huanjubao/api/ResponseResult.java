/*
 * Holds one server reply as a numeric code, a message and the raw reply text, filled through
 * setters by the API classes.
 */
package com.yy.huanjubao.api;

import com.yy.huanjubao.enums.ExceptionEnums;

public class ResponseResult {

	private String msg;

	/**
	 * Starts at -1, so a result whose code is never set does not read as the success code 0.
	 */
	private int resultCode = -1;

	private String jsonData;

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public int getResultCode() {
		return resultCode;
	}

	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}

	public String getJsonData() {
		return jsonData;
	}

	public void setJsonData(String jsonData) {
		this.jsonData = jsonData;
	}

	/**
	 * Both account getters read static state on AbstractApi rather than anything in this reply, so
	 * every instance returns the same values.
	 */
	public String getLoginAccountId() {
		return AbstractApi.getLoginAccountId();
	}

	public String getLoginAccountName() {
		return AbstractApi.getLoginAccountName();
	}

	/**
	 * Copies both the description and the code from the enum, replacing any earlier msg and
	 * resultCode.
	 */
	public void setExceptionEnum(ExceptionEnums enmus) {
		msg = enmus.getDesc();
		resultCode = enmus.getCode();

	}

	@Override
	public String toString() {
		return "ResponseResult [resultCode=" + resultCode + ", msg=" + msg
				+ ", jsonData=" + jsonData + "]";
	}

}
