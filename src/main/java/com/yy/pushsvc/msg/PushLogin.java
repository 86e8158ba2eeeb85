/*
 * Login request message. The constructor only sets its event type, because the body is empty.
 */
package com.yy.pushsvc.msg;

import com.yy.pushsvc.Marshallable;

/**
 * Event 0. Login data reaches native through PushSvcInfo, so this carries no fields.
 */
public class PushLogin extends Marshallable {
	public PushLogin() {
		setType(EventType.EVENT_LOGIN);
	}
}
