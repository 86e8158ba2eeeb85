/*
 * Fixes an app key at construction and asks subclasses for the SDK version string that
 * GeneralStatisTool puts in reports.
 */
package com.yy.hdpush.inner;

/**
 * Settings of one hdpush user (app key) that the statistics reports carry.
 */
public abstract class AbstractConfig {
	private String mAppkey;

	protected AbstractConfig(String appkey) {
		mAppkey = appkey;
	}

	public String getAppkey() {
		return mAppkey;
	}

	public abstract String getSdkVer();
}
