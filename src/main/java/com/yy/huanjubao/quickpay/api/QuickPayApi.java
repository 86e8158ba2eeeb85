/*
 * Static wrappers around AbstractApi.call for quick-pay cards. query sends a yyuid to list the
 * bound cards, and delCard sends a card token to remove one. Each call builds a new one-entry
 * parameter map and returns the raw ResponseResult.
 */
package com.yy.huanjubao.quickpay.api;

import android.app.Activity;

import com.yy.huanjubao.common.AbstractApi;
import com.yy.huanjubao.common.ResponseResult;

import java.util.HashMap;
import java.util.Map;

public class QuickPayApi extends AbstractApi {
	public static ResponseResult query(Activity activity, String yyuid) {
		 
		Map<String, String> map = new HashMap<String, String>();
		map.put("yyuid", yyuid);

		return call(activity, map, "https://pay.example/hjb/api/phone/kuaijie/query");
	}
	
	public static ResponseResult delCard(Activity activity, String token) {
		
		Map<String, String> map = new HashMap<String, String>();
		map.put("kuaijieToken", token);

		return call(activity, map, "https://pay.example/hjb/api/phone/kuaijie/delCard");
	}
	
}
