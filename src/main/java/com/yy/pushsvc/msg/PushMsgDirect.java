/*
 * Decodes a message list sent under EVENT_MSG_DIRECT. It uses the same per-message layout as
 * FetchPushMsgRes, but only the highest broadcast id follows the list, and the list is cleared
 * first so reuse does not append.
 */
package com.yy.pushsvc.msg;

import com.yy.pushsvc.Marshallable;

import java.util.LinkedList;
import java.util.List;

public class PushMsgDirect extends Marshallable {
	public List<PushMessage> msgList = new LinkedList<PushMessage>();
	public long maxBroadId;

	@Override
	public byte[] marshall() {
		return super.marshall();
	}

	@Override
	public void unmarshall(byte[] binIn) {
		super.unmarshall(binIn);
		msgList.clear();
		int nSize = popInt();
		while (nSize-- > 0) {
			PushMessage pMsg = new PushMessage();
			pMsg.appKey = popInt();
			pMsg.uid = popInt64();
			pMsg.msgID = popInt64();
			pMsg.msgType = popInt();
			pMsg.msgBody = popBytes();
			msgList.add(pMsg);
		}
		maxBroadId = popInt64();
	}
}
