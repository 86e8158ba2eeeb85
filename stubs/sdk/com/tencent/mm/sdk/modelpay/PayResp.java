/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk.modelpay.PayResp), which no registry
 * serves: the answer to a PayReq, carrying back the request's extData.
 */
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class PayResp extends BaseResp {

    public String extData;
}
