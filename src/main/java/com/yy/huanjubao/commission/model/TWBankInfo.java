/*
 * Turns a generic server response into a list of selectable bank entries. The result code and
 * message are copied first, so the caller still gets the status when the JSON is missing or fails
 * to parse. Each element of the "bankList" array becomes one entry keyed by bank code, and
 * isHeadBank picks whether the bank or the branch name is shown.
 */
package com.yy.huanjubao.commission.model;

import com.yy.huanjubao.common.KeyValuePair;
import com.yy.huanjubao.common.ResponseResult;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TWBankInfo extends ResponseResult{

	public ArrayList<KeyValuePair> banks = new ArrayList<KeyValuePair>();
	
	/**
	 * Besides the key/value shown in lists, it keeps all three raw fields, so the caller can still
	 * read the other name.
	 */
	public static class TWBankItem extends KeyValuePair{
		public String bankCode;
		public String bankName;
		public String branchName;
	}
	
	public static TWBankInfo from(ResponseResult responseResult,boolean isHeadBank){
		TWBankInfo ret = new TWBankInfo();
		ret.setResultCode(responseResult.getResultCode());
		ret.setMsg(responseResult.getMsg());
		
		try {
			String jsonData = responseResult.getJsonData();
			if (jsonData == null) {
				return ret;
			}
			JSONObject json = new JSONObject(jsonData);
			// "bankList" is read as a string and parsed again as an array.
			JSONArray jsonCity = new JSONArray(json.getString("bankList"));
			
			int size = jsonCity.length();
			if(size > 0 ){
				JSONObject tmp = null;
				TWBankItem item = null;
				for(int i = 0 ; i < size ; i++){
                    tmp = jsonCity.getJSONObject(i);
                    item = new TWBankItem();
                    item.key = tmp.getString("bankCode");
                    // The head-bank choice only changes the displayed value; the key is always the
                    // bank code.
                    if(isHeadBank){
                    	item.value = tmp.getString("bankName");
					}else{
						item.value = tmp.getString("branchName");
					}
                    item.bankCode = tmp.getString("bankCode");
                    item.bankName = tmp.getString("bankName");
                    item.branchName = tmp.getString("branchName");
                    ret.banks.add(item);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return ret;
	}
}
