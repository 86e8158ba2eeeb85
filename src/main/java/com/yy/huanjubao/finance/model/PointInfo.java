/*
 * Builds a points summary from a generic response: the result code and message are copied first,
 * then the two point strings are read from the JSON payload when one is present.
 */
package com.yy.huanjubao.finance.model;

import com.yy.huanjubao.common.ResponseResult;

import org.json.JSONException;
import org.json.JSONObject;

public class PointInfo extends ResponseResult {
	public String totalPoint;		//可用积分
	public String lastEarnPoint;	//昨日收益
	
	public static PointInfo from(ResponseResult responseResult){
		PointInfo ret = new PointInfo();
		ret.setResultCode(responseResult.getResultCode());
		ret.setMsg(responseResult.getMsg());
		// A missing key or malformed payload is only printed; the result still carries the copied
		// code and message, and unread fields stay null.
		try {
			if(responseResult.getJsonData() != null) {
				JSONObject json = new JSONObject(responseResult.getJsonData());
				ret.totalPoint = json.getString("totalPoint");
				ret.lastEarnPoint = json.getString("lastEarnPoint");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ret;
	}
}
