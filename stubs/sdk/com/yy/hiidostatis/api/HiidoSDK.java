/*
 * Stand-in for the YY Hiido statistics SDK (com.yy.hiidostatis.api.HiidoSDK), which no registry
 * serves. Only the members the app calls. Statistics are an outside service: every call is
 * written to logcat and nothing else happens.
 */
package com.yy.hiidostatis.api;

import android.app.Activity;
import android.util.Log;

public class HiidoSDK {

    private static final String TAG = "HiidoSDK";

    private static final HiidoSDK INSTANCE = new HiidoSDK();

    /** Whether a page's pause should be reported together with its next resume. */
    public enum PageActionReportOption {
        REPORT_ON_FUTURE_RESUME, DO_NOT_REPORT_ON_FUTURE_RESUME
    }

    private HiidoSDK() {
    }

    public static HiidoSDK instance() {
        return INSTANCE;
    }

    public void onResume(long uid, Activity act) {
        Log.d(TAG, "onResume uid=" + uid + " page=" + (act == null ? null : act.getClass().getName()));
    }

    public void onResume(long uid, String pageId) {
        Log.d(TAG, "onResume uid=" + uid + " page=" + pageId);
    }

    public void onPause(Activity act, PageActionReportOption opt) {
        Log.d(TAG, "onPause page=" + (act == null ? null : act.getClass().getName()) + " " + opt);
    }

    public void onPause(String pageId, PageActionReportOption opt) {
        Log.d(TAG, "onPause page=" + pageId + " " + opt);
    }

    public void reportTimesEvent(long uid, String eventId, String label) {
        Log.d(TAG, "reportTimesEvent uid=" + uid + " event=" + eventId + " label=" + label);
    }

    public void reportTimesEvent(long uid, String eventId) {
        Log.d(TAG, "reportTimesEvent uid=" + uid + " event=" + eventId);
    }
}
