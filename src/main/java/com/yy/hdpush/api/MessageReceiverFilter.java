/*
 * Filters duplicate push messages using one private SharedPreferences file whose keys are message
 * ids and whose long values are receive times in epoch milliseconds. isReReceive is synchronized
 * on the class, so the lookup, the pruning and the write of one call never interleave with another
 * call.
 */
package com.yy.hdpush.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * Remembers the pushids of received messages so that a message delivered twice is shown once.
 * Ids are kept in a preference file for MAX_DAYS days, at most MAX_IDS of them.
 */
public class MessageReceiverFilter {
	private static final String PREF_NAME = "hdpush_received_msgs";
	private static final int MAX_IDS = 200;
	private static final long MAX_DAYS = 7;

	/**
	 * True when this message's pushid was received before; otherwise records it and returns false.
	 * A message without pushid is keyed by its text.
	 */
	public static synchronized boolean isReReceive(Context context, Message msg) {
		String key = msg.getPushid();
		if (key == null || key.length() == 0) {
			key = msg.getMsgText();
		}
		if (key == null || key.length() == 0) {
			return false;
		}
		SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		if (pref.contains(key)) {
			return true;
		}
		long now = System.currentTimeMillis();
		SharedPreferences.Editor editor = pref.edit();
		Map<String, ?> all = pref.getAll();
		String oldestKey = null;
		long oldestTime = Long.MAX_VALUE;
		for (Map.Entry<String, ?> entry : all.entrySet()) {
			// A value that is not a Long counts as time 0. It is therefore always older than the
			// limit and gets removed.
			long time = (entry.getValue() instanceof Long) ? (Long) entry.getValue() : 0L;
			if (now - time > MAX_DAYS * 24 * 3600 * 1000L) {
				editor.remove(entry.getKey());
			} else if (time < oldestTime) {
				oldestTime = time;
				oldestKey = entry.getKey();
			}
		}
		// all.size() comes from the snapshot read before the removals above, so expired entries
		// are still counted; at 200 or more the oldest unexpired id is dropped.
		if (all.size() >= MAX_IDS && oldestKey != null) {
			editor.remove(oldestKey);
		}
		editor.putLong(key, now);
		editor.commit();
		return false;
	}
}
