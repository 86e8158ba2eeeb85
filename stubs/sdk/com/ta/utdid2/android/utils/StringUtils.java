/*
 * Stand-in for the UTDID library's string helper (com.ta.utdid2.android.utils.StringUtils),
 * which no registry serves.
 */
package com.ta.utdid2.android.utils;

public class StringUtils {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
