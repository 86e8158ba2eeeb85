/*
 * Message type with an empty body; the constructor only sets its type.
 */
package com.yy.pushsvc.msg;

import com.yy.pushsvc.Marshallable;

/**
 * Event 16; mapped in EventType but never handled.
 */
public class UnregPushAppRes extends Marshallable {
	public UnregPushAppRes() {
		setType(EventType.EVENT_UNREG_PUSH_APP_RES);
	}
}
