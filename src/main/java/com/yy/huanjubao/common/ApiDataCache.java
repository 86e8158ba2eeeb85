/*
 * Keeps JSON strings by name in one private SharedPreferences file; cache overwrites any earlier
 * value, and the getters return the given default, or null, when a name was never stored.
 */
package com.yy.huanjubao.common;

import android.content.Context;
import android.content.SharedPreferences;

/** 基于 SharedPreferences 的接口数据缓存
 */
public class ApiDataCache {

	private static final String FILE_NAME = "ApiDataCache.xml";

	public static void cache(Context context,String dataName,String dataJson){
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		// commit writes synchronously, blocking the calling thread until the file is saved.
		sp.edit().putString(dataName, dataJson).commit();
	}
	
	public static String getCache(Context context,String dataName,String defValue){
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		return sp.getString(dataName, defValue);
	}
	
	public static String getCache(Context context,String dataName){
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		return sp.getString(dataName, null);
	}
}
