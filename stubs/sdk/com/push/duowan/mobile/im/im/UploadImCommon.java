/*
 * Stand-in for the Duowan IM upload library (com.push.duowan.mobile.im.im.UploadImCommon),
 * which no registry serves: the kinds of media it uploads.
 */
package com.push.duowan.mobile.im.im;

public class UploadImCommon {

    public enum MediaType {
        SCREEN_SHOT
    }
}
