/*
 * Holds a message count, status, group id and opaque server context, which marshall and unmarshall
 * write and read in that same order.
 */
package com.yy.pushsvc.msg;

import com.yy.pushsvc.Marshallable;

public class PushNotification extends Marshallable {
	public int msgCount;
	public int mStatus;
	public int mGroupID;
	public byte[] mServContext;

	@Override
	public byte[] marshall() {
		pushInt(msgCount);
		pushInt(mStatus);
		pushInt(mGroupID);
		pushBytes(mServContext);
		return super.marshall();
	}

	@Override
	public void unmarshall(byte[] binIn) {
		super.unmarshall(binIn);
		msgCount = popInt();
		mStatus = popInt();
		mGroupID = popInt();
		mServContext = popBytes();
	}
}
