/*
 * Stand-in for the YY UDB sign-in SDK (com.yy.android.udbopensdk), which no registry serves:
 * standard Base64 (RFC 4648 alphabet, padded, no line breaks).
 */
package com.yy.android.udbopensdk.utils;

import android.util.Base64;

public class Base64Tools {

    public static String encode(byte[] data) {
        if (data == null) {
            return "";
        }
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
