/*
 * Parses one page of commission history. The payload holds a jsonData string that is itself JSON
 * with currentPage, totalPage and a data array, and each array element becomes a
 * CommissionHisotryItem. Items report whether they added points or are withdrawals.
 */
package com.yy.huanjubao.commission.model;

import com.yy.huanjubao.common.ResponseResult;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommissionHistoryInfo extends ResponseResult{
	public ArrayList<CommissionHisotryItem> list = new ArrayList<CommissionHistoryInfo.CommissionHisotryItem>();
	public int currentPage;
	public int totalPage;
	public static CommissionHistoryInfo from(ResponseResult responseResult){
		CommissionHistoryInfo ret = new CommissionHistoryInfo();
		ret.setResultCode(responseResult.getResultCode());
		ret.setMsg(responseResult.getMsg());
		
		try {
			if (responseResult.getJsonData() != null) {
				JSONObject jsonRoot = new JSONObject(responseResult.getJsonData());
				// The payload nests a second JSON document under the key jsonData, so two parses
				// are needed before the page fields can be read.
				JSONObject json = new JSONObject(jsonRoot.getString("jsonData"));
				ret.currentPage = json.getInt("currentPage");
				ret.totalPage = json.getInt("totalPage");
				JSONArray array = new JSONArray(json.getString("data"));
				if (array != null && array.length() > 0) {
					for (int i = 0; i < array.length(); i++) {
						JSONObject tmp = array.getJSONObject(i);
						CommissionHisotryItem item = new CommissionHisotryItem();
						item.createTime = tmp.getString("createTime");
						item.point = tmp.getString("point");
						item.subject = tmp.getString("subject");
						// statusCode arrives as a string and is parsed to int, so "3" gives 3,
						// which isWithdraw treats as a withdrawal.
						item.statusCode = Integer.parseInt(tmp.getString("statusCode"));
						item.statusStr = tmp.getString("statusStr");
						item.transactionId = tmp.getString("transactionId");
						ret.list.add(item);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return ret;
	}

	public static class CommissionHisotryItem{
		public boolean isEmptyItem;
		public String createTime;
		public String point;
		public String subject;
		public int statusCode;
		public String statusStr;
		public String transactionId;
		
		/**
		 * A positive number means points were added. "12.5" gives true. "0", "-3", a null point or
		 * non-numeric text give false, the last two through the caught exception.
		 */
		public boolean isAddPoint(){
			try {
				return Double.valueOf(point) > 0;
			} catch (Exception e) {
			}
			return false;
		}
		public boolean isWithdraw(){
			return 3 == statusCode;
		}
		
		/**
		 * Builds a placeholder whose data fields are all null or 0; only isEmptyItem tells it
		 * apart from a real row.
		 */
		public static CommissionHisotryItem emptyItem(){
			CommissionHisotryItem ret = new CommissionHisotryItem();
			ret.isEmptyItem = true;
			return ret;
		}
	}
}
