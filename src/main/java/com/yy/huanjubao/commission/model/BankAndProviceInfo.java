/*
 * Turns a ResponseResult into province and bank lists. The result code and message are copied
 * first. Then the payload's provinceList and bankList objects are flattened into KeyValuePair
 * entries, one per JSON key.
 */
package com.yy.huanjubao.commission.model;

import com.yy.huanjubao.common.KeyValuePair;
import com.yy.huanjubao.common.ResponseResult;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class BankAndProviceInfo  extends ResponseResult{
	
	public ArrayList<KeyValuePair> banks = new ArrayList<KeyValuePair>();
	public ArrayList<KeyValuePair> provices = new ArrayList<KeyValuePair>();
	
	public static BankAndProviceInfo from(ResponseResult responseResult){
		BankAndProviceInfo ret = new BankAndProviceInfo();
		ret.setResultCode(responseResult.getResultCode());
		ret.setMsg(responseResult.getMsg());
		try {
			String jsonData = responseResult.getJsonData();
			// A null payload yields the code and message with both lists empty.
			if (jsonData == null) {
				return ret;
			}
			JSONObject json = new JSONObject(jsonData);
			// provinceList is read as a string and parsed again. Each key becomes pair.key and its
			// string value becomes pair.value, so {"11":"A"} gives one pair with key "11" and
			// value "A".
			JSONObject proviceJson = new JSONObject(json.getString("provinceList"));
			Iterator<String> it =  proviceJson.keys();
			while(it.hasNext()){
				String key = it.next();
				String value = proviceJson.getString(key);
				
				KeyValuePair p = new KeyValuePair();
				p.key = key;
				p.value = value;
				ret.provices.add(p);
			}
			
			JSONObject bankJson = new JSONObject(json.getString("bankList"));
			Iterator<String> itBank =  bankJson.keys();
			while(itBank.hasNext()){
				String key = itBank.next();
				String value = bankJson.getString(key);
				
				KeyValuePair b = new KeyValuePair();
				b.key = key;
				b.value = value;
				ret.banks.add(b);
			}
			
		} catch (JSONException e) {
			// Pairs added before a JSON error stay, so a missing bankList still returns the full
			// province list.
			e.printStackTrace();
		}
		return ret;
	}
}
