/*
 * Reads and writes string values in one private SharedPreferences file through a single shared
 * instance; every call looks the file up again from the context it is given.
 */
package com.yy.hdpush.inner.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The hdpush preference file.
 */
public class DefaultPreference {
	private static final String PREF_NAME = "hdpush_default_pref";
	private static DefaultPreference mInstance = new DefaultPreference();

	public static DefaultPreference getPreference() {
		return mInstance;
	}

	public String getPrefString(Context context, String key, String defValue) {
		return getPref(context).getString(key, defValue);
	}

	public void setPrefString(Context context, String key, String value) {
		// commit writes synchronously and blocks the calling thread until the value is on disk.
		getPref(context).edit().putString(key, value).commit();
	}

	private SharedPreferences getPref(Context context) {
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}
}
