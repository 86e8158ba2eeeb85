/*
 * Message type with an empty body; the constructor only sets its type.
 */
package com.yy.pushsvc.msg;

import com.yy.pushsvc.Marshallable;

/**
 * Event 15; mapped in EventType but never sent or handled.
 */
public class UnregPushApp extends Marshallable {
	public UnregPushApp() {
		setType(EventType.EVENT_UNREG_PUSH_APP);
	}
}
