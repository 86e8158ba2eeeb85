/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk.openapi.WXAPIFactory), which no registry
 * serves. Billing: sendReq answers a PayReq the way WeChat does, by starting the app's own
 * <package>.wxapi.WXPayEntryActivity with its answer and the request's extData, which that screen
 * hands back to handleIntent. By default every payment is left unpaid, as when the user closes
 * the WeChat sheet (errCode -2). Test-only: WXAPIFactory.setNextErrCode(0) makes the next answer
 * (one answer only) paid. Nothing else can make it answer paid.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public class WXAPIFactory {

    private static final String TAG = "WXAPIFactory";

    /** WeChat's errCode for a payment the user cancelled. */
    private static final int ERR_USER_CANCEL = -2;

    private static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";
    private static final String EXTRA_EXT_DATA = "_wxapi_payresp_extdata";

    private static Integer nextErrCode = null;

    /** Test-only: the errCode of the next answer; null restores the default. */
    public static synchronized void setNextErrCode(Integer errCode) {
        nextErrCode = errCode;
    }

    private static synchronized int takeErrCode() {
        Integer errCode = nextErrCode;
        nextErrCode = null;
        return errCode == null ? ERR_USER_CANCEL : errCode;
    }

    /**
     * The appId is ignored in this stub, and registerApp answers true without reaching any WeChat
     * app, unlike the SDK, which binds the api to the appId and registers it with WeChat.
     */
    public static IWXAPI createWXAPI(final Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                Log.d(TAG, "registerApp " + id);
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                // Any request but a PayReq answers false here, whereas the SDK hands other kinds
                // of request on to WeChat as well.
                if (!(req instanceof PayReq)) {
                    return false;
                }
                try {
                    for (ActivityInfo activity : context.getPackageManager().getPackageInfo(
                            context.getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
                        if (activity.name.endsWith(".wxapi.WXPayEntryActivity")) {
                            int errCode = takeErrCode();
                            Log.d(TAG, "sendReq PayReq: answers errCode " + errCode);
                            context.startActivity(new Intent().setClassName(context, activity.name)
                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                    .putExtra(EXTRA_ERR_CODE, errCode)
                                    .putExtra(EXTRA_EXT_DATA, ((PayReq) req).extData));
                            return true;
                        }
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    Log.e(TAG, "sendReq", e);
                }
                return false;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                // Only intents this stub started carry this extra, whereas the SDK reads the
                // answer WeChat itself puts into the intent.
                if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
                    return false;
                }
                PayResp resp = new PayResp();
                resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, ERR_USER_CANCEL);
                resp.extData = intent.getStringExtra(EXTRA_EXT_DATA);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
