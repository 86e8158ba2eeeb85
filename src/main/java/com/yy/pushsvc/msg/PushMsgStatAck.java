/*
 * Decodes the stat acknowledgement into a map from msgID to state. unmarshall clears the map
 * first, so a reused object keeps no earlier entries. A repeated msgID keeps its last state, and a
 * count of zero or below yields an empty map.
 */
package com.yy.pushsvc.msg;

import com.yy.pushsvc.Marshallable;

import java.util.HashMap;
import java.util.Map;

/**
 * Event 18: the server echoes the reported message states. Layout: int n, n x (i64 msgID, i64
 * state), as PushMsgStat without the token.
 */
public class PushMsgStatAck extends Marshallable {
	public Map<Long, Long> msgStat = new HashMap<Long, Long>();

	public PushMsgStatAck() {
		setType(EventType.EVENT_PUSH_MSG_STAT_ACK);
	}

	@Override
	public void unmarshall(byte[] binIn) {
		super.unmarshall(binIn);
		msgStat.clear();
		int nSize = popInt();
		for (int i = 0; i < nSize; i++) {
			long msgID = popInt64();
			long state = popInt64();
			msgStat.put(msgID, state);
		}
	}
}
