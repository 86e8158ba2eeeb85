/*
 * Turns a ResponseResult into the city list. After the code and message are copied, each object of
 * the payload's cityList array becomes a CityItem. Its key is cityCode, its value is cityName, and
 * its provinceCode is kept.
 */
package com.yy.huanjubao.commission.model;

import com.yy.huanjubao.common.KeyValuePair;
import com.yy.huanjubao.common.ResponseResult;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CityInfo extends ResponseResult{
	
	public ArrayList<KeyValuePair> citys = new ArrayList<KeyValuePair>();
	
	public static CityInfo from(ResponseResult responseResult){
		CityInfo ret = new CityInfo();
		ret.setResultCode(responseResult.getResultCode());
		ret.setMsg(responseResult.getMsg());
		
		try {
			String jsonData = responseResult.getJsonData();
			// A null payload gives an empty list; a JSON error keeps the cities parsed before it.
			if (jsonData == null) {
				return ret;
			}
			JSONObject json = new JSONObject(jsonData);
			JSONArray jsonCity = new JSONArray(json.getString("cityList"));
			int size = jsonCity.length();
			if (size > 0) {
				for (int i = 0; i < size; i++) {
					JSONObject tmp = jsonCity.getJSONObject(i);
					CityItem item = new CityItem();
					item.key = tmp.getString("cityCode");
					item.value = tmp.getString("cityName");
					item.provinceCode = tmp.getString("provinceCode");
					ret.citys.add(item);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return ret;
	}
	
	/**
	 * Keeps the province code beside each city's pair so a city can be matched back to its
	 * province.
	 */
	public static class CityItem extends KeyValuePair{
		public String provinceCode;
	}
}
