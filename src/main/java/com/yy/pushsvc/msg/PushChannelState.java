/*
 * Decodes the channel-state event. After super.unmarshall takes in the bytes, popInt reads the
 * single state field.
 */
package com.yy.pushsvc.msg;

import com.yy.pushsvc.Marshallable;

/**
 * Event 99 from native: channel state. Layout: int state; 0 closed, 1 logged in, 2 error
 * (STATE_ERR in the logs), 3 broken.
 */
public class PushChannelState extends Marshallable {
	public int state;

	public PushChannelState() {
		setType(EventType.EVENT_CHANNEL_STATE);
	}

	@Override
	public void unmarshall(byte[] binIn) {
		super.unmarshall(binIn);
		state = popInt();
	}
}
