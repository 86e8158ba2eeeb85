package com.yy.huanjubao.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * <p>
 * SharedPreferencesUtil
 */
public class SharedPreferencesUtil {
	/**
	 * <p>
	 * 提供方便的put函数，用于简化putStringValue/putIntValue...
	 *
	 * @param context
	 * @param key
	 * @param data
	 * @return void
	 */
	public static void put(Context context, String key, String data) {
		// Every accessor in this class reads and writes the same "cookie" preferences file, so
		// clean() wipes all of these values together.
		Log.i("SharedPreferencesUtil", "put :" + key + ",  start");
		SharedPreferences mySharedPreferences = context.getSharedPreferences(
				"cookie", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putString(key, data);
		// commit() writes synchronously before returning, so a get() right after put() sees the
		// new value.
		editor.commit();

		Log.i("SharedPreferencesUtil", "put :" + key + ",  committed");
	}

	/**
	 * <p>
	 * 提供方便的get函数，context为空时返回null
	 *
	 * @param context
	 * @param key
	 * @return String
	 */
	public static String get(Context context, String key) {
		// Stays null only when context is null; a missing key gives "" instead, so callers must
		// handle both.
		String data = null;
		if (context != null) {
			SharedPreferences sharedPrefs = context.getSharedPreferences(
					"cookie", Activity.MODE_PRIVATE);
			data = sharedPrefs.getString(key, "");
		} else {
			Log.i("SharedPreferencesUtil", "context is null");
		}
		return data;
	}

	/**
	 * <p>
	 * 提供方便的contains函数，判断SharedPreference中是否存有该项。
	 *
	 * @param context
	 * @param key
	 * @return boolean
	 */
	public static boolean contains(Context context, String key) {
		// Unlike get(), there is no null check here; a null context throws.
		SharedPreferences mySharedPreferences = context.getSharedPreferences(
				"cookie", Activity.MODE_PRIVATE);
		return mySharedPreferences.contains(key);
	}

	/**
	 * 提供方便的获取AccountId
	 * @param context
	 * @return
	 */
	public static String getAccountId(Context context) {
		return get(context, "accountId");
	}

	/**
	 * 提供方便的获取yyno号
	 * @param context
	 * @return
	 */
	public static String getYyno(Context context) {
		return get(context, "yyno");
	}

	/**
	 * 获取YYUid
	 * @param context
	 * @return
	 */
	public static String getYYUid(Context context) {
		return get(context, "yyuid");
	}

	/**
	 * 提供方便的获取AccountName
	 * @param context
	 * @return
	 */
	public static String getAccountName(Context context) {
		return get(context, "accountName");
	}

	/**
	 * 获取当前登录用户的COOKIE
	 * @param context
	 * @return
	 */
	public static String getCookie(Context context) {
		return get(context, "HJBCookie");
	}

	/**
	 * 获取UDBMS1
	 * @param context
	 * @return
	 */
	public static String getMs1(Context context) {
		return get(context, "UDBMS1");
	}

	/**
	 * 设置UDBMS1
	 * @param context
	 * @param ms1
	 */
	public static void setMs1(Context context, String ms1) {
		put(context, "UDBMS1", ms1);
	}

	/**
	 * 获取YY通行证
	 * @param context
	 * @return
	 */
	public static String getYyPassport(Context context) {
		return SharedPreferencesUtil.get(context, "passport");
	}

	/**
	 * 获取真实名称
	 * @param context
	 * @return
	 */
	public static String getRealName(Context context) {
		return SharedPreferencesUtil.get(context, "realName");
	}

	/**
	 * 提供获取当前登录用户手机号的方法
	 * @param context
	 * @return
	 */
	public static String getMobile(Context context) {
		return SharedPreferencesUtil.get(context, "mobile");
	}

	/**
	 * 提供获取用户YY昵称的方法
	 * @param context
	 * @return
	 */
	public static String getYynick(Context context) {
		return SharedPreferencesUtil.get(context, "yynick");
	}

	/**
	 * 提供获取欢聚宝登录状态的方法
	 * @param context
	 * @return
	 */
	public static String getLoginLock(Context context) {
		return SharedPreferencesUtil.get(context, "loginLock");
	}

	/**
	 * 清除sharedpreference的内容
	 * @param context
	 */
	public static void clean(Context context) {
		// Removes every key in the file, including the login values read by the getters above.
		SharedPreferences mySharedPreferences = context.getSharedPreferences(
				"cookie", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.clear();
		editor.commit();
	}
}
