/*
 * Heartbeat response message; the constructor only sets its event type.
 */
package com.yy.pushsvc.msg;

import com.yy.pushsvc.Marshallable;

/**
 * Event 3: heartbeat response; empty body.
 */
public class APPong extends Marshallable {
	public APPong() {
		setType(EventType.EVENT_PONG);
	}
}
