/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk.openapi.WXAPIFactory), which no registry
 * serves. Billing: the API it makes behaves as on a phone without WeChat: registerApp succeeds,
 * sendReq hands nothing to WeChat and answers false, so no payment is ever made and no payment
 * answer ever comes back.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class WXAPIFactory {

    private static final String TAG = "WXAPIFactory";

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                Log.d(TAG, "registerApp " + id);
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                Log.d(TAG, "sendReq " + (req == null ? null : req.getClass().getSimpleName()) + ": WeChat not installed");
                return false;
            }
        };
    }
}
