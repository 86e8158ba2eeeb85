/*
 * Stand-in for the HdAdTracking ad/install tracking SDK's facade
 * (com.yy.hdadtracking.api.HdAdTracking), which no registry serves. The app only reports page
 * resume/pause through it; tracking is an outside service, so the calls are logged and nothing
 * else happens.
 */
package com.yy.hdadtracking.api;

import android.content.Context;
import android.util.Log;

public class HdAdTracking {

    private static final String TAG = "HdAdTracking";

    private static final HdAdTracking INSTANCE = new HdAdTracking();

    private HdAdTracking() {
    }

    public static HdAdTracking instance() {
        return INSTANCE;
    }

    public void onResume(Context context) {
        Log.d(TAG, "onResume " + (context == null ? null : context.getClass().getName()));
    }

    public void onPause(Context context) {
        Log.d(TAG, "onPause " + (context == null ? null : context.getClass().getName()));
    }
}
