/*
 * Builds string parameter maps for the shipping-address endpoints (query, add, edit, delete and
 * bind to an activity) and sends each one through the inherited call, returning its ResponseResult
 * unchanged. toMap turns one address JSON object into a row map for list display, adding shortened
 * display strings and selection state. Optional Integer and id arguments are left out of the
 * request when null, but the other string fields are always put, even when null.
 */
package com.yy.huanjubao.eyjb.api;

import android.app.Activity;

import com.yy.huanjubao.common.AbstractApi;
import com.yy.huanjubao.common.ResponseResult;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 夺宝 添加、修改、删除、获取地址 公共方法
 * 
 */
public class DuobaoAddressApi extends AbstractApi {
	/**
	 * 
	 * 
	 * @param activity
	 * @param all 是否需要地址全部 1：需要全部，0：不需要全部   默认不需要
	 * @return
	 */
	public static ResponseResult query(Activity activity, Integer all){
		String interfaceUrl = "https://pay.yy.com/hjb/api/phone/duobao/queryaddress";
		Map<String, String> data = new HashMap<String, String>();
		
		// all is sent only when given; otherwise the key is absent from the request.
		if (null != all) {
			data.put("all", all.toString());
		}
		
		return call(activity, data, interfaceUrl);
	}

	/**
	 * 添加地址
	 * 
	 * @param activity
	 * @param defaultFlag
	 * @param name
	 * @param addrName
	 * @param postcode
	 * @param mobile
	 * @param accountId
	 * @param remark
	 * @return
	 */
	public static ResponseResult add(Activity activity, String name, String addrName, String postcode, String mobile,
			String accountId, Integer defaultFlag, String remark){

		String interfaceUrl = "https://pay.yy.com/hjb/api/phone/duobao/addaddress";
		
		Map<String, String> data = new HashMap<String, String>();
		
		// defaultFlag is sent as its decimal string, so 1 becomes "1". When it is null the key is
		// left out.
		if (null != defaultFlag) {
			data.put("defaultFlag", defaultFlag.toString());
		}
		
		data.put("name", name);
		data.put("addrName", addrName);
		data.put("postcode", postcode);
		data.put("mobile", mobile);
		data.put("accountId", accountId);
		data.put("remark", remark);
		
		return call(activity, data, interfaceUrl);
	}
	
	public static ResponseResult delete(Activity activity, String addrId){
		String interfaceUrl = "https://pay.yy.com/hjb/api/phone/duobao/deladdress";
		
		Map<String, String> data = new HashMap<String, String>();
		
		if (null != addrId) {
			data.put("addrId", addrId.toString());
		}
		
		return call(activity, data, interfaceUrl);
	}
	
	
	public static ResponseResult update(Activity activity, String name, String addrId, String addrName, String postcode, String mobile,
			String accountId, Integer defaultFlag, String remark){
		String interfaceUrl = "https://pay.yy.com/hjb/api/phone/duobao/editaddress";
		
		Map<String, String> data = new HashMap<String, String>();
		
		// The edit request sends the same fields as add, plus addrId, which is left out when null.
		if (null != addrId) {
			data.put("addrId", addrId.toString());
		}
		if (null != defaultFlag) {
			data.put("defaultFlag", defaultFlag.toString());
		}
		data.put("name", name);
		data.put("addrName", addrName);
		data.put("postcode", postcode);
		data.put("mobile", mobile);
		data.put("accountId", accountId);
		data.put("remark", remark);
		
		return call(activity, data, interfaceUrl);
	}
	
	/**
	 * 为活动绑定收货地址
	 * 
	 * @param activity
	 * @param addrId 收货地址ID
	 * @param activityId
	 * @param virtualRecvInfo 虚拟商品收货人信息-充值信息
	 * @param accountId 买家YY号
	 * @return
	 */
	public static ResponseResult bind(Activity activity, String addrId, String activityId,
			String virtualRecvInfo, String accountId){
		String interfaceUrl = "https://pay.yy.com/hjb/api/phone/duobao/binddeliever";
		
		Map<String, String> data = new HashMap<String, String>();
		
		// Only addrId is optional here. activityId, virtualRecvInfo and accountId are put even
		// when null.
		if (null != addrId) {
			data.put("addrId", addrId);
		}
		data.put("activityId", activityId);
		data.put("virtualRecvInfo", virtualRecvInfo);
		data.put("accountId", accountId);
		 
		return call(activity, data, interfaceUrl);
	}
	
	/**
	 * Reads each field with the strict JSONObject getters, so a missing key or a value of the
	 * wrong type throws JSONException and no map is returned. index stores the position the caller
	 * gives, and isSelected starts false for every row.
	 */
	public static HashMap<String, Object> toMap(JSONObject jo, int index) throws JSONException{
		HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("addrId", jo.getLong("addrId"));
        data.put("defaultFlag", jo.getInt("defaultFlag"));
        
        String addrName = jo.getString("addrName");
        
        // The full address is saved under addrNameComplete before addrName is shortened for
        // display.
        data.put("addrNameComplete", addrName);
        
        // A string longer than 50 characters is cut to 47 plus three dots, so the result is
        // exactly 50; a 60-character address keeps its first 47. Strings of 50 or fewer pass
        // unchanged.
        if (addrName.length() > 50) {
        	addrName = addrName.substring(0, 47) + "...";
		}
        
        data.put("addrName", addrName);
        data.put("postcode", jo.getString("postcode"));
        data.put("mobile", jo.getString("mobile"));
        data.put("name", jo.getString("name"));
        data.put("accountId", jo.getInt("accountId"));
        data.put("remark", jo.getString("remark"));
        
        // addrAll joins the name, the mobile and the full address, read again from the JSON, and
        // then applies the same 50-character limit. For example, a 3-character name, an 11-digit
        // mobile and a 40-character address give 56 characters, which are cut to 50.
        String addrAll = jo.getString("name") + "," + jo.getString("mobile") + "," + jo.getString("addrName");
        if (addrAll.length() > 50) {
        	addrAll = addrAll.substring(0, 47) + "...";
		}
        data.put("addrAll", addrAll);
        data.put("isSelected", false);
        data.put("index", index);
        
		return data;
	}
	
	
}
