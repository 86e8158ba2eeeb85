/*
 * Builds a one-line device description from Build fields and the app's installed versionName.
 */
package com.yy.huanjubao.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * 采集手机信息，附在交易备注里
 */
public class CatchInfoUtil {

	/**
	 * 机型、系统版本和应用版本，例如 "Xiaomi MI 5,android 7.0,v2.3.2"
	 */
	public static String getmobileInfo(Context context) {
		StringBuilder sb = new StringBuilder();
		// Manufacturer and model are joined by a space, followed by ",android " and the release
		// string.
		sb.append(Build.MANUFACTURER).append(" ").append(Build.MODEL);
		sb.append(",android ").append(Build.VERSION.RELEASE);
		try {
			// If the package lookup throws NameNotFoundException, the ",v" part is left off and
			// the string ends after the release.
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			sb.append(",v").append(info.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			// 取不到版本时只报机型和系统
		}
		return sb.toString();
	}
}
