/*
 * Wraps the response to a card deletion: it copies the result code and message, then reads
 * statusCode and statusMsg from the JSON payload. A missing payload or a parse failure leaves both
 * fields null.
 */
package com.yy.huanjubao.quickpay.model;

import com.yy.huanjubao.common.ResponseResult;

import org.json.JSONObject;

public class QuickPayUnbindInfo extends ResponseResult {

    public String statusCode;
    public String statusMsg;

    public static QuickPayUnbindInfo from(ResponseResult responseResult) {
        QuickPayUnbindInfo ret = new QuickPayUnbindInfo();
        ret.setResultCode(responseResult.getResultCode());
        ret.setMsg(responseResult.getMsg());

        try {
            if (responseResult.getJsonData() != null) {
                JSONObject json = new JSONObject(responseResult.getJsonData());
                ret.statusCode = json.getString("statusCode");
                ret.statusMsg = json.getString("statusMsg");

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;

    }

    /**
     * True only for "CODE_SUCCESS"; a null statusCode gives false.
     */
    public boolean isUnbindSuccess() {
        return "CODE_SUCCESS".equals(statusCode);
    }
}
