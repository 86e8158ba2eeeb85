/*
 * Null-safe emptiness checks, plus a version-name lookup that never throws.
 */
package com.yy.hdpush.inner.util;

import android.content.Context;

public class Util {

	public static boolean empty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * True for a null or empty array and for one that holds only nulls.
	 */
	public static boolean empty(Object[] array) {
		if (array == null) {
			return true;
		}
		// For example, {null, null} counts as empty while {null, "a"} does not.
		for (Object obj : array) {
			if (obj != null) {
				return false;
			}
		}
		return true;
	}

	/**
	 * The app's versionName, or "" when it cannot be read.
	 */
	public static String getVersionName(Context context) {
		try {
			// getPackageInfo throws NameNotFoundException for an unknown package; that and any
			// other exception yield "".
			String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			return name == null ? "" : name;
		} catch (Exception e) {
			return "";
		}
	}
}
