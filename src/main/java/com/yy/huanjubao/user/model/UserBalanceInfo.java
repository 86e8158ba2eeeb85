/*
 * Builds a balance record from a generic ResponseResult: the result code and message are always
 * copied, and the four amount strings are read from the JSON data only when that data is non-null.
 */
package com.yy.huanjubao.user.model;

import com.yy.huanjubao.common.ResponseResult;

import org.json.JSONException;
import org.json.JSONObject;

public class UserBalanceInfo extends ResponseResult {

	public String noPickAmount;
	public String availableAmount;
	public String totalAmount;
	public String lockAmount;


	public static UserBalanceInfo from(ResponseResult responseResult) {
		UserBalanceInfo ret = new UserBalanceInfo();
		ret.setResultCode(responseResult.getResultCode());
		ret.setMsg(responseResult.getMsg());

		try {
			if (responseResult.getJsonData() != null) {
				// A missing key throws at that getString, so amounts read before it keep their
				// values and the rest stay null.
				JSONObject json = new JSONObject(responseResult.getJsonData());
				ret.noPickAmount = json.getString("noPickAmount");
				ret.availableAmount = json.getString("availableAmount");
				ret.totalAmount = json.getString("totalAmount");
				ret.lockAmount = json.getString("lockAmount");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ret;
	}
}
