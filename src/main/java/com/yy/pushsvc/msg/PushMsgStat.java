/*
 * Encodes a token and a map of 64-bit pairs: the token, the entry count, then each entry as key
 * and value. unmarshall reads only the base part, so these fields keep whatever they were set to.
 */
package com.yy.pushsvc.msg;

import com.yy.pushsvc.Marshallable;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class PushMsgStat extends Marshallable {
	public PushMsgStat(){
		setType(EventType.EVENT_PUSH_MSG_STAT);
	}

	public byte[] token;
	public Map<Long, Long> msgStat = new HashMap<Long, Long>();

	@Override
	public byte[] marshall() {
		pushBytes(token);
		pushInt(msgStat.size());
		// HashMap order is unspecified; the reader depends on the count written just above, not on
		// entry order.
		Set<Map.Entry<Long, Long>> set = msgStat.entrySet();
		Iterator<Map.Entry<Long, Long>> iter = set.iterator();
		while (iter.hasNext()) {
			Map.Entry<Long, Long> entry = iter.next();
			pushInt64(entry.getKey());
			pushInt64(entry.getValue());
		}
		return super.marshall();
	}

	@Override
	public void unmarshall(byte[] binIn) {
		super.unmarshall(binIn);
	}
}
