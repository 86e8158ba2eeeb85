/*
 * Static parsers that turn server JSON strings into model objects: trade history items, account
 * details, an icon URL and credit history items. Each parser catches JSONException, prints the
 * stack trace and returns what it has built so far. A malformed response therefore gives a partial
 * or empty list, a partly filled AccountInfo or an empty icon string, not an exception.
 */
package com.yy.huanjubao.json;

import com.yy.huanjubao.enums.OrderCreditEnum;
import com.yy.huanjubao.model.AccountInfo;
import com.yy.huanjubao.model.TransactionHistoryInfo;
import com.yy.huanjubao.model.UserCreditHistoryInfo;
import com.yy.huanjubao.util.TimeUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JsonManager
 * 处理网络数据转对象
 */
public class JsonManager {

    /**
     * 返回历史交易明细
     */
    public static ArrayList<TransactionHistoryInfo.TransactionHistoryItem> parseHistory(String jsonString) {

        // This list is returned even if parsing stops partway, so items added before the failing
        // entry are kept.
        ArrayList<TransactionHistoryInfo.TransactionHistoryItem> result = new ArrayList<TransactionHistoryInfo.TransactionHistoryItem>();

        try {
            JSONObject obj = new JSONObject(jsonString);

            JSONArray trades = obj.getJSONArray("trades");

            for (int i = 0; i < trades.length(); i++) {

                JSONObject tmp = trades.getJSONObject(i);
                TransactionHistoryInfo.TransactionHistoryItem item = new TransactionHistoryInfo.TransactionHistoryItem();
                // Two field naming schemes are read into the same item. The later checks run after
                // the earlier ones, so when both are present orderName, amount, createTime and
                // trade_status win over product_name, realpay_fee, complete_time and orderStatus.
                if (tmp.has("product_name")) {
                    item.productName = tmp.getString("product_name");
                }

                if (tmp.has("realpay_fee")) {
                    item.realpayRee = tmp.getString("realpay_fee");
                }

                if (tmp.has("complete_time")) {
                    item.completeTime = tmp.getLong("complete_time");
                }

                if (tmp.has("orderStatus")) {
                    // Only the exact text "成功" maps to 2. Any other status text maps to 1, which
                    // getStatus shows as a failure.
                    if (tmp.getString("orderStatus").equals("成功")) {
                        item.tradeStatus = 2;
                    } else {
                        item.tradeStatus = 1;
                    }
                }

                if (tmp.has("orderName")) {
                    item.productName = tmp.getString("orderName");
                }

                if (tmp.has("amount")) {
                    // The amount gets a plus sign in front, e.g. "10" becomes "+10".
                    item.realpayRee = "+" + tmp.getString("amount");
                }

                if (tmp.has("createTime")) {
                    item.completeTime = tmp.getLong("createTime");
                }

                // A numeric trade_status overrides the value derived from orderStatus.
                if (tmp.has("trade_status")) {
                    item.tradeStatus = tmp.getInt("trade_status");
                }

                result.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * 返回账户信息
     */
    public static AccountInfo parseAccountInfo(String jsonStr) {

        AccountInfo accountInfo = new AccountInfo();
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            // getString throws on a missing key, so the fields before it are filled and the rest
            // stay null. For example, without idCard both idCard and duobaoWdStatus stay null.
            // headUrl is never set here.
            accountInfo.balance = jsonObject.getString("totalAmount");
            accountInfo.name = jsonObject.getString("realName");
            accountInfo.phoneNum = jsonObject.getString("bindMobile");
            accountInfo.nickName = jsonObject.getString("nickName");
            accountInfo.idCard = jsonObject.getString("idCard");
            accountInfo.duobaoWdStatus = jsonObject.getString("duobaoWdStatus");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return accountInfo;

    }

    public static String parseIconUrl(String jsonStr) {

        // Stays empty when the JSON cannot be parsed or has no icon key.
        String iconUrl = "";

        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            iconUrl = jsonObject.getString("icon");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return iconUrl;

    }

    /**
     * 历史信用额度
     */
    public static ArrayList<UserCreditHistoryInfo.UserCreditHistoryItem> parseUserCreditHistory(String jsonString) {

        ArrayList<UserCreditHistoryInfo.UserCreditHistoryItem> result = new ArrayList<UserCreditHistoryInfo.UserCreditHistoryItem>();

        try {
            JSONObject obj = new JSONObject(jsonString);

            JSONArray trades = obj.getJSONArray("trades");

            for (int i = 0; i < trades.length(); i++) {

                JSONObject tmp = trades.getJSONObject(i);
                UserCreditHistoryInfo.UserCreditHistoryItem item = new UserCreditHistoryInfo.UserCreditHistoryItem();

                // orderType is required, and a missing key ends parsing of the whole list at this
                // entry.
                String orderType = tmp.getString("orderType");
                item.setOrderType(orderType);

                // A code that matches none of the enum entries leaves the type name empty. Both
                // repayment kinds share one label, and only consumption records read productName.
                String orderTypeName = "";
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
                // "1234567" becomes "123". Strings of four or fewer characters are kept as they
                // are.
                if (oa.length() > 4) {
                    oa = oa.substring(0, oa.length() - 4);
                }
                item.setOrderAmount(oa);


                String ot = tmp.getString("orderTime");
                // The time is multiplied by 1000 before formatting, e.g. "1500" becomes 1500000. A
                // non-numeric value throws NumberFormatException, which the JSONException catch
                // does not stop.
                long lot = Long.parseLong(ot) * 1000;
                item.setOrderTime(TimeUtil.getTimestampString(lot));

                result.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
}
