/*
 * Holds push settings in a lazily created shared instance: the highest broadcast id is persisted
 * in the default SharedPreferences, while the token and device id live only in memory. setContext
 * must be called before the broadcast id methods, since both read preferences through mContext.
 */
package com.yy.pushsvc;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PushConfig {

	private static PushConfig pushConfig;
	
	private static final String PUSH_CONFIG = "pushconfig";

	private static final String PUSH_MAXBROAD = "maxbroad";
	
	private byte[] mToken = null;
	
	private byte[] mDeviceID = null;
	private Context mContext;

	public static PushConfig getPushConfig() {
		if (pushConfig == null) {
			pushConfig = new PushConfig();
		}
		return pushConfig;
	}

	public static SharedPreferences getSharedPreferences(Context ctx) {
		return PreferenceManager.getDefaultSharedPreferences(ctx);
	}

	public void setContext(Context ctx) {
		mContext = ctx;
	}

	/**
	 * 获取最大广播编号
	 * 
	 * @return id
	 */
	public long getMaxBroadId() {
		SharedPreferences preference = getSharedPreferences(mContext);
		return preference.getLong(PUSH_MAXBROAD, 0);
	}

	/**
	 * 设置最大广播编号
	 * 
	 * @param v 广播编号
	 */
	public void setMaxBroadId(long v) {
		// The stored id only rises: a value not above the current one, which starts at 0, is
		// ignored, so 5 after 7 leaves 7.
		if (v > getMaxBroadId()) {
			SharedPreferences preference = getSharedPreferences(mContext);
			SharedPreferences.Editor editor = preference.edit();
			editor.putLong(PUSH_MAXBROAD, v);
			editor.commit();
		}
	}
	
	public void setToken(byte[] token)
	{
		mToken = token;
	}

	public byte[] getToken()
	{
		return mToken;
	}
	
	public void setDeviceID(byte[] deviceID)
	{
		mDeviceID = deviceID;
	}

	public byte[] getDeviceID()
	{
		return mDeviceID;
	}
}
