/*
 * Turns a raw ResponseResult into a typed list of quick-pay bank cards. from copies the result
 * code and message, then parses the JSON payload for statusCode, statusMsg and an optional
 * bankList array. Each array element becomes a BankCardInfo, with its limits read from a nested
 * quota object. Any exception is caught and printed, so the object is still returned. In that case
 * it holds whatever was parsed before the failure, including any cards added so far.
 */
package com.yy.huanjubao.quickpay.model;

import com.yy.huanjubao.common.ResponseResult;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

// 快捷支付卡列表
public class QuickPayInfo extends ResponseResult {

    public static class BankCardInfo {

        public String cardNo;
        public String phoneNo;
        public String token;
        public String iconUrl;
        public String dayLimit;
        public String monthLimit;
        public String orderLimit;
        public int cardType;
        public String bankId;
        public String bankName;

        /**
         * Only cardType 1 is labelled a savings card; every other value is labelled a credit card.
         */
        public String cardType() {
            return cardType == 1 ? "储蓄卡" : "信用卡";
        }

        // 1234 56** **** 7890
        public String cardNo() {
            // Keeps characters 0–3, 4–5 and everything from index 6 on, so "12345678" becomes
            // "1234 56** **** 78". A cardNo shorter than six characters throws
            // StringIndexOutOfBoundsException.
            String format = "%s %s** **** %s";
            String ret = String.format(format, cardNo.substring(0, 4), cardNo.substring(4, 6),
                    cardNo.substring(6));
            return ret;
        }

    }

    public String statusCode;
    public String statusMsg;
    /**
     * Created up front, so callers never get a null list; it stays empty when bankList is absent,
     * null or unparseable.
     */
    public ArrayList<BankCardInfo> bankList = new ArrayList<QuickPayInfo.BankCardInfo>();

    public static QuickPayInfo from(ResponseResult responseResult) {
        QuickPayInfo ret = new QuickPayInfo();
        ret.setResultCode(responseResult.getResultCode());
        ret.setMsg(responseResult.getMsg());

        try {
            // With no payload, statusCode stays null and hasCard returns false.
            if (responseResult.getJsonData() != null) {
                JSONObject json = new JSONObject(responseResult.getJsonData());
                ret.statusCode = json.getString("statusCode");
                ret.statusMsg = json.getString("statusMsg");

                JSONArray bankListJson = null;
                // isNull is true both for a missing key and for an explicit JSON null.
                if (!json.isNull("bankList")) {
                    bankListJson = json.getJSONArray("bankList");

                    int size = bankListJson.length();
                    if (size > 0) {
                        for (int i = 0; i < size; i++) {
                            JSONObject obj = bankListJson.getJSONObject(i);
                            BankCardInfo tmp = new BankCardInfo();
                            tmp.phoneNo = obj.getString("phoneNo");
                            tmp.cardNo = obj.getString("cardNo");
                            // A missing quota object or limit throws JSONException, which stops
                            // the loop and drops this card and the ones after it.
                            tmp.dayLimit = obj.getJSONObject("quota").getString("dayLimit");
                            tmp.monthLimit = obj.getJSONObject("quota").getString("monthLimit");
                            tmp.orderLimit = obj.getJSONObject("quota").getString("orderLimit");
                            tmp.token = obj.getString("token");
                            tmp.cardType = obj.getInt("cardType");
                            tmp.bankId = obj.getString("bankId");
                            tmp.bankName = obj.getString("bankName");
                            tmp.iconUrl = obj.getString("iconUrl");
                            ret.bankList.add(tmp);
                        }
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;

    }

    public boolean hasCard() {
        // Calling equals on the constant keeps this false rather than throwing when statusCode is
        // null.
        return "CODE_SUCCESS".equals(statusCode);
    }
}
