/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk.modelbase.BaseReq), which no registry
 * serves: the base type of the requests IWXAPI.sendReq takes.
 */
package com.tencent.mm.sdk.modelbase;

/**
 * Empty in this stub, while the WeChat SDK's BaseReq also carries transaction and openId fields.
 */
public abstract class BaseReq {
}
