/*
 * Parses the account-summary JSON into public fields, a nested Credit and Point, and configs, the
 * list of feature keys from showList that hasConfig checks. from first copies the result code and
 * message, then reads every key with strict org.json getters. A missing or mistyped key throws
 * JSONException, which is caught and printed, leaving fields read so far set and later ones at
 * their defaults. name(), phone() and idCard() give display values with fallbacks.
 */
package com.yy.huanjubao.user.model;

import com.yy.huanjubao.common.ResponseResult;
import com.yy.huanjubao.common.constant.HJBUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserAccountInfo extends ResponseResult {
	public int accountId;
	public String accountName;
	public String nickName;
	public String realName;
	public String idCard;
	public String headIcon;
	public String bindMobile;
	public int availableAmount;
	public double unLockAmount;
	public boolean authenticatedRealName;
	public int zmxyIdCert;
	public String zmxyRealName;
	public String zmxyIdNo;


	public void setZmxyIdCert(int zmxyIdCert) {
		this.zmxyIdCert = zmxyIdCert;
	}

	public void setZmxyRealName(String zmxyRealName) {
		this.zmxyRealName = zmxyRealName;
	}

	public void setZmxyIdNo(String zmxyIdNo) {
		this.zmxyIdNo = zmxyIdNo;
	}

	public int getZmxyIdCert() {
		return zmxyIdCert;
	}

	public String getZmxyRealName() {
		return zmxyRealName;
	}

	public String getZmxyIdNo() {
		return zmxyIdNo;
	}

	public boolean duobaoWdStatus;

    public boolean isDuobaoWdStatus() {
        return duobaoWdStatus;
    }

    public void setDuobaoWdStatus(boolean duobaoWdStatus) {
        this.duobaoWdStatus = duobaoWdStatus;
    }

	public static class Credit {
		public String availableCredit;
		public String totalCredit;
		public String paymentAmount;
		public String remainDay;
		public String state;
		public String allowActiveState;
	}

	public static class Point {
		public String totalPoint;
		public String lastEarnPoint;
	}

	// 钱包金额(double)
	public double totalAmount;
	// 佣金(double)
	public double commission;
	// Y币
	public double yb;

	public int kjBindCardSize;
	public int eyjbCount;

	public Credit credit;
	public Point point;

	/**
	 * Feature keys matched against showList entries by hasConfig, using exact, case-sensitive
	 * string equality.
	 */
	public static final String YB_BALANCE = "YB_BALANCE";// Y币余额
	public static final String BALANCE = "BALANCE";// 钱包余额
	public static final String POINT = "POINT";// 积分
	public static final String CREDIT = "CREDIT";// 信用

	public static final String BANKCARD = "BANKCARD";// 银行卡
	public static final String YYJB_COUPON = "YYJB_COUPON";// 聚宝红包
	public static final String COMMISSION = "COMMISSION";// YY佣金

	public ArrayList<String> configs;

	public UserAccountInfo() {
		// Created up front so hasConfig simply returns false when parsing never reaches showList.
		configs = new ArrayList<String>();
	}

	public boolean isidAuthed() {
		return authenticatedRealName;
	}

	public String name() {
		// Falls back to nickName only when realName is null or empty. A whitespace-only realName
		// is returned as the name.
		String name = (realName != null && !"".equals(realName)) ? realName : nickName;
		return name;
	}

	public String phone() {
		return bindMobile;
	}

	public String idCard() {
		// Returns the fixed not-verified label when idCard is null or empty, so callers never get
		// null from this accessor.
		return ((idCard != null && !"".equals(idCard)) ? idCard : "未实名认证");
	}

	public static UserAccountInfo from(ResponseResult responseResult) {
		UserAccountInfo ret = new UserAccountInfo();
		ret.setResultCode(responseResult.getResultCode());
		ret.setMsg(responseResult.getMsg());
		try {
			// With no payload, only the code and message are set. credit and point stay null and
			// configs stays empty.
			if (responseResult.getJsonData() != null) {
				JSONObject json = new JSONObject(responseResult.getJsonData());
				ret.accountId = json.getInt("accountId");
				ret.accountName = json.getString("accountName");
				ret.nickName = json.getString("nickName");
				ret.realName = json.getString("realName");
				ret.idCard = json.getString("idCard");
				ret.bindMobile = HJBUtils.jsonParseNull(json.getString("bindMobile"));
				ret.availableAmount = json.getInt("availableAmount");
				ret.unLockAmount = json.getDouble("unLockAmount");
				ret.authenticatedRealName = json.getBoolean("authenticatedRealName");
				// Any non-zero value counts as true: 2 gives true and 0 gives false.
				ret.duobaoWdStatus = (json.getInt("duobaoWdStatus") == 0 ? false : true);
				ret.totalAmount = json.getDouble("totalAmount");
				ret.commission = json.getDouble("commission");
				ret.yb = json.getDouble("yb");
				ret.kjBindCardSize = json.getInt("kjBindCardSize");
				// The JSON key duobaoCouponNumber feeds eyjbCount.
				ret.eyjbCount = json.getInt("duobaoCouponNumber");
				ret.zmxyIdCert=json.getInt("zmxyIdCert");
				ret.zmxyIdNo=json.getString("zmxyIdNo");
				ret.zmxyRealName = json.getString("zmxyRealName");

				// Both nested objects are required. If either is absent the exception stops
				// parsing before showList, so configs stays empty.
				JSONObject creditQueryRsp = json.getJSONObject("creditQueryRsp");

				Credit credit;
				credit = new Credit();
				credit.availableCredit = creditQueryRsp.getString("availableCredit");
				credit.totalCredit = creditQueryRsp.getString("totalCredit");
				credit.paymentAmount = creditQueryRsp.getString("paymentAmount");
				credit.remainDay = creditQueryRsp.getString("remainDay");

				credit.state = creditQueryRsp.getString("state");
				credit.allowActiveState = creditQueryRsp.getString("allowActiveState");
				ret.credit = credit;

				JSONObject pointQueryRsp = json.getJSONObject("pointQueryRsp");
				Point point = new Point();
				point.totalPoint = pointQueryRsp.getString("totalPoint");
				point.lastEarnPoint = pointQueryRsp.getString("lastEarnPoint");
				ret.point = point;

				// showList is read last, so a non-empty configs means every earlier field, credit
				// and point included, was parsed.
				JSONArray showListJsonArray = json.getJSONArray("showList");
				if (showListJsonArray != null && showListJsonArray.length() > 0) {
					for (int i = 0; i < showListJsonArray.length(); i++) {
						ret.configs.add(showListJsonArray.getString(i));
					}
				}
			}
		} catch (JSONException e) {
			// The returned object keeps the response's result code even when parsing stopped
			// part-way.
			e.printStackTrace();
		}

		return ret;
	}

	public boolean hasConfig(String config) {
		// Linear search using String.equals over the list. A key listed twice still gives the same
		// answer.
		return configs.contains(config);
	}
}
