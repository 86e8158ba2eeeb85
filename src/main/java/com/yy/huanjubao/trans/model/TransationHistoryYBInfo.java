/*
 * Builds a TransationHistoryYBInfo from a generic ResponseResult. It copies the code and message,
 * then parses the JSON body into TransationHistoryYBItem records. The body is nested: the outer
 * object's "jsonData" field holds JSON text whose "data" object carries "total" and a "list" of
 * record objects. Records are filtered as they are read. Each item derives its sign, amount and
 * description from its income, outgo, comment and tradeType strings.
 */
package com.yy.huanjubao.trans.model;

import com.yy.huanjubao.common.ResponseResult;
import com.yy.huanjubao.util.HJBStringUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransationHistoryYBInfo extends ResponseResult{
	public int totalPage;
	
	public ArrayList<TransationHistoryYBItem> list = new ArrayList<TransationHistoryYBItem>();
	
	public static TransationHistoryYBInfo from(ResponseResult responseResult){
		TransationHistoryYBInfo ret =  new TransationHistoryYBInfo();
		ret.setResultCode(responseResult.getResultCode());
		ret.setMsg(responseResult.getMsg());
		try{
			if(responseResult.getJsonData() != null){
				JSONObject jsonRoot = new JSONObject(responseResult.getJsonData());
				// The value under "jsonData" is itself JSON text, so it is parsed a second time
				// before "data" is read. "list" is likewise read as a string and parsed again
				// below.
				JSONObject json = new JSONObject(jsonRoot.getString("jsonData")).getJSONObject("data");
				ret.totalPage= json.getInt("total");
				JSONArray array = new JSONArray(json.getString("list"));
				if(array != null && array.length() > 0){
					for (int i = 0; i < array.length(); i++) {
						JSONObject tmp = array.getJSONObject(i);
						TransationHistoryYBItem item = new TransationHistoryYBItem();
						// Each key read with getString must be present. A missing key throws
						// JSONException, which ends the loop with the records added so far.
						item.comment = tmp.getString("comment");
						item.date = tmp.getString("date");
						item.income = tmp.getString("income");
						item.outgo = tmp.getString("outgo");
						item.status = tmp.getString("status");
						
						item.moneyType = tmp.getString("moneyType");
						item.balance = tmp.getString("balance");
						item.other = tmp.getString("other");
						item.tradeType = tmp.getString("tradeType");
						item.tips = tmp.getString("tips");
						
						//跳过收入与支出都为空或都含"—"的记录
						if((!HJBStringUtils.isBlank(item.income) || !HJBStringUtils.isBlank(item.outgo))
								&& (!item.income.contains("—") || !item.outgo.contains("—"))){
							// For example, income "—" with outgo "10" is kept, while income "—"
							// with outgo "—" is dropped.
							ret.list.add(item);
						}
					}
				}
			}
		}catch(JSONException e){
			// On a parse error, ret is still returned with the copied code and message and any
			// records already added.
			e.printStackTrace();
		}
		
		return ret;
	}
	
	public static class TransationHistoryYBItem{
		public boolean isEmptyItem = false;
		public String comment;
		public String date;
		public String income;
		public String outgo;
		public String status;
		
		public String moneyType;
		public String balance;
		public String other;
		public String tradeType;
		public String tips;
		
		/**
		 * A row counts as income when income is non-null, non-empty and has no "—". A null or empty
		 * income counts as outgo.
		 */
		public boolean isAddItem() {
			boolean ret = false;
			try {
				ret = income != null && !"".equals(income) && !income.contains("—");
			} catch (Throwable e) {
			}
			return ret;
		} 
		public String amount(){
			// Uses the same test as isAddItem, so an income row yields income and any other row
			// yields outgo. For example, income "—" with outgo "3.00" gives "3.00".
			return (income!=null && !"".equals(income)&& !income.contains("—")) ? income : outgo;
		}
		
		public String desc(){
			// Falls back to tradeType when comment is null or empty.
			return (comment != null && !"".equals(comment)) ? comment : tradeType;
		}
		
		public static TransationHistoryYBItem emptyItem(){
			TransationHistoryYBItem ret = new TransationHistoryYBItem();
			ret.isEmptyItem = true;
			return ret;
		}
	}
	
}
