/*
 * Holds the user's commission account state parsed from a ResponseResult: balance fields, signing
 * and real-name status, country, mobile, name and bound bank cards. from fills the fields. The
 * boolean helpers compare the stored codes to fixed values, for example signCommissionStatus "1"
 * for a bound card.
 */
package com.yy.huanjubao.commission.model;

import com.yy.huanjubao.common.ResponseResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommissionInfo extends ResponseResult{
	public String commission;
	public String cutPoint;
	public String signCommissionStatus;
	public List<BankCard> cards = new ArrayList<CommissionInfo.BankCard>();
	public int authStatus;
	public String country;
	public String mobile; //手机号
	public String realName;
	public boolean allowTwBindCard = false;
	
	public boolean isBindBankCard(){
		return "1".equals(signCommissionStatus);
	}
	
	/**
	 * 
	 * 1: 提交中   2： 提交待审  3： 认证通过 4： 认证失败  5：暂无提交实名认证
	 * @return
	 */
	public boolean isAuthSuccess(){
		return 3 == authStatus;
	}
	
	/**
	 * Maps a status code to its label. Code 6 and any code outside 1 to 6 share 其它, so 4 gives
	 * 认证失败 and 9 gives 其它.
	 */
	public static String getAuthStatusMsg(int authStatus){
		String ret = "其它";
		switch (authStatus) {
		case 1:
			ret = "提交中";
			break;
		case 2:
			ret = "提交待审";
			break;
		case 3:
			ret = "认证通过";
			break;
		case 4:
			ret = "认证失败";
			break;
		case 5:
			ret = "暂无提交实名认证";
			break;
		case 6:
			ret = "其它";
			break;

		default:
			ret = "其它";
			break;
		}
		return ret;
	}
	
	public static CommissionInfo from(ResponseResult rr){
		CommissionInfo info = new CommissionInfo();
		info.setResultCode(rr.getResultCode());
		info.setMsg(rr.getMsg());
		try {
			String jsonData = rr.getJsonData();
			if(jsonData != null){
				JSONObject jo = new JSONObject(jsonData);
				// These five keys are required. A missing one throws, and every field after it,
				// including cards, stays at its default.
				info.commission = jo.getString("commission");
				info.cutPoint = jo.getString("cutPoint");
				info.signCommissionStatus = jo.getString("signCommissionStatus");
				info.authStatus = jo.getInt("authStatus");
				info.country = jo.getString("country");
				
				// isNull is true both for a missing key and for a JSON null, so in either case
				// allowTwBindCard stays false and realName stays null.
				if (!jo.isNull("allowTwBindCard")) {
					info.allowTwBindCard = jo.getBoolean("allowTwBindCard");
				}

				if (!jo.isNull("mobile")) {
					info.mobile = jo.getString("mobile");
				} else {
					// An absent mobile is stored as an empty string, which isSetMobile reports as
					// not set.
					info.mobile = "";
				}

				if (!jo.isNull("realName")) {
					info.realName = jo.getString("realName");
				}
				if (jo.has("cards")){
					JSONArray jr = jo.getJSONArray("cards");
					if (jr.length() > 0){
						for (int i = 0; i < jr.length(); i++){
							JSONObject tmp = jr.getJSONObject(i);
							BankCard bc = new BankCard();
							bc.bankName = tmp.getString("bankName");
							bc.cardNo = tmp.getString("cardNo");
							bc.userName = tmp.getString("userName");
							bc.userType = tmp.getString("userType");
							info.cards.add(bc);
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return info;
	}
	
	public boolean isSetMobile(){
		return mobile != null && !"".equals(mobile);
	}
	
	public boolean isTWUser(){
		// 台湾 158
		return "158".equals(country);
	}
	
	public static class BankCard{
		public String bankName;
		public String cardNo;
		public String userName;
		public String userType;
		public boolean isPersonalUser(){
			return "1".equals(userType);
		}
	}
	
}
