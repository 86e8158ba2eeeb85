/*
 * Builds the commission requests: bank card change, monthly settlement, paged history, contract
 * signing and sign info, withdrawal info, exchange, withdrawal and SMS codes. Each method fills a
 * new string map with the caller's values under the server's key names. It hands that map and a
 * fixed endpoint to the inherited call and returns the ResponseResult it gives back.
 */
package com.yy.huanjubao.commission.api;

import android.app.Activity;

import com.yy.huanjubao.common.AbstractApi;
import com.yy.huanjubao.common.ResponseResult;

import java.util.HashMap;
import java.util.Map;

public class CommissionApi extends AbstractApi {

	/**
	 * Default page size for the queryHistory overload that takes no pageSize, so callers of that
	 * overload ask for pages of ten rows.
	 */
	private static final String PAGE_SIZE = "10";
	
	public static ResponseResult modifyBankCard(Activity act,String yyuid,String bankCode,String bankAccount,String smsCode){
		String interfaceUrl = "https://pay.service.example/hjb/api/phone/commission/modifyBankCard";
		Map<String,String> data = new HashMap<String, String>();
		data.put("yyuid", yyuid);
		data.put("bankCode", bankCode);
		data.put("bankAccount", bankAccount);
		data.put("smsCode",smsCode);
		return call(act, data, interfaceUrl);
	}
	
	/**
	 * The month argument is sent under the key startDate, and no endDate is sent.
	 */
	public static ResponseResult querySettle(Activity act,String yyuid,String month){
		String interfaceUrl = "https://pay.service.example/hjb/api/phone/commission/querySettle";
		Map<String,String> data = new HashMap<String, String>();
		data.put("yyuid", yyuid);
		data.put("startDate",month);
		return call(act, data, interfaceUrl);
	}
	
	/**
	 * Delegates to the full overload with PAGE_SIZE as pageSize and keeps the other arguments in
	 * place.
	 */
	public static ResponseResult queryHistory(Activity act,String yyuid,String startDate,String endDate,String pageNum,String tradeType){
		return queryHistory(act, yyuid, startDate, endDate, pageNum, PAGE_SIZE, tradeType);
	}
	
	public static ResponseResult queryHistory(Activity act,String yyuid,String startDate,String endDate,String pageNum,String pageSize,String tradeType){
		String interfaceUrl = "https://pay.service.example/hjb/api/phone/commission/query";
		Map<String,String> data = new HashMap<String, String>();
		data.put("yyuid", yyuid);
		data.put("startDate",startDate);
		data.put("endDate",endDate);
		data.put("pageSize",pageSize);
		// pageNum is already a String, so String.valueOf returns the same text, except that a null
		// pageNum becomes the four-letter text "null" rather than a null value.
		data.put("pageNum", String.valueOf(pageNum));
		data.put("tradeType", tradeType);
		return call(act, data, interfaceUrl);
	}
	
	public static ResponseResult signContract(Activity act,String yyuid,String idCard,String realName,String smsCode,String bankCode,String bankAccount){
		Map<String, String> map = new HashMap<String, String>();
		map.put("yyuid", yyuid);
		map.put("idCard", idCard);
		map.put("realName", realName);
		map.put("smsCode", smsCode);
		// 银行信息可选，为空时不提交
		if(bankCode != null)
			map.put("bankCode", bankCode);
		if(bankAccount != null)
			map.put("bankAccount", bankAccount);
		
		return call(act, map, "https://pay.service.example/hjb/api/phone/commission/signContract");
	}
	
	/**
	 * Sends the same four identity and SMS fields as signContract but never any bank details.
	 */
	public static ResponseResult getSignInfo(Activity act,String yyuid,String idCard,String realName,String smsCode){
		Map<String, String> map = new HashMap<String, String>();
		map.put("yyuid", yyuid);
		map.put("idCard", idCard);
		map.put("realName", realName);
		map.put("smsCode", smsCode);
		return call(act, map, "https://pay.service.example/hjb/api/phone/commission/getSignInfo");
	}
	
	
	public static ResponseResult queryWithdrawInfo(Activity act,String yyuid){
		Map<String, String> map = new HashMap<String, String>();
		map.put("yyuid", yyuid);
		return call(act, map, "https://pay.service.example/hjb/api/phone/commission/getWithdrawInfoNew");
	}
	
	/**
	 * cutPoint and the code pass through as text unchanged. The key sercuityCode is spelled
	 * exactly as sent, so renaming it changes the request.
	 */
	public static ResponseResult commissionToYB(Activity act,String yyuid,String cutPoint,String sercuityCode){
		Map<String, String> map = new HashMap<String, String>();
		map.put("yyuid", yyuid);
		map.put("cutPoint", cutPoint);
		map.put("sercuityCode", sercuityCode);
		return call(act, map, "https://pay.service.example/hjb/api/phone/commission/exchangeYb");
	}
	
	/**
	 * Adds payee name, mobile, bank name and card number to the same cutPoint and sercuityCode
	 * pair that commissionToYB sends.
	 */
	public static ResponseResult commissionToMoney(Activity act,String yyuid,String realName,String mobile,String bankName,String cardNo,String cutPoint,String sercuityCode){
		Map<String, String> map = new HashMap<String, String>();
		map.put("yyuid", yyuid);
		map.put("realName", realName);
		map.put("mobile", mobile);
		map.put("bankName", bankName);
		map.put("cardNo", cardNo);
		map.put("cutPoint", cutPoint);
		map.put("sercuityCode", sercuityCode);
		return call(act, map, "https://pay.service.example/hjb/api/phone/commission/withdraw");
	}
	
	/**
	 * 发送短信验证码
	 * @param act
	 * @param yyuid
	 * @param codeType
	 * @return
	 */
	public static ResponseResult sendMsgCode(Activity act,String yyuid,String codeType){
		Map<String, String> map = new HashMap<String, String>();
		map.put("yyuid", yyuid);
		map.put("codeType", codeType);
		return call(act, map, "https://pay.service.example/hjb/api/phone/commission/sendsms");
	}
	
}
