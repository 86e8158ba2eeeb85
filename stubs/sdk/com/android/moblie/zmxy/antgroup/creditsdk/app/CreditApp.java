/*
 * Stand-in for the Zhima credit (ZMXY) SDK (com.android.moblie.zmxy.antgroup.creditsdk.app,
 * package spelt as the app imports it), which no registry serves. The identity check is an
 * outside service: cerifyUserInfo answers the listener, later on the main thread, with onError
 * and a Bundle {"resultCode": "NOT_AUTHORIZED", "errorMessage": "用户未授权"}, as when the user
 * does not authorise the check.
 */
package com.android.moblie.zmxy.antgroup.creditsdk.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Map;

public class CreditApp {

    private static final String TAG = "CreditApp";

    private static CreditApp instance;

    private CreditApp() {
    }

    public static synchronized CreditApp getOrCreateInstance(Context context) {
        if (instance == null) {
            instance = new CreditApp();
        }
        return instance;
    }

    public void cerifyUserInfo(Activity activity, String appId, String params, String sign,
            Map<String, String> ext, final ICreditListener listener) {
        Log.d(TAG, "cerifyUserInfo appId=" + appId);
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Bundle result = new Bundle();
                result.putString("resultCode", "NOT_AUTHORIZED");
                result.putString("errorMessage", "用户未授权");
                listener.onError(result);
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult " + requestCode + " " + resultCode);
    }
}
