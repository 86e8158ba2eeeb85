/*
 * Holds a fetch request. marshall writes the message limit, the highest broadcast id, the group id
 * and the opaque server context, and unmarshall reads the same four fields back in the same order.
 */
package com.yy.pushsvc.msg;

import com.yy.pushsvc.Marshallable;

public class FetchPushMsg extends Marshallable {
	static public int FETCH_PUSH_MSG_LIMIT_BUFFER=20;
	public FetchPushMsg(){
		super.setType(EventType.EVENT_FETCH_PUSH_MSG);
	}
	public int maxMsgLimit;
	public long maxBroadId;
	public int mGroupID;
	public byte[] mServContext;

	@Override
	public byte[] marshall() {
		pushInt(maxMsgLimit);
		pushInt64(maxBroadId);
		pushInt(mGroupID);
        pushBytes(mServContext);
		return super.marshall();
	}

	@Override
	public void unmarshall(byte[] binIn) {
		super.unmarshall(binIn);
		maxMsgLimit=popInt();
		maxBroadId = popInt64();
		mGroupID = popInt();
        mServContext = popBytes();
	}
}
