/*
 * Builds a balance result from a generic ResponseResult by copying its code and message and
 * reading four fields from its JSON payload.
 */
package com.yy.huanjubao.ybrecharge.model;

import com.yy.huanjubao.common.ResponseResult;

import org.json.JSONException;
import org.json.JSONObject;

public class YQBalanceInfo extends ResponseResult {
	public String YBBalance;
	public String commission;
	public String sign;
	public int yyuid;
	public static YQBalanceInfo from(ResponseResult responseResult) {
		YQBalanceInfo ret = new YQBalanceInfo();
		ret.setResultCode(responseResult.getResultCode());
		ret.setMsg(responseResult.getMsg());
		try {
			if (responseResult.getJsonData() != null) {
				JSONObject json = new JSONObject(responseResult.getJsonData());
				// A missing key throws JSONException, which is printed, and the fields after it
				// stay unset.
				ret.YBBalance = json.getString("duowanb");
				ret.sign = json.getString("sign");
				ret.yyuid = json.getInt("yyuid");
				ret.commission = json.getString("commission");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} 
		return ret;
	}
}
