/*
 * Builds the bank, branch, province and city lookup requests. Each static method packs its
 * arguments into a new string map under fixed keys. It passes that map with a fixed endpoint to
 * the inherited call and returns the ResponseResult unchanged.
 */
package com.yy.huanjubao.commission.api;

import android.app.Activity;

import com.yy.huanjubao.common.AbstractApi;
import com.yy.huanjubao.common.ResponseResult;

import java.util.HashMap;
import java.util.Map;

public class BankApi extends AbstractApi{
	
	/**
	 * 获取台湾银行列表
	 * @param act
	 * @param headBank 总行银行code
	 * @return 分行列表
	 */
	public static ResponseResult getTWBankList(Activity act,String headBank){
		// Sends only headBank; a null headBank is still put into the map, as a null value.
		Map<String, String> map = new HashMap<String, String>();
		map.put("headBank", headBank);
		return call(act, map, "https://pay.service.example/hjb/api/phone/commission/getTwBankList");
	}
	
	/**
	 * 获取银行支行
	 * @param act
	 * @param provinceCode
	 * @param cityCode
	 * @param bankType
	 * @return
	 */
	public static ResponseResult getBankBranch(Activity act,String provinceCode,String cityCode,String bankType){
		// All three filter keys are always put, even when a value is null.
		Map<String, String> map = new HashMap<String, String>();
		map.put("provinceCode", provinceCode);
		map.put("cityCode", cityCode);
		map.put("bankType", bankType);
		return call(act, map, "https://pay.service.example/hjb/api/phone/commission/getBankBranch");
	}
	
	/**
	 * 根据省份代码获取城市列表
	 * @param act
	 * @param provinceCode 省份代码
	 * @return
	 */
	public static ResponseResult getCity(Activity act,String provinceCode){
		Map<String, String> map = new HashMap<String, String>();
		map.put("provinceCode", provinceCode);
		return call(act, map, "https://pay.service.example/hjb/api/phone/commission/getCity");
	}
	
	/**
	 * 获取省份列表，银行列表
	 * @param act
	 * @return
	 */
	public static ResponseResult getBankAndProvice(Activity act){
		// The map stays empty because this lookup takes no parameters.
		Map<String, String> map = new HashMap<String, String>();
		return call(act, map, "https://pay.service.example/hjb/api/phone/commission/getBankAndProvice");
	}
}
