/*
 * Decodes a fetch reply: a count, that many messages (app key, uid, id, type, body), then the
 * more-remaining flag, the highest broadcast id and the group id. getMsgs returns the list itself,
 * not a copy, and marshall writes only the base part.
 */
package com.yy.pushsvc.msg;

import com.yy.pushsvc.Marshallable;

import java.util.LinkedList;
import java.util.List;

public class FetchPushMsgRes extends Marshallable {
	private List<PushMessage> extInfo = new LinkedList<PushMessage>();
	public boolean mRemainer;
	public long maxBroadId;
	public int mGroupID;

	public FetchPushMsgRes() {
	}

	@Override
	public byte[] marshall() {
		return super.marshall();
	}

	@Override
	public void unmarshall(byte[] binIn) {
		super.unmarshall(binIn);
		extInfo.clear();
		int nSize = popInt();
		// A count of zero or less reads no messages and leaves the list empty.
		while (nSize-- > 0) {
			PushMessage pMsg = new PushMessage();
			pMsg.appKey = popInt();
			pMsg.uid = popInt64();
			pMsg.msgID = popInt64();
			pMsg.msgType = popInt();
			pMsg.msgBody = popBytes();
			extInfo.add(pMsg);
		}
		mRemainer = popBool();
		maxBroadId = popInt64();
		mGroupID = popInt();
	}

	public List<PushMessage> getMsgs() {
		return extInfo;
	}

}
