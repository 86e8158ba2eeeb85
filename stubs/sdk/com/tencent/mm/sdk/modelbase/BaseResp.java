/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk.modelbase.BaseResp), which no registry
 * serves: the base type of the answers IWXAPI.handleIntent hands to the app.
 */
package com.tencent.mm.sdk.modelbase;

/**
 * Only errCode here, while the WeChat SDK's BaseResp also carries errStr, transaction and openId.
 */
public abstract class BaseResp {

    /** 0: done; -2: the user cancelled. */
    public int errCode;
}
