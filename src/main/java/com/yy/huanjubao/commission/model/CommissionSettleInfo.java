/*
 * Parses a monthly settlement reply. The payload carries a nested jsonData document with message
 * and code. Its optional data object supplies the account, bank, withdraw point, date and status
 * fields, and hasData records that it was found.
 */
package com.yy.huanjubao.commission.model;

import com.yy.huanjubao.common.ResponseResult;

import org.json.JSONException;
import org.json.JSONObject;

public class CommissionSettleInfo extends ResponseResult{
	public String message;
	public boolean hasData = false;
	public int code;
	public String withdrawPoint;
	public String accountName;
	public String bankCN;
	public String bankAccount;
	public String createDate;
	public String status; 
	
	public static CommissionSettleInfo from(ResponseResult responseResult){
		CommissionSettleInfo ret = new CommissionSettleInfo();
		ret.setResultCode(responseResult.getResultCode());
		ret.setMsg(responseResult.getMsg());
		try {
			if(responseResult.getJsonData() != null){
				JSONObject jsonRoot = new JSONObject(responseResult.getJsonData());
				JSONObject json = new JSONObject(jsonRoot.getString("jsonData"));
				ret.message =  json.getString("message");
				ret.code = json.getInt("code");
				
				// A missing or JSON-null data leaves hasData false and every detail field null.
				if(!json.isNull("data")){
					ret.hasData = true;
					JSONObject dataJson = json.getJSONObject("data");
					ret.accountName = dataJson.getString("accountName");
					ret.status = dataJson.getString("status");
					ret.withdrawPoint = dataJson.getString("withdrawPoint");
					ret.createDate = dataJson.getString("createDate");
					ret.bankCN = dataJson.getString("bankCN");
					ret.bankAccount = dataJson.getString("bankAccount");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	/**
	 * 是否已经结算
	 * @return
	 */
	public boolean isSetteled() {
		// Returns true only when status is exactly the text 打款成功. Any other status, or the null
		// left when there is no data, gives false.
		return "打款成功".equals(status);
	}
}
