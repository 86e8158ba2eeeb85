/*
 * Holds an acknowledgement of message ids. addKey collects ids in a set, so an id added twice is
 * sent once, and marshall writes the count, each id, then status, time cost and group id.
 */
package com.yy.pushsvc.msg;

import com.yy.pushsvc.Marshallable;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class FetchPushMsgAck extends Marshallable {
	private Set<Long> idSet = new HashSet<Long>();
	public int mStatus;
	public int mTimeCost;
	public int mGroupID;
	public FetchPushMsgAck(){
		setType(EventType.EVENT_FETCH_PUSH_MSG_ACK);
	}
	public void addKey(Long id) {
		idSet.add(id);
	}

	@Override
	public byte[] marshall() {
		int nSize = idSet.size();
		pushInt(nSize);
		// HashSet order is unspecified, so ids go out in any order; the count written first tells
		// the reader how many 64-bit ids follow.
		Iterator<Long> it = idSet.iterator();
		while (it.hasNext()) {
			Long ll = it.next();
			pushInt64(ll.longValue());
		}
		pushInt(mStatus);
		pushInt(mTimeCost);
		pushInt(mGroupID);
		return super.marshall();
	}

	@Override
	public void unmarshall(byte[] binIn) {
		super.unmarshall(binIn);
		// The set is cleared first, so decoding into a reused object keeps no earlier ids.
		idSet.clear();
		int nSize = popInt();
		for(int i=0;i<nSize;i++){
			long id=popInt64();
			idSet.add(id);
		}
		mStatus=popInt();
		mTimeCost=popInt();
		mGroupID=popInt();
	}
}
