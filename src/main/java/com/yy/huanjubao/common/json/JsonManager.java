/*
 * Static parsers that turn JSON response strings into app models: transaction history lists,
 * account info, an icon URL and credit history lists. Each parser catches any exception, prints it
 * and returns what it has built so far. Callers therefore get an empty or partly filled result,
 * never an error.
 */
package com.yy.huanjubao.common.json;

import com.yy.huanjubao.common.OrderCreditEnum;
import com.yy.huanjubao.credit.model.UserCreditHistoryInfo;
import com.yy.huanjubao.trans.model.TransactionHistoryInfo;
import com.yy.huanjubao.user.model.AccountInfo;
import com.yy.huanjubao.util.HJBStringUtils;
import com.yy.huanjubao.util.TimeUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonManager {
	public static ArrayList<TransactionHistoryInfo.TransactionHistoryItem> parseHistory(String json) {
		ArrayList<TransactionHistoryInfo.TransactionHistoryItem> list = new ArrayList<TransactionHistoryInfo.TransactionHistoryItem>();
		try {
			// A missing "trades" array gives an empty list; if a later item fails, the items
			// already added are kept.
			JSONObject object = new JSONObject(json);
			JSONArray trades = object.getJSONArray("trades");
			for (int i = 0; i < trades.length(); ++i) {
				JSONObject tmp = trades.getJSONObject(i);
				TransactionHistoryInfo.TransactionHistoryItem item = new TransactionHistoryInfo.TransactionHistoryItem();
				// Keys from two response formats are read in order, and later keys overwrite
				// earlier ones: completeTime takes the last present of complete_time, create_time,
				// createTime, and productName prefers orderName.
				if (tmp.has("product_name")) {
					item.productName = tmp.getString("product_name");
				}
				if (tmp.has("realpay_fee")) {
					item.realpayFee = tmp.getString("realpay_fee");
				}
				if (tmp.has("complete_time")) {
					item.completeTime = tmp.getLong("complete_time");
				}
				if (tmp.has("orderStatus")) {
					// Only the exact text "成功" maps to 2; any other text maps to 1, and an integer
					// trade_status read later overrides both.
					if (tmp.getString("orderStatus").equals("成功")) {
						item.tradeStatus = 2;
					} else {
						item.tradeStatus = 1;
					}
				}
				if (tmp.has("order_status")) {
					if (tmp.getString("order_status").equals("成功")) {
						item.tradeStatus = 2;
					} else {
						item.tradeStatus = 1;
					}
				}
				if (tmp.has("trade_type")) {
					item.tradeType = tmp.getInt("trade_type");
				}
                
                if (tmp.has("create_time")) {
                    item.completeTime = tmp.getLong("create_time");
                }
                
                if (tmp.has("orderName")) {
                    item.productName = tmp.getString("orderName");
                }
                
                if (tmp.has("amount")) {
                    // For example, "5.00" becomes "+5.00" and replaces any realpay_fee.
                    item.realpayFee = "+" + tmp.getString("amount");
                }
                
                
                if (tmp.has("createTime")) {
                    item.completeTime = tmp.getLong("createTime");
                }
                
                if (tmp.has("trade_status")) {
                    item.tradeStatus = tmp.getInt("trade_status");
                }
                
				list.add(item);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	public static AccountInfo parseAccountInfo(String json) {
		AccountInfo accountInfo;
		// Blank input gives an AccountInfo with default fields. getString throws on a missing key,
		// so only the fields before the first missing one are set.
		if (HJBStringUtils.isBlank(json)) {
			accountInfo = new AccountInfo();
		} else {
			accountInfo = new AccountInfo();
			try {
				JSONObject jsonObject = new JSONObject(json);

				accountInfo.balance = jsonObject.getString("totalAmount");
				accountInfo.name = jsonObject.getString("realName");
				accountInfo.phoneNum = jsonObject.getString("bindMobile");
				accountInfo.nickName = jsonObject.getString("nickName");
				accountInfo.idCard = jsonObject.getString("idCard");
				accountInfo.duobaoWdStatus = jsonObject.getString("duobaoWdStatus");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return accountInfo;
	}

	public static String parseIconUrl(String json) {
		// Stays empty if the JSON is invalid or has no icon key.
		String url = "";

		try {
            JSONObject jsonObject = new JSONObject(json);
            url = jsonObject.getString("icon");
        } catch (Exception e) {
            e.printStackTrace();
        }

		return url;
	}

	public static ArrayList<UserCreditHistoryInfo.UserCreditHistoryItem> parseUserCreditHistory(String json) {
		ArrayList<UserCreditHistoryInfo.UserCreditHistoryItem> list = new ArrayList<UserCreditHistoryInfo.UserCreditHistoryItem>();
		try {
			JSONObject object = new JSONObject(json);
			JSONArray trades = object.getJSONArray("trades");
			for (int i = 0; i < trades.length(); ++i) {

				JSONObject tmp = trades.getJSONObject(i);
				UserCreditHistoryInfo.UserCreditHistoryItem item = new UserCreditHistoryInfo.UserCreditHistoryItem();

				//订单类型
                String orderType =  tmp.getString("orderType");
				// orderType, orderAmount and orderTime are required; a missing one throws and ends
				// parsing of the remaining items.
				item.setOrderType(orderType);


				// 订单类型中文
                String orderTypeName =  "";
                // Both repayment codes share one display name, and an unknown code leaves the name
                // empty; productName is read, and required, only for consumption orders.
                if (OrderCreditEnum.OrderTypeEnum.CONSUME.getCode().equals(orderType)) {
					orderTypeName = "消费";
					item.setProductName(tmp.getString("productName"));
				} else if (OrderCreditEnum.OrderTypeEnum.REPAYMENT.getCode().equals(orderType)) {
					orderTypeName = "还款";
				} else if (OrderCreditEnum.OrderTypeEnum.REPAYMENT_PASSIVELY.getCode().equals(orderType)) {
					orderTypeName = "还款";
				} else if (OrderCreditEnum.OrderTypeEnum.REFUND.getCode().equals(orderType)) {
					orderTypeName = "退款";
				}
                item.setOrderTypeName(orderTypeName);

				String oa = tmp.getString("orderAmount");
                // Drops the last four characters when the string is longer than four, e.g.
                // "1234567" becomes "123"; shorter strings are kept whole.
                if (oa.length() > 4) {
                    oa = oa.substring(0,oa.length()-4);
                }
				item.setOrderAmount(oa);

                String ot = tmp.getString("orderTime");
                // 秒转毫秒
                long lot = Long.parseLong(ot) * 1000;
				// For example, "12" seconds becomes 12000 ms before TimeUtil formats it; a
				// non-numeric orderTime throws NumberFormatException.
				item.setOrderTime(TimeUtil.getTimestampString(lot));
                
				list.add(item);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
}
