/*
 * Stand-in for the Duowan IM upload library (com.push.duowan.mobile.im.utils.UploadMediaUtils),
 * which no registry serves. Uploading is an outside service: the call is logged and nothing is
 * sent.
 */
package com.push.duowan.mobile.im.utils;

import android.util.Log;

import com.push.duowan.mobile.im.im.UploadImCommon;

public class UploadMediaUtils {

    public static void uploadByHttp(String filePath, UploadImCommon.MediaType type, boolean flag) {
        Log.d("UploadMediaUtils", "uploadByHttp " + filePath + " " + type + " (not sent)");
    }
}
