/*
 * Returns the same fixed string "HdAdTrackingSDK" from both a() and b().
 */
package com.yy.hdadtracking.b;

import com.yy.hdadtracking.a.b.c.h;

class SdkNameProvider implements h {
	final HdAdTracking owner;

	SdkNameProvider(HdAdTracking owner) {
		this.owner = owner;
	}

	public String a() {
		return "HdAdTrackingSDK";
	}

	public String b() {
		return "HdAdTrackingSDK";
	}
}
