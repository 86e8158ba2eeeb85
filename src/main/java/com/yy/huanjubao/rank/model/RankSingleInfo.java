/*
 * from copies the code, message and raw JSON of a generic response, then reads from that JSON the
 * one flag this class adds.
 */
package com.yy.huanjubao.rank.model;

import com.yy.huanjubao.common.ResponseResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answer of the rank search (searchRechargeOtherTop) for one YY user. A successful answer may
 * still hold no such user: isExistYYUser then returns false.
 */
public class RankSingleInfo extends ResponseResult {

	public boolean existYYUser;

	public static RankSingleInfo from(ResponseResult responseResult) {
		RankSingleInfo ret = new RankSingleInfo();
		ret.setResultCode(responseResult.getResultCode());
		ret.setMsg(responseResult.getMsg());
		ret.setJsonData(responseResult.getJsonData());

		// A null body, a missing key or malformed JSON all leave existYYUser false; parse errors
		// are only printed.
		try {
			if (responseResult.getJsonData() != null) {
				JSONObject json = new JSONObject(responseResult.getJsonData());
				ret.existYYUser = json.optBoolean("existYYUser", false);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ret;
	}

	public boolean isExistYYUser() {
		return existYYUser;
	}
}
