/*
 * Keeps one tracker per app key in a static table and creates each one on first request. The
 * constructor sets its inherited settings, including a cache name built from the key, and
 * registers a SdkNameProvider. A null key maps to "def_appkey", and so does every request once
 * more than ten keys are stored.
 */
package com.yy.hdadtracking.b;

import com.yy.hdadtracking.a.a_2;

import java.util.Hashtable;

public class HdAdTracking extends a_2 {
	private String appKey = null;
	private static Hashtable instances = new Hashtable();

	private HdAdTracking(String appKey) {
		this.appKey = appKey;

		this.c = true;
		this.d = false;

		this.f = "mlog.analytics.example";
		this.h = "https://config.analytics.example/";
		this.i = "https://config.analytics.example/api/upload";

		this.j_2 = "hdadt_cache_" + appKey;
		this.k = "1.0.5";
		this.a(new SdkNameProvider(this));
		this.a("hdadt");
		this.c("hdadt_default_pref");
		this.b(i);
	}

	public static a_2 getInstance(String appKey) {

		if (appKey == null || instances.size() > 10) {
			appKey = "def_appkey";
		} else if (appKey.length() > 8) {
			// Keys longer than eight characters are cut, so "abcdefghij" and "abcdefghXY" share
			// the instance stored under "abcdefgh".
			appKey = appKey.substring(0, 8);
		}
		if (!instances.containsKey(appKey)) {
			instances.put(appKey, new HdAdTracking(appKey));
		}

		return (a_2) instances.get(appKey);
	}

	@Override
	protected String a() {
		return this.appKey;
	}
	
	public void setE(String e) {
		this.e = e;
	}
}
