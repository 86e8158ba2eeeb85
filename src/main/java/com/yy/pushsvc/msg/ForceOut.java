/*
 * Forced-logout notice with an empty body; the constructor only sets its type.
 */
package com.yy.pushsvc.msg;

import com.yy.pushsvc.Marshallable;

/**
 * Event 5: the server closed this login; empty body.
 */
public class ForceOut extends Marshallable {
	public ForceOut() {
		setType(EventType.EVENT_FORCE_OUT);
	}
}
