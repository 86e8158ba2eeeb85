/*
 * Turns a ResponseResult into a list of bank branches. It copies the code and message, then reads
 * the payload's bankList array. Each element becomes a BankBranchItem whose key is bankCode and
 * whose value is bankName.
 */
package com.yy.huanjubao.commission.model;

import com.yy.huanjubao.common.KeyValuePair;
import com.yy.huanjubao.common.ResponseResult;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BankBranchInfo extends ResponseResult{
	
	public ArrayList<KeyValuePair> branchs = new ArrayList<KeyValuePair>();
	
	public static BankBranchInfo from(ResponseResult responseResult){
		BankBranchInfo ret = new BankBranchInfo();
		ret.setResultCode(responseResult.getResultCode());
		ret.setMsg(responseResult.getMsg());
		
		try {
			String jsonData = responseResult.getJsonData();
			if (jsonData == null) {
				return ret;
			}
			JSONObject json = new JSONObject(jsonData);
			// bankList holds a JSON array stored as a string, so it is parsed a second time. An
			// element missing any of the five fields throws and ends the loop, keeping the
			// branches already added.
			JSONArray jsonCity = new JSONArray(json.getString("bankList"));
			int size = jsonCity.length();
			if (size > 0) {
				for (int i = 0; i < size; i++) {
					JSONObject tmp = jsonCity.getJSONObject(i);
					BankBranchItem item = new BankBranchItem();
					item.key = tmp.getString("bankCode");
					item.value = tmp.getString("bankName");
					item.provinceCode = tmp.getString("provinceCode");
					item.bankType = tmp.getString("bankType");
					item.cityCode  = tmp.getString("cityCode");
					ret.branchs.add(item);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return ret;
	}
	
	/**
	 * Extends the key/value pair with the province, bank type and city codes read from each array
	 * element.
	 */
	public static class BankBranchItem extends KeyValuePair{
		public String provinceCode;
		public String bankType;
		public String cityCode;
	}
}
