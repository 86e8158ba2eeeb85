/*
 * Decodes the login result: a result code, then a token. A zero-length token is stored as null, so
 * callers only need to test for null.
 */
package com.yy.pushsvc.msg;

import com.yy.pushsvc.Marshallable;

/**
 * Event 1 from native: login result. Layout: int resCode (200 = OK), bytes token.
 */
public class PushLoginRes extends Marshallable {
	public int resCode;
	public byte[] tokenID;

	public PushLoginRes() {
		setType(EventType.EVENT_LOGIN_RES);
	}

	@Override
	public void unmarshall(byte[] binIn) {
		super.unmarshall(binIn);
		resCode = popInt();
		tokenID = popBytes();
		// An empty token means none was given.
		if (tokenID.length == 0) {
			tokenID = null;
		}
	}
}
