/*
 * Wraps the shared DefaultPreference store with static getters and setters for two string entries:
 * the cached push token and the date it was last reported. Both getters return null when nothing
 * has been saved yet.
 */
package com.yy.hdpush.api;

import android.content.Context;

import com.yy.hdpush.inner.util.DefaultPreference;

public class DefaultPrefManager {

	public static void saveToken(Context ctx, String pushToken) {
		DefaultPreference.getPreference().setPrefString(ctx, "hdpush_pushToken", pushToken);
	}

	public static String getToken(Context ctx) {
		return DefaultPreference.getPreference().getPrefString(ctx, "hdpush_pushToken", null);
	}

	public static void saveTokenReportDate(Context ctx, String tokenReportDate) {
		DefaultPreference.getPreference().setPrefString(ctx, "hdpush_tokenReportDate", tokenReportDate);
	}

	public static String getTokenReportDate(Context ctx) {
		return DefaultPreference.getPreference().getPrefString(ctx, "hdpush_tokenReportDate", null);
	}

}
