/*
 * Encodes an unbind request. marshall pushes appID, deviceID, account and ticket in the same order
 * the bind request uses, then super.marshall returns the bytes, so set every field before calling
 * it.
 */
package com.yy.pushsvc.msg;

import com.yy.pushsvc.Marshallable;

/**
 * Event 21: Unbinds an account of an app on this device. Layout: int appID, bytes deviceID,
 * string16 account, bytes ticket.
 */
public class UnRegPushAppV2Req extends Marshallable {
	public int mAppID;
	public byte[] mDeviceID;
	public String mAccount;
	public byte[] mTicket;

	public UnRegPushAppV2Req() {
		setType(EventType.EVENT_UNREG_PUSH_APP_V2);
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
