/*
 * Heartbeat request message; the constructor only sets its event type.
 */
package com.yy.pushsvc.msg;

import com.yy.pushsvc.Marshallable;

/**
 * Event 2: heartbeat request; empty body.
 */
public class APPing extends Marshallable {
	public APPing() {
		setType(EventType.EVENT_PING);
	}
}
