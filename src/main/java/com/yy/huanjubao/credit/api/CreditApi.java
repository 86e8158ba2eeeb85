/*
 * Builds request maps for the credit endpoints and hands them to AbstractApi.call, returning its
 * ResponseResult unchanged.
 */
package com.yy.huanjubao.credit.api;

import android.app.Activity;

import com.yy.huanjubao.common.AbstractApi;
import com.yy.huanjubao.common.ResponseResult;

import java.util.HashMap;
import java.util.Map;

/**
 * 小微花费(信用) endpoints of the pay service.
 */
public class CreditApi extends AbstractApi {

	/**
	 * 查询待还款: the amounts owed by the account (total to repay, interest, number of consumes,
	 * credit points given back on repayment).
	 */
	public static ResponseResult overdue(Activity activity, String accountId) {
		Map<String, String> map = new HashMap<String, String>();
		// accountId is the only parameter sent, put in as given.
		map.put("accountId", accountId);
		return call(activity, map,
				"https://pay.service.example/hjb/api/phone/querycreditoverdue");
	}
}
