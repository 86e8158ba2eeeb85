/*
 * Stand-in for the YY crash report SDK (com.yy.sdk.crashreport.CrashReport), which no registry
 * serves. Crash reporting is an outside service: the calls are logged, nothing is sent, and the
 * crash callback is kept but never called.
 */
package com.yy.sdk.crashreport;

import android.content.Context;
import android.util.Log;

public class CrashReport {

    private static final String TAG = "CrashReport";

    private static CrashCallback crashCallback;

    public interface CrashCallback {
        void crashCallback(boolean isJavaCrash, String crashInfo);
    }

    public static void init(Context context, String appId, String channel) {
        Log.d(TAG, "init appId=" + appId + " channel=" + channel);
    }

    public static void setAppVersion(String version) {
        Log.d(TAG, "setAppVersion " + version);
    }

    public static void setCrashCallback(CrashCallback callback) {
        crashCallback = callback;
    }

    public static void submitFeedback(String feedback) {
        Log.d(TAG, "submitFeedback " + feedback);
    }
}
