/*
 * Encodes a bind request. marshall pushes appID, deviceID, account and ticket in wire order before
 * super.marshall returns the bytes, so all four fields should be set before calling it.
 */
package com.yy.pushsvc.msg;

import com.yy.pushsvc.Marshallable;

/**
 * Event 19: Binds an account of an app on this device. Layout: int appID, bytes deviceID,
 * string16 account, bytes ticket.
 */
public class RegPushAppV2Req extends Marshallable {
	public int mAppID;
	public byte[] mDeviceID;
	public String mAccount;
	public byte[] mTicket;

	public RegPushAppV2Req() {
		setType(EventType.EVENT_REG_PUSH_APP_V2);
	}

	@Override
	public byte[] marshall() {
		pushInt(mAppID);
		pushBytes(mDeviceID);
		pushString16(mAccount);
		pushBytes(mTicket);
		return super.marshall();
	}
}
