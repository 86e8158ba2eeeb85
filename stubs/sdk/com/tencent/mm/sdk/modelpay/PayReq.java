/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk.modelpay.PayReq), which no registry
 * serves: a payment request, as filled from the server's prepay answer.
 */
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class PayReq extends BaseReq {

    public String appId;
    public String partnerId;
    public String prepayId;
    public String nonceStr;
    public String timeStamp;
    public String packageValue;
    public String sign;
    public String extData;
}
