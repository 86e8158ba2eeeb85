/*
 * Turns a generic ResponseResult into a list of discount entries by parsing the "productPrices"
 * array in its JSON payload, and carries over the result code and message. A JSON error is printed
 * and returns the entries parsed so far, so a caller gets a partial or empty list rather than an
 * exception.
 */
package com.yy.huanjubao.ybrecharge.model;

import com.yy.huanjubao.common.ResponseResult;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiscountInfo extends ResponseResult {
	public ArrayList<DiscountItem> prices = new ArrayList<>();
	@Override
	public boolean isSuccess() {
		// Success depends only on the result code being zero, whether or not any prices were
		// parsed.
		return getResultCode() == 0;
	}
	
	public static DiscountInfo from(ResponseResult r) {
		DiscountInfo result = new DiscountInfo();
		result.setResultCode(r.getResultCode());
		result.setMsg(r.getMsg());
		try {
			String json = r.getJsonData();
			
			if (json != null) {
				JSONObject obj = new JSONObject(r.getJsonData());
				JSONArray array = obj.getJSONArray("productPrices");
				if (array.length() > 0) {
					for(int i = 0 ; i < array.length() ; i ++) {
						JSONObject item = array.getJSONObject(i);
						DiscountItem ii = new DiscountItem();
						ii.discountAmount = item.getString("discountAmount");
						ii.productPrice = item.getString("productPrice");
						ii.remark = item.getString("remark");
						result.prices.add(ii);
					}
				}
			}
			
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		
		return result;
	}
	
	
	public static class DiscountItem {
		public String discountAmount;
		public String productPrice;
		public String remark;
		
		public String month() {
			// Uses whole-number division by 30, so a productPrice of "90" gives 3 and "45" gives 1
			// before the suffix is added; a non-numeric productPrice throws NumberFormatException.
			return Integer.parseInt(productPrice) / 30 + "个月";
		}
	}
}
