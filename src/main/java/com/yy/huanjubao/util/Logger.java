/*
 * Thin wrappers over android.util.Log, with a shared default tag.
 */
package com.yy.huanjubao.util;

import android.util.Log;

/**
 * 日志
 */
public class Logger {

    private static final String TAG = "huanjubao";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(Throwable t) {
        // Logs under the shared tag and includes the full stack trace.
        Log.e(TAG, t.getMessage(), t);
    }
}
