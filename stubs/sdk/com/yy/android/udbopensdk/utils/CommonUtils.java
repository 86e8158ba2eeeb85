/*
 * Stand-in for the YY UDB sign-in SDK (com.yy.android.udbopensdk), which no registry serves.
 * The real SDK reads the phone's IMEI through the context it was set up with; the app never sets
 * it up, so this answers the id a device without telephony reports: fifteen zeros.
 */
package com.yy.android.udbopensdk.utils;

public class CommonUtils {

    public static String getImei() {
        return "000000000000000";
    }
}
