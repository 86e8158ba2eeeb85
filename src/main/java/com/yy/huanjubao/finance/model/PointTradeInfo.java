/*
 * Parses one page of point trade records: from copies the status of a generic response, then reads
 * the paging counters and turns each element of the trades array into a FinancingItem appended to
 * list, which the constructor creates so it is never null. FinancingItem maps its order type code
 * to a display label and a gain-or-spend flag.
 */
package com.yy.huanjubao.finance.model;

import com.yy.huanjubao.common.ResponseResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PointTradeInfo extends ResponseResult {
	public int tradeCount;
	public int count;
	public int start;
	public List<FinancingItem> list;
	
	public PointTradeInfo() {
		list = new ArrayList<PointTradeInfo.FinancingItem>();
	}

	public static PointTradeInfo from(ResponseResult responseResult) {
		PointTradeInfo ret = new PointTradeInfo();
		ret.setResultCode(responseResult.getResultCode());
		ret.setMsg(responseResult.getMsg());
		try {
			if(responseResult.getJsonData() != null){
				JSONObject json = new JSONObject(responseResult.getJsonData());
				ret.tradeCount = json.getInt("tradeCount");
				ret.start = json.getInt("start");
				ret.count = json.getInt("count");
				// getJSONArray throws JSONException when trades is missing, so the counters read
				// above are kept but list stays empty.
				JSONArray array = json.getJSONArray("trades");
				if(array != null && array.length() > 0){
					// An element that fails to parse ends the loop, keeping only the items added
					// before it.
					for (int i=0;i<array.length();i++) {
						JSONObject tmp = array.getJSONObject(i);
						FinancingItem item = new FinancingItem();
						item.orderType = tmp.getString("orderType");
						item.orderState = tmp.getString("orderState");
						item.pointValue = tmp.getString("pointValue");
						item.orderTime = tmp.getString("orderTime");
						ret.list.add(item);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return ret;
	}
	
	public static class FinancingItem{
		public String orderType;
		public String orderState;
		public String pointValue;
		public String orderTime;
		
		public String desc(){
			return "1".equals(orderType) ? "余额获取积分" : 
					"2".equals(orderType) ? "消费获取积分" : 
					"21".equals(orderType) ? "消费消耗积分" : 
					"31".equals(orderType) ? "退款订单退积分" :
					"";
		}
		
		/**
		 * Types 1, 2 and 31 count as additions and 21 as a deduction; any other code also yields
		 * false.
		 */
		public boolean isAddPointTrade() {
			return "1".equals(orderType) || "2".equals(orderType) ? true : 
					"21".equals(orderType) ? false : 
					"31".equals(orderType) ? true :
					false;
		}
	}
}
