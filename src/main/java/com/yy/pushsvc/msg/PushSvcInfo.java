/*
 * Encodes device and client details for the native login. marshall pushes each field in wire order
 * and returns the bytes from super.marshall, so the fields and their order must match the reader
 * exactly. The byte arrays and strings are taken as they are, and every field should be set before
 * marshall is called.
 */
package com.yy.pushsvc.msg;

import com.yy.pushsvc.Marshallable;

import java.util.ArrayList;
import java.util.List;

/**
 * Event 23: device and client information the native library logs in with. Layout: byte
 * platform, bytes deviceModel, int cliVer, i64 localMaxBroadId, int n, n x int appKey, string16
 * brand, string16 model, string16 androidSDKVersion, string16 systemVersion, bytes token, bytes
 * deviceID, bytes mac. An empty token asks the server for a new one.
 */
public class PushSvcInfo extends Marshallable {
	public byte mPlatformID;
	public byte[] mDeviceModel;
	public int mCliVer;
	public long mLocalmaxbroadid;
	public List<Integer> mAppKeys = new ArrayList<Integer>();
	public String mBrand;
	public String mModel;
	public String mAndroidSDKVersion;
	public String mSystemVersion;
	public byte[] mTokenID;
	public byte[] mDeviceID;
	public byte[] mMac;

	public PushSvcInfo() {
		setType(EventType.EVENT_PUSH_SVC_INFO);
	}

	@Override
	public byte[] marshall() {
		pushByte(mPlatformID);
		pushBytes(mDeviceModel);
		pushInt(mCliVer);
		pushInt64(mLocalmaxbroadid);
		// The list is length-prefixed: keys 7 and 9 are written as int 2, int 7, int 9. Each
		// Integer is unboxed, so a null entry throws NullPointerException.
		pushInt(mAppKeys.size());
		for (Integer appKey : mAppKeys) {
			pushInt(appKey);
		}
		pushString16(mBrand);
		pushString16(mModel);
		pushString16(mAndroidSDKVersion);
		pushString16(mSystemVersion);
		pushBytes(mTokenID);
		pushBytes(mDeviceID);
		pushBytes(mMac);
		return super.marshall();
	}
}
